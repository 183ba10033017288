/*
 * Static helpers show Android dialogs: a themed loading spinner, one-button messages, a date
 * picker, and configurable alert dialogs assembled through the nested DialogBuilder. Callers chain
 * DialogBuilder setters and finish with build(), which hands the builder to the private static
 * build method; that method reads the builder's fields and shows an AlertDialog. Every button
 * click dismisses its dialog first and then notifies the optional DialogListener, so listener code
 * runs after the dialog is gone.
 */
package com.wellatro.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.wellatro.R;

import java.util.Calendar;

/**
 * Manages popups and dialogs for the content
 *
 */
public class DialogManager {

    /**
     * Returns a spinner that is already showing, and the caller must keep it to dismiss it later.
     * The theme wrapper changes only how the dialog looks, while the loading text is resolved from
     * the unwrapped context.
     */
    public static Dialog showProgressDialog(Context context) {
        Context ctx = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
        return ProgressDialog.show(ctx, null, context.getString(R.string.lean_loading));
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }


    /**
     * Any exception while building or showing the dialog is printed and swallowed, so the caller
     * gets neither a dialog nor an error. Cancelling the dialog, for example with the back key,
     * calls no listener method.
     */
    public static void showMessage(Context context, String message, final DialogListener dialogListener) {
        try {
            Dialog dialog = new AlertDialog
                    .Builder(context)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (dialogListener != null) {
                                dialogListener.onPositiveButtonClicked();
                            }
                        }
                    })
                    .create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the string resource and delegates without a listener.
     */
    public static void showMessage(Context context, int message) {
        showMessage(context, context.getString(message));
    }

    /**
     * A null selectedDay falls back to the current date. Calendar.MONTH is zero-based, which is
     * the form DatePickerDialog expects, so January is passed as 0. The chosen date reaches the
     * caller only through datePickerListener.
     */
    public static Dialog showDatePicker(Context context, Calendar selectedDay, Calendar calendarMax, DatePickerDialog.OnDateSetListener datePickerListener) {
        if (selectedDay == null) {
            selectedDay = Calendar.getInstance();
        }
        final Calendar c = selectedDay;
        DatePickerDialog dialog = new DatePickerDialog(context, datePickerListener, c
                .get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));

        dialog.show();
        return dialog;
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons, and each press reaches
     * the listener as one of its two callbacks.
     */
    private static void build(final DialogBuilder builder) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setCancelable(false);

        // A literal message takes precedence over a resource id. With neither set, the dialog
        // shows only its buttons.
        if (builder.message != null) {
            dialog.setMessage(builder.message);
        } else if (builder.messageResId != DialogBuilder.NO_VALUE) {
            dialog.setMessage(builder.context.getString(builder.messageResId));
        }

        dialog.setPositiveButton(builder.okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onPositiveButtonClicked();
                }
            }
        });

        // The negative button is added only when setCancelButton received a non-zero resource id.
        if (builder.cancelButton != DialogBuilder.NO_VALUE) {
            dialog.setNegativeButton(builder.cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (builder.listener != null) {
                        builder.listener.onNegativeButtonClicked();
                    }
                }
            });
        }

        dialog.create().show();
    }

    public static class DialogBuilder {
        /**
         * Zero marks an unset resource id, because Android never assigns 0 to a generated
         * resource.
         */
        private static final int NO_VALUE = 0;
        private Context context;
        private int messageResId;
        private String message;
        private int okButton;
        private int cancelButton;
        private DialogListener listener;

        public DialogBuilder(Context context) {
            this.context = context;
            // The positive label defaults to the platform OK string, and okButton has no setter in
            // this builder.
            this.okButton = android.R.string.ok;
        }

        public DialogBuilder setMessage(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder listener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public DialogBuilder setCancelButton(int res) {
            this.cancelButton = res;
            return this;
        }

        /**
         * Shows the dialog at once and returns nothing, so the caller has no handle with which to
         * dismiss it.
         */
        public void build() {
            DialogManager.build(this);
        }
    }

    /**
     * Both callbacks run after the dialog has been dismissed. showMessage only ever calls
     * onPositiveButtonClicked.
     */
    public interface DialogListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
