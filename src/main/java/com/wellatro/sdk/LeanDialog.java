/*
 * Shows an alert dialog from a builder and lets a touch outside cancel it.
 */
package com.wellatro.sdk;

import android.app.AlertDialog;

public class LeanDialog {

    private LeanDialog() {
        throw new AssertionError("No instance allowed");
    }

    public static void show(AlertDialog.Builder builder) {
        builder.show().setCanceledOnTouchOutside(true);
    }

}
