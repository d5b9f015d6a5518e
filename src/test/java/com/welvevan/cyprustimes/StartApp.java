/*
 * Runs the app once in a chosen screen configuration and reports what the home screen shows. start
 * sets Robolectric qualifiers from the device property, routes feed requests to the local feed
 * server, launches the launcher activity, advances the main looper four seconds and then launches
 * the activity that one started. Once the list has an adapter and every visible image has a
 * drawable, it prints the row kinds and visible texts, then draws the decor view into a PNG under
 * target/screenshots.
 */
package com.welvevan.cyprustimes;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welvevan.cyprustimes.utils.SectionWrapper;
import com.welvevan.cyprustimes.utils.Tuple;
import com.welvevan.cyprustimes.utils.Wrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would under Robolectric, against the stand-in feed server of stubs/,
 * then prints the home screen and saves a screenshot of it.
 * Run: mvn -B -q test -Dtest=StartApp [-Ddevice=phone|tablet-port|tablet-land]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "phone");
        // With sw600dp alone, the default screen's w320dp-h470dp would stay.
        RuntimeEnvironment.setQualifiers(switch (device) {
            case "phone" -> "w360dp-h640dp-port";
            // Tablet qualifiers give width and height explicitly, swapped between portrait and
            // landscape.
            case "tablet-port" -> "sw600dp-w600dp-h960dp-port";
            case "tablet-land" -> "sw600dp-w960dp-h600dp-land";
            default -> throw new IllegalArgumentException("device " + device);
        });
        // The server is started before launching, so the first fetch already goes through the
        // proxy settings.
        FeedTestSupport.startServer();

        Context context = RuntimeEnvironment.getApplication();
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Advancing the looper clock runs the splash screen's delayed work. The next started
        // activity is then read from the splash, and launch fails if it started none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity home = launch(shadowOf(splash).getNextStartedActivity());
        ListView list = home.findViewById(R.id.list);
        FeedTestSupport.waitFor(() -> list.getAdapter() != null);

        DisplayMetrics screen = home.getResources().getDisplayMetrics();
        View root = home.getWindow().getDecorView();
        // Measuring and laying out the decor view at full screen size gives the list child rows to
        // inspect and gives the root a size to draw.
        root.measure(makeMeasureSpec(screen.widthPixels, EXACTLY), makeMeasureSpec(screen.heightPixels, EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        // Waits for Glide's image or error placeholder in every row.
        FeedTestSupport.waitFor(() -> collect(list, new StringBuilder()) == 0);

        System.out.println("[" + device + "] " + home.getClass().getSimpleName() + ", toolbar: "
                + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Every list entry is read as a Tuple; a section row shows its title, and any other
            // row shows the type of its first wrapper.
            Wrapper first = ((Tuple) list.getItemAtPosition(i)).getItems().get(0);
            rows.append(first instanceof SectionWrapper ? " [" + ((SectionWrapper) first).getTitle() + "]" : " " + first.getType());
        }
        System.out.println(list.getCount() + " rows:" + rows);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child indexes count from the first visible row, so adding getFirstVisiblePosition
            // gives the list position.
            StringBuilder texts = new StringBuilder("row " + (list.getFirstVisiblePosition() + i) + ":");
            collect(list.getChildAt(i), texts);
            System.out.println(texts);
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots", "home-" + device + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws Exception {
        // The activity class is looked up by the intent's component name, and setup drives the
        // activity from creation through to resumed and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Appends the visible texts under view and returns the number of visible empty images. */
    private static int collect(View view, StringBuilder texts) {
        // A hidden view adds no text and no blank image, and its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return 0;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.append(" | ").append(((TextView) view).getText());
        // An ImageView with no drawable counts as 1, so start waits until Glide has set an image
        // or the error placeholder.
        int blank = view instanceof ImageView && ((ImageView) view).getDrawable() == null ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            blank += collect(((ViewGroup) view).getChildAt(i), texts);
        }
        return blank;
    }
}
