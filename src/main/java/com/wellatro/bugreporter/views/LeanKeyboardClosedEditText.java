/*
 * Extends EditText so a listener hears when the soft keyboard is dismissed with back. onKeyPreIme
 * sees keys before the input method takes them, reports the release of back, then hands the key on
 * so the keyboard still closes as usual.
 */
package com.wellatro.bugreporter.views;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText that tells its listener when the keyboard is closed with back.
 */
public class LeanKeyboardClosedEditText extends EditText {

    /**
     * Null until setKeyboardListener is called; while null, back is passed on with no callback.
     */
    private KeyboardListener keyboardListener;

    public LeanKeyboardClosedEditText(Context context) {
        super(context);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release counts, so one press of back reports once rather than twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyboardListener != null) {
            keyboardListener.onKeyboardClose(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyboardListener {
        void onKeyboardClose(TextView t);
    }
}
