/*
 * Shows a two-button alert that cannot be cancelled from any thread by posting its construction to
 * the main looper. It then replaces each button's click handling with one that closes the dialog
 * before it runs the caller's listener.
 */
package com.brariro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MyAlertDialog {

    /**
     * Shows the message with a left and a right button; a button closes the dialog and runs its
     * listener. Callers on other threads are served on the main thread.
     */
    public static void show(final Context context, final String message, final String leftText,
                            final View.OnClickListener left, final String rightText,
                            final View.OnClickListener right) {
        // The post always queues, even on the main thread, so the dialog appears only after the
        // current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(leftText, null)
                        .setPositiveButton(rightText, null)
                        .show();
                // Binding has to follow show(), because getButton only returns the buttons once
                // the dialog has been created.
                bind(dialog, DialogInterface.BUTTON_NEGATIVE, left);
                bind(dialog, DialogInterface.BUTTON_POSITIVE, right);
            }
        });
    }

    private static void bind(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new listener replaces the dialog's own dismiss-on-click, so dismissing here
                // keeps that behaviour; the caller's listener runs after the dialog is closed.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }
}
