/*
 * Shows a dialog that cannot be cancelled, with a scrollable message and a single button that
 * closes it. The text comes from the message field, so setMessage has to be called before the view
 * is created.
 */
package com.welvevan.cyprustimes.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvevan.cyprustimes.R;

public class NotificationDialog extends DialogFragment {

    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_notification_layout, container);

        TextView textView = view.findViewById(R.id.text);
        Button closeButton = view.findViewById(R.id.button);

        // Lets a message longer than the TextView scroll inside it.
        textView.setMovementMethod(new ScrollingMovementMethod());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        // A null or unset message leaves the text view empty.
        textView.setText(message);
        // Hides the dialog's title bar; the window has to request this feature before its content
        // is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, the back key and touches outside the dialog do nothing, so the
        // close button is the only way to dismiss it.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
