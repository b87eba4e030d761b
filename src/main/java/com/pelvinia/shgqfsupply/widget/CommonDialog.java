/*
 * A titleless dialog whose layout and dismissing noBtn are set up at construction.
 */
package com.pelvinia.shgqfsupply.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;

/**
 * Confirm dialog: message in titleTv, yesBtn is wired by the caller, noBtn just dismisses.
 * The content is set in the constructor so callers can find its views before show().
 */
public class CommonDialog extends Dialog {

    private TextView titleTv;

    public CommonDialog(Context context) {
        super(context);
        // requestWindowFeature must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog);
        titleTv = (TextView) findViewById(R.id.titleTv);
        // Only noBtn dismisses here; a caller's yesBtn listener must dismiss on its own if the
        // dialog should close.
        findViewById(R.id.noBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setText(String text) {
        // titleTv is found in the constructor, so setText works before or after show().
        titleTv.setText(text);
    }
}
