package com.wellatro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the keyboard and tells a listener when its visibility changes, as seen from the
 * window's layout (the visible frame shrinking or growing) or from this manager's own calls.
 */
public class KeyboardManager {

    /**
     * Null until the visibility is known, so the first show or hide call is always reported.
     */
    private Boolean keyboardVisible;
    /**
     * The window layout's last reading; a layout reports only when it differs from this one.
     */
    private Boolean layoutKeyboardVisible;
    private KeyboardVisibilityListener listener;

    /**
     * Replaces any earlier listener and reads layouts of the activity's content view.
     */
    public void setKeyboardVisibilityListener(Activity activity, KeyboardVisibilityListener listener) {
        this.listener = listener;
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // E.g. a 1000 px window with a 600 px frame: 400 > 250, so the keyboard counts as
                // visible.
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int windowHeight = root.getRootView().getHeight();
                // A keyboard covers more than a quarter of the window; bars cover less.
                boolean visible = windowHeight - frame.height() > windowHeight / 4;
                // The first layout only records its reading; later ones report a change, and
                // onVisibilityChanged drops those already reported by a show or hide call.
                if (layoutKeyboardVisible != null && layoutKeyboardVisible != visible) {
                    onVisibilityChanged(visible);
                }
                layoutKeyboardVisible = visible;
            }
        });
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        // Reported at once rather than on the next layout; a later layout that agrees then reports
        // nothing new.
        onVisibilityChanged(true);
    }

    public void hideKeyboard(View view) {
        KeyboardUtil.hideKeyboard(view);
        onVisibilityChanged(false);
    }

    public void hideKeyboard(Activity activity) {
        KeyboardUtil.hideKeyboard(activity);
        onVisibilityChanged(false);
    }

    /**
     * The one place that notifies; repeats are dropped, so the listener hears each change once.
     */
    private void onVisibilityChanged(boolean visible) {
        if (keyboardVisible == null || keyboardVisible != visible) {
            keyboardVisible = visible;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(visible);
            }
        }
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
