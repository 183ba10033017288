/*
 * Lets the user mark up a screenshot with shapes and movable text boxes before moving on to the
 * bug form. A CommandManager holds one undo stack shared by DrawController shapes and text boxes,
 * DragManager moves committed text, and ScreenshotLoader loads the image and later captures the
 * annotated container. The left button switches between cancel and clear through the
 * CommandManager's first-added and last-removed callbacks. Next saves the container as an image
 * and opens BugFormActivity with its path, the project and any bug carried in. A static flag
 * blocks a second launch while an instance is alive.
 */
package com.wellatro.bugreporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.R;
import com.wellatro.bugform.BugFormActivity;
import com.wellatro.bugform.LeanDialogManager;
import com.wellatro.bugreporter.shape.ShapeFactory;
import com.wellatro.bugreporter.views.LeanCanvasView;
import com.wellatro.bugreporter.views.LeanKeyboardClosedEditText;
import com.wellatro.sdk.Project;
import com.wellatro.service.data.Bug;
import com.wellatro.utils.DisplayUtils;
import com.wellatro.utils.KeyboardUtil;

public class BugReporterActivity extends Activity {
	/**
	 * Intent extra key for the screenshot file path.
	 */
	private static final String SCREENSHOT_PATH = "screenshot_path";
	/**
	 * Left-button modes: cancel asks for confirmation, clear wipes all annotations.
	 */
	private static final int MODE_CANCEL = 1;
	private static final int MODE_CLEAR = 2;
	
	/**
	 * Order matters: each index pairs a button with the shape id at the same index in SHAPE_IDS.
	 */
	private int[] BOTTOM_BUTTONS_IDS = { R.id.btn_circle, R.id.btn_square, R.id.btn_line, R.id.btn_arrow };
	// Shape type ids passed to the draw controller, matching BOTTOM_BUTTONS_IDS by position
	private int[] SHAPE_IDS = { ShapeFactory.SHAPE_CIRCLE, ShapeFactory.SHAPE_RECTANGLE,
			ShapeFactory.SHAPE_LINE, ShapeFactory.SHAPE_ARROW };

	private CommandManager commandManager;
	private DragManager dragManager;
	private ScreenshotLoader screenshotLoader;
	private DrawController drawController;
	private LeanKeyboardClosedEditText editText;
	private LeanKeyboardClosedEditText.KeyboardListener keyboardListener;
	private CommandManager.ShapeListChanged shapeListChangedListener;
	private ViewGroup lay_container;
	private ProgressBar progress;
	private View btn_next;
	
	/**
	 * Starts in cancel mode because the undo stack starts empty.
	 */
	private int mode = MODE_CANCEL;
	private Bug bug;
	
	/**
	 * Static, so it is shared with the landscape subclass; it is set in onCreate and cleared in
	 * onDestroy.
	 */
	private static boolean active = false;

	/**
	 * Returns without doing anything while an instance is alive, and picks the landscape subclass
	 * from the current orientation. The screenshot extra is only added when a path is given.
	 */
	public static void showActivity(Context context, String screenshotPath, Project project) {
		if (active) return;

		// Check if the orientation is landscape
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// If the device is not in landscape, display the regular drawing activity
		Class<?> nextActivity = !isLandscape ? BugReporterActivity.class : LandscapeBugReporterActivity.class;

		Intent intent = new Intent(context, nextActivity);
		if (screenshotPath != null) {
			intent.putExtra(SCREENSHOT_PATH, screenshotPath);
		}
		intent.putExtra(Project.PROJECT, project);
		// A start from a non-Activity context needs a new task, which Android requires outside an
		// activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Carries a bug back to this screen under Bug.LABEL and clears activities above it; unlike
	 * showActivity, it does not check the active flag.
	 */
	public static void restart(Activity activity, Bug bug) {
		Class activityClass = DisplayUtils.isPortrait(activity) ? BugReporterActivity.class : LandscapeBugReporterActivity.class;
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra(Bug.LABEL, bug);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The bug is also written into getIntent() so that a recreated activity can read it back
		// in onCreate.
		bug = Bug.fromIntent(intent);
		if (bug != null) {
			getIntent().putExtra(Bug.LABEL, bug);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		active = true;
		
		// The bug is read from the intent only when the activity is being recreated; on a first
		// creation it comes through onNewIntent or stays null.
		if (savedInstanceState != null) {		
			bug = Bug.fromIntent(getIntent());
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bug_reporter_activity);

		// Order matters: init passes shapeListChangedListener to the CommandManager, so
		// setListeners must run first, or the first added command would call a null listener.
		linkUI();
		setListeners();
		init();
	}

	private void linkUI() {
		lay_container = (ViewGroup) findViewById(R.id.lay_container);
		progress = (ProgressBar) findViewById(R.id.progress);
		btn_next = findViewById(R.id.btn_next);
	}

	private void setListeners() {
		keyboardListener = new LeanKeyboardClosedEditText.KeyboardListener() {

			@Override
			public void onKeyboardClose(TextView t) {
				// Non-empty text becomes draggable and undoable; an empty box is removed and
				// forgotten instead.
				if (editText != null) {
					KeyboardUtil.hideKeyboard(editText);
					editText.setCursorVisible(false);
					
					if (!editText.getText().toString().isEmpty()) {
						dragManager.addEditText(editText);
						commandManager.addCommand(new TextAddedCommand(lay_container, editText));	
					} else {
						lay_container.removeView(editText);
						editText = null;
					}					
				}
			}
		};

		for (int i = 0; i < BOTTOM_BUTTONS_IDS.length; i++) {
			// A final copy of the index is needed so the anonymous listener can capture it.
			final int current = i;
			findViewById(BOTTOM_BUTTONS_IDS[current]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					drawController.setSelectedShape(SHAPE_IDS[current]);
				}
			});
		}
		
		findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EDIT_TEXT makes the canvas touch listener return false, so no shape is drawn
				// while placing text.
				drawController.setSelectedShape(DrawController.EDIT_TEXT);
				addEditText();
			}
		});
		
		shapeListChangedListener = new CommandManager.ShapeListChanged() {
			
			@Override
			public void onFirstShapeAdded() {
				// Fired when the stack goes from empty to one command.
				mode = MODE_CLEAR;
				updateLeftButton();
			}

			@Override
			public void onLastShapeRemove() {
				mode = MODE_CANCEL;
				updateLeftButton();
			}
		};
		
		findViewById(R.id.btn_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commandManager.undo();
				// Undoing a shape only removes it from the list, so the canvas is redrawn here; a
				// text undo removes its view directly.
				drawController.invalidate();
			}
		});
		
		findViewById(R.id.btn_cancel_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == MODE_CANCEL) {
					showAreYouSureDialog();
				} else {
					// clearCommands never calls onLastShapeRemove, so the mode is reset by hand
					// here. clearShapes also empties the shape list.
					commandManager.clearCommands();
					drawController.clearShapes();
					mode = MODE_CANCEL;
					updateLeftButton();
				}
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled until onResume, or a failed save, so repeated taps cannot save several
				// screenshots.
				btn_next.setEnabled(false);
				// In the shown ScreenshotLoader the save runs on this UI thread and calls back
				// before returning.
				screenshotLoader.saveScreenshot(lay_container, new ScreenshotLoader.ScreenshotListener() {

					@Override
					public void onScreenshotSaved(String imagePath) {
						Project project = (Project) getIntent().getSerializableExtra(Project.PROJECT);
						// Removes the bug extra so that a later recreation does not pick up a bug
						// already handed to the form.
						getIntent().putExtra(Bug.LABEL, (Bug) null);
						BugFormActivity.showActivity(BugReporterActivity.this, imagePath, project, bug);
						bug = null;
					}
					
					@Override
					public void onError() {
						Toast.makeText(BugReporterActivity.this, "Error while saving image", Toast.LENGTH_SHORT).show();
						btn_next.setEnabled(true);
					}
				});
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables Next each time the screen comes back after the tap disabled it.
		btn_next.setEnabled(true);
	}
	
	private void showAreYouSureDialog() {
		LeanDialogManager.showYesNoDialog(this, R.string.lean_are_you_sure_you_want_to_cancel);
	}

	private void init() {
		LeanCanvasView canvasView = (LeanCanvasView) findViewById(R.id.canvas_view);

		// The listener given here is the one built in setListeners.
		commandManager = new CommandManager(shapeListChangedListener);
		drawController = new DrawController(canvasView, commandManager);
		dragManager = new DragManager(lay_container);
		screenshotLoader = new ScreenshotLoader();
		
		Intent intent = getIntent();
		// Without a screenshot path nothing is loaded, so the progress bar is hidden at once.
		if (intent != null && intent.hasExtra(SCREENSHOT_PATH)) {
			String screenshotPath = intent.getStringExtra(SCREENSHOT_PATH);
			ImageView iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
			screenshotLoader.loadScreenshot(this, screenshotPath, iv_screenshot, progress);
		} else {
			progress.setVisibility(View.GONE);
		}
	}
	
	private void updateLeftButton() {
		Button btn_cancel_clear = (Button) findViewById(R.id.btn_cancel_clear);
		if (mode == MODE_CANCEL) {
			btn_cancel_clear.setText(R.string.lean_cancel);
		}
		else {	
			btn_cancel_clear.setText(R.string.lean_clear);
		}
	}

	/**
	 * Adds a new centered, padded text box to the container, focuses it and asks for the soft
	 * keyboard.
	 */
	private void addEditText() {
		editText = new LeanKeyboardClosedEditText(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		editText.setLayoutParams(params);
		editText.setBackgroundResource(R.drawable.bkg_bug_reporter_input);
		editText.setMinWidth(DisplayUtils.get().dpToPx(60));
		int padding = DisplayUtils.get().dpToPx(8);
		editText.setPadding(padding, padding, padding, padding);
		// Both constants are separate bit flags, so adding them gives the same value as OR-ing
		// them: a Done key and no fullscreen extract editor.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI + EditorInfo.IME_ACTION_DONE);
		lay_container.addView(editText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done goes to the same handler as closing the keyboard; true is returned for
				// every action, so the IME's own handling is skipped.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					keyboardListener.onKeyboardClose(v);
				}
				return true;
			}
		});
		editText.setKeyboardListener(keyboardListener);
		editText.requestFocus();
		
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	@Override
	protected void onDestroy() {
		active = false;
		super.onDestroy();
		
		if (screenshotLoader != null) {
			// Stops the loader's background thread so a pending delayed load does not run after
			// the screen is gone.
			screenshotLoader.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for the same confirmation as the cancel button instead of finishing directly.
		showAreYouSureDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK && data != null) {
			// A returned OK result that carries FORCE_CLOSE finishes this screen as well.
			if (data.hasExtra(BugFormActivity.FORCE_CLOSE)) {
				finish();
			}
		}
	}
}
