/*
 * Full-screen editor for one long text field of the bug form. It opens with the caller's text and
 * the cursor at its end, slides the layout in the first time the keyboard appears, and returns the
 * edited text with RESULT_OK and finishes whenever the keyboard is hidden. The Done button only
 * hides the keyboard, so every way of closing the keyboard goes through the same result path.
 */
package com.wellatro.bugform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;

import com.wellatro.R;
import com.wellatro.utils.DisplayUtils;
import com.wellatro.utils.KeyboardManager;

public class BugFormInputActivity extends Activity {

    public static final String TEXT = "text";
    /**
     * BugFormActivity.onActivityResult matches this code to apply the returned text.
     */
    public static final int TEXT_REQUEST_CODE = 1919;

    private EditText edt_input;
    private ViewGroup lay_input_fullscreen;
    private KeyboardManager keyboardManager;
    /**
     * Keeps the slide-in to the first time the keyboard shows, even if it is shown again later.
     */
    private boolean animationRunned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bug_form_input_activity);

        keyboardManager = new KeyboardManager();

        linkUI();
        setListeners();
        init();
    }

    /**
     * The activity class is chosen from the caller's current orientation, and the result comes
     * back under TEXT_REQUEST_CODE.
     */
    static void showActivity(Activity activity, String text) {
        Class<?> activityClass = DisplayUtils.isPortrait(activity) ? BugFormInputActivity.class : LandscapeBugFormInputActivity.class;
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(BugFormInputActivity.TEXT, text);
        activity.startActivityForResult(intent, BugFormInputActivity.TEXT_REQUEST_CODE);
    }

    private void linkUI() {
        edt_input = (EditText) findViewById(R.id.edt_input);
        lay_input_fullscreen = (ViewGroup) findViewById(R.id.lay_input_fullscreen);
    }

    private void setListeners() {
        keyboardManager.setKeyboardVisibilityListener(BugFormInputActivity.this, new KeyboardManager.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (!keyboardVisible) {
                    // Any hiding of the keyboard, including the Done button, ends the screen with
                    // the current text.
                    sendResultBack();
                } else {
                    if (!animationRunned) {
                        animationRunned = true;
                        // The layout starts one full width to the right and slides to 0 over 500
                        // ms.
                        lay_input_fullscreen.setTranslationX(lay_input_fullscreen.getWidth());
                        lay_input_fullscreen.animate().translationX(0).setInterpolator(new AccelerateInterpolator()).setDuration(500).start();
                    }
                }
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen does not finish here; the visibility listener sends the result once
                // the keyboard is hidden.
                keyboardManager.hideKeyboard(edt_input);
            }
        });
    }

    private void sendResultBack() {
        Intent intent = new Intent();
        intent.putExtra(BugFormInputActivity.TEXT, edt_input.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void init() {
        String text = getIntent().getStringExtra(TEXT);
        edt_input.setText(text);
        // The cursor is placed after the last character, e.g. a 12-character text gets selection
        // 12.
        edt_input.setSelection(text.length());
    }

}
