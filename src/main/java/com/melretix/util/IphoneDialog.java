/*
 * Builds a title-less dialog from R.layout.iphone_dialog and wires only its cancel button. The
 * dialog is returned unshown, so the caller must attach the ok listener and call show().
 */
package com.melretix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melretix.weatherpro.R;

public class IphoneDialog {

    /**
     * A dialog with a title, a message, an ok button whose listener the caller sets, and a cancel
     * button that dismisses it.
     */
    public static Dialog getTwoBtnDialog(Context context, String title, String message) {
        // Declared final so the cancel listener can capture it and dismiss this same dialog.
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.iphone_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
