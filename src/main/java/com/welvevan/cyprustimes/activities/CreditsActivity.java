/*
 * Shows a credits screen with two tappable web links, and a toolbar back arrow that behaves like
 * the Back key.
 */
package com.welvevan.cyprustimes.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvevan.cyprustimes.R;

public class CreditsActivity extends BaseActivity {
    /**
     * Html.fromHtml turns this anchor markup into a link span, and LinkMovementMethod is what
     * makes that span respond to taps.
     */
    private static final String aylonLink = "<a href=\"http://www.developer.example\">www.developer.example</a>";
    private static final String welveVanLink = "<a href=\"http://www.publisher.example\">www.publisher.example</a>";
    private TextView aylonLinkTextView;
    private TextView welveVanLinkTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_credits);
        aylonLinkTextView = findViewById(R.id.aylon_link);
        welveVanLinkTextView = findViewById(R.id.mc_media_link);

        // Each link is filled in only when the layout contains its view.
        if (aylonLinkTextView != null) {
            aylonLinkTextView.setText(Html.fromHtml(aylonLink));
            aylonLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (welveVanLinkTextView != null) {
            welveVanLinkTextView.setText(Html.fromHtml(welveVanLink));
            welveVanLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after BaseActivity.onPostCreate, which installs this toolbar and clears its title,
        // so the title set here takes its place. The toolbar is used without a null check, so
        // activity_credits must contain one.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.settings_credits_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // android.R.id.home is the toolbar's navigation arrow, so tapping it does the same as
        // pressing Back.
        if (itemId == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
