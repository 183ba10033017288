/*
 * Collects a bug report in a form and either sends it to the server or, with no connection, saves
 * it locally. onCreate reads the project and screenshot path from the intent, wires the views and
 * listeners, then builds a new Bug from device, app-version and project data or refills the form
 * from a Bug passed in. Description and expected results are edited in BugFormInputActivity and
 * come back through onActivityResult. Steps exist both as child rows of lay_steps and in the steps
 * list, which syncStepsWithUI rebuilds from the rows. Submitting copies the form into the bug,
 * creates it on the server, then uploads the screenshot under the id the server returned.
 */
package com.wellatro.bugform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.R;
import com.wellatro.bugform.views.LeanButtonWithIcon;
import com.wellatro.bugreporter.BugReporterActivity;
import com.wellatro.dao.Dao;
import com.wellatro.sdk.Project;
import com.wellatro.service.DialogManager;
import com.wellatro.service.ServiceInterface;
import com.wellatro.service.ServiceManager;
import com.wellatro.service.data.BaseResponse;
import com.wellatro.service.data.Bug;
import com.wellatro.service.data.BugResponse;
import com.wellatro.service.data.Platform;
import com.wellatro.utils.ConnectionUtils;
import com.wellatro.utils.DisplayUtils;
import com.wellatro.utils.KeyboardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class BugFormActivity extends Activity {

    /**
     * Added to the title just before sending, so a title of "Crash" is sent as "[Android] Crash";
     * addUIDataToBug resets the title from the text field first, so a second send does not stack
     * the prefix.
     */
    private static final String TITLE_TAG = "[Android] ";
    /**
     * Intent extra key written by showActivity and read back in init.
     */
    private static final String SCREENSHOT_PATH = "screenshot_path";

    public static final String FORCE_CLOSE = "force_close";

    private LeanButtonWithIcon btn_cancel;
    private LeanButtonWithIcon btn_report_bug;
    private ImageView iv_fly;
    private EditText edt_title;
    private TextView txt_description;
    private TextView txt_lean_testing;
    private TextView txt_expected_results;
    private ViewGroup lay_steps;

    private Bug bug;
    /**
     * Mirrors the non-empty step rows; syncStepsWithUI replaces it with a new list, and addStep
     * appends an empty placeholder.
     */
    private List<String> steps = new ArrayList<String>(15);

    private Dialog progressDialog;
    private ServiceInterface service;
    /**
     * Read from the intent in init, copied onto the bug at the end of onCreate, and used as the
     * file uploaded after the bug is created.
     */
    private String screenshotPath;
    private KeyboardManager keyboardManager = new KeyboardManager();
    /**
     * One listener shared by every step row; it is built in setListeners, which onCreate runs
     * before rebuildSteps, so restored rows get it too.
     */
    private View.OnTouchListener stepNumberTouchListener;
    /**
     * The large text view that opened BugFormInputActivity; onActivityResult writes the returned
     * text into it.
     */
    private TextView editedTextView;

    private TextView txt_drop_down_severity;
    private Project project;
    private DropDownsController dropDownController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bug_form_activity);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(Project.PROJECT)) {
            project = (Project) intent.getSerializableExtra(Project.PROJECT);
        }

        // linkUI must run first because setListeners and init use the fields it fills, and init
        // must run before the bug is read so that screenshotPath is already set.
        linkUI();
        setListeners();
        init();
        // This runs after init() so that screenshotPath has already been read from the intent by
        // the time it is copied onto the bug below.
        bug = Bug.fromIntent(getIntent());

        // Created before either branch below because DropDownsController receives it.
        service = ServiceManager.defaultService(project.getApiKey());

        if (bug == null) { // new bug
            bug = new Bug();

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String appVersion = pInfo.versionName;
                bug.setProjectVersion(appVersion);
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup leaves the project version unset and the form still opens.
                e.printStackTrace();
            }

            bug.setStatusId(1);
            bug.setAccessToken(project.getApiKey());
            bug.setProjectId(project.getProjectId());

            Platform platform = new Platform();
            platform.setDeviceModel(Build.MODEL);
            platform.setOsVersion(Build.VERSION.RELEASE);
            bug.setPlatform(platform);

            dropDownController = new DropDownsController(this, bug, project.getProjectId(), service);

        } else { // bug passed in the intent
            // The controller is created before fillUIDataFromBug; rebuildSteps also rebuilds the
            // step rows and makes steps refer to the bug's own list.
            dropDownController = new DropDownsController(this, bug, project.getProjectId(), service);
            fillUIWithBugData();
            dropDownController.fillUIDataFromBug();
            rebuildSteps();
        }

        // Runs for both branches, so a passed-in bug's path is replaced by the one from this
        // intent.
        bug.setScreenshotPath(screenshotPath);
    }

    private void fillUIWithBugData() {
        // Setting the title here fires the watcher installed in setListeners, so the report
        // button's enabled state follows the restored data.
        edt_title.setText(bug.getTitle());
        txt_description.setText(bug.getDescription());
        txt_expected_results.setText(bug.getExpectedResults());
    }

    public static void showActivity(Activity activity, String screenshotPath, Project project, Bug bug) {
        // The activity class is chosen from the caller's current orientation; the caller receives
        // the result for request code 7979.
        Class<?> activityClass = DisplayUtils.isPortrait(activity) ? BugFormActivity.class : LandscapeBugFormActivity.class;
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(SCREENSHOT_PATH, screenshotPath);
        intent.putExtra(Project.PROJECT, project);
        intent.putExtra(Bug.LABEL, bug);
        activity.startActivityForResult(intent, 7979);
    }

    private void linkUI() {
        edt_title = (EditText) findViewById(R.id.edt_title);
        txt_description = (TextView) findViewById(R.id.txt_description);
        iv_fly = (ImageView) findViewById(R.id.iv_fly);
        txt_lean_testing = (TextView) findViewById(R.id.txt_lean_testing);
        lay_steps = (ViewGroup) findViewById(R.id.lay_steps);
        btn_cancel = (LeanButtonWithIcon) findViewById(R.id.btn_cancel);
        btn_report_bug = (LeanButtonWithIcon) findViewById(R.id.btn_report_bug);
        txt_expected_results = (TextView) findViewById(R.id.txt_expected_results);
        txt_drop_down_severity = (TextView) findViewById(R.id.txt_drop_down_severity);
    }

    private void checkMandatoryFields() {
        // The button is enabled only when a severity is shown and the title is non-blank, so a
        // title of "   " keeps it disabled.
        boolean areMandatoryFieldsCompleted = !txt_drop_down_severity.getText().toString().isEmpty()
                        && !edt_title.getText().toString().trim().isEmpty();

        if (areMandatoryFieldsCompleted) {
            btn_report_bug.setEnabled(true);
        } else {
            btn_report_bug.setEnabled(false);
        }
    }

    private void onLargeTextViewClicked(TextView textView) {
        // Remembered so onActivityResult knows which view gets the edited text back.
        editedTextView = textView;
        textView.requestFocus();
        BugFormInputActivity.showActivity(this, textView.getText().toString());

    }

    private void setListeners() {
        findViewById(R.id.btn_review_screenshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the form into the bug before leaving so the edits travel with it to the
                // screenshot screen.
                addUIDataToBug();
                BugReporterActivity.restart(BugFormActivity.this, bug);
            }
        });

        edt_title.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkMandatoryFields();
            }
        });

        txt_drop_down_severity.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkMandatoryFields();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation as the back button; the dialog decides whether the form
                // closes.
                LeanDialogManager.showYesNoDialog(BugFormActivity.this, R.string.lean_bug_form_cancel_warning);
            }
        });

        findViewById(R.id.btn_report_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardManager.hideKeyboard(BugFormActivity.this);
                sendBugToServer();
            }
        });

        txt_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the editor, and returning true consumes every event so the
                // view does not handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onLargeTextViewClicked(txt_description);
                }
                return true;
            }
        });

        txt_expected_results.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onLargeTextViewClicked(txt_expected_results);
                }
                return true;
            }
        });

        findViewById(R.id.txt_add_new_steps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStep();
            }
        });

        KeyboardManager.KeyboardVisibilityListener keyboardVisibilityListener = new KeyboardManager.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (!keyboardVisible) {
                    // Hiding the keyboard is the point where step edits are committed: blank rows
                    // are dropped and the rest renumbered.
                    syncStepsWithUI();
                }
            }
        };

        keyboardManager.setKeyboardVisibilityListener(this, keyboardVisibilityListener);

        stepNumberTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // if we touch the right drawable
                    if (x > v.getWidth() / 2) {
                        lay_steps.removeView(v);
                        syncStepsWithUI();
                    }
                }

                return true;
            }
        };
    }

    private void addUIDataToBug() {
        // Syncing first makes steps match the rows before it is copied onto the bug.
        syncStepsWithUI();

        bug.setTitle(edt_title.getText().toString());

        String description = txt_description.getText().toString();
        // A blank description is not copied, so the bug keeps whatever value it already had.
        if (!description.trim().isEmpty()) {
            bug.setDescription(description);
        }

        String expectedResults = txt_expected_results.getText().toString();
        if (!expectedResults.trim().isEmpty()) {
            bug.setExpectedResults(expectedResults);
        }

        // With no steps the bug's existing steps are left untouched.
        if (!steps.isEmpty()) {
            bug.setSteps(steps);
        }

    }

    private void sendBugToServer() {
        addUIDataToBug();

        bug.setTitle(TITLE_TAG + bug.getTitle());

        // When offline, showOfflineDialog has already saved the bug locally and nothing is sent.
        if (!showOfflineDialog()) {
            // online
            progressDialog = DialogManager.showProgressDialog(BugFormActivity.this);

            // force a bug create and not update
            bug.setBugId(null);

            service.createBug(project.getProjectId(), bug, new Callback<BugResponse>() {
                @Override
                public void success(BugResponse bugResponse, Response response) {
                    bug.setBugId(bugResponse.getId());
                    // The progress dialog stays open here; it is closed only when the upload
                    // finishes.
                    uploadScreenshot(bugResponse.getId());
                }

                @Override
                public void failure(RetrofitError error) {
                    cancelProgressDialog();
                    // Connectivity is checked again, so a connection lost during the call leads to
                    // a local save instead of an error dialog.
                    if (!showOfflineDialog()) {
                        // network failed but user is online
                        showError(error, R.string.lean_error_while_submitting_the_bug);
                    }
                }
            });
        }
    }

    private void showError(RetrofitError error, int defaultErrorId) {
        // The error body is read as BaseResponse; with no parsable body, or an empty composed
        // error, the default message is shown.
        BaseResponse res = (BaseResponse) error.getBodyAs(BaseResponse.class);
        if (res == null) {
            LeanDialogManager.showOkDialog(this, defaultErrorId);
        } else {
            String errorMessage = res.getComposedError();
            String message = !TextUtils.isEmpty(errorMessage) ?
                            errorMessage : getString(defaultErrorId);
            LeanDialogManager.showOkDialog(this, message);
        }
    }

    /**
     * Besides returning true when offline, it saves the bug through Dao and shows the saved
     * dialog, so callers must not save again.
     */
    private boolean showOfflineDialog() {
        boolean offline = false;

        if (!ConnectionUtils.isConnected(this)) {
            // protection in the case when the user doesn't have a network
            // connection
            Dao.getInstance(BugFormActivity.this).bugs().saveBug(bug);
            LeanDialogManager.showBugSuccessfullySaved(this, R.string.lean_offline_report_offline);
            offline = true;
        }

        return offline;
    }

    private void cancelProgressDialog() {
        // The dialog exists only once an online send has started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void uploadScreenshot(int bugId) {
        File file = new File(screenshotPath);
        TypedFile typedFile = new TypedFile("image/*", file);

        service.uploadAttachement(bugId, typedFile, new Callback<BugResponse>() {

            @Override
            public void success(BugResponse bugResponse, Response response) {
                cancelProgressDialog();
                // The screenshot file is deleted only after a successful upload; on failure it
                // stays on disk.
                file.delete();
                LeanDialogManager.showBugSuccessfullySaved(BugFormActivity.this, R.string.lean_bug_created_successfully);
            }

            @Override
            public void failure(RetrofitError error) {
                cancelProgressDialog();
                // By now the bug carries the id from createBug, so a bug saved locally here keeps
                // that id.
                if (!showOfflineDialog()) {
                    // network call failed but user is online
                    showError(error, R.string.lean_error_while_uploading_attachment);
                }
            }
        });
    }

    private void init() {
        // The view's background must be an AnimationDrawable; it is set to loop and started.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_fly.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        txt_lean_testing.setText(Html.fromHtml(getString(R.string.lean_lean_testing)));
        btn_cancel.setIcon(R.drawable.ic_cancel);
        // Two icons are passed for the report button, one for its enabled state and one for its
        // disabled state.
        btn_report_bug.setIcon(R.drawable.ic_bug_report_enabled, R.drawable.ic_bug_report_disabled);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(SCREENSHOT_PATH)) {
            screenshotPath = intent.getStringExtra(SCREENSHOT_PATH);
        }

    }

    private void syncStepsWithUI() {
        int nrOfSteps = lay_steps.getChildCount();
        // Two slots beyond the current row count are reserved; the list only ever holds the
        // non-blank rows.
        steps = new ArrayList<String>(nrOfSteps + 2);

        for (int i = 0; i < lay_steps.getChildCount(); i++) {
            View stepLayout = lay_steps.getChildAt(i);
            TextView edt_step = (TextView) stepLayout.findViewById(R.id.edt_step);
            String stepStr = edt_step.getText().toString();
            if (stepStr.trim().isEmpty()) {
                // The row count is re-read on each pass, and i is decremented so the row that
                // shifts into this index is checked next; rows "a", "", "b" end as "a" numbered 1.
                // and "b" numbered 2.
                lay_steps.removeView(stepLayout);
                i--;
            } else {
                steps.add(stepStr);
                TextView txt_step_number = (TextView) stepLayout.findViewById(R.id.txt_step_number);
                // Numbers come from the row's position after removals, not from its earlier label.
                txt_step_number.setText((i + 1) + ".");
            }
        }
    }

    private void addStep() {

        View stepLayout = LayoutInflater.from(BugFormActivity.this).inflate(R.layout.bug_form_step, lay_steps, false);
        stepLayout.setBackgroundDrawable(new RightIconDrawable(R.drawable.ic_x, getResources()));
        // The number is taken from the list size and an empty placeholder is appended; the next
        // sync replaces the list and drops this row if it is still blank.
        setStepData(stepLayout, steps.size() + 1, "");
        steps.add("");

        EditText edt_step = (EditText) stepLayout.findViewById(R.id.edt_step);
        // Done closes the keyboard, which triggers the sync in the visibility listener; extract
        // mode is turned off.
        edt_step.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        lay_steps.addView(stepLayout);
        edt_step.requestFocus();
        // Focus and the keyboard go to the new row so the user can type at once.
        keyboardManager.showKeyboard(edt_step);

        stepLayout.setOnTouchListener(stepNumberTouchListener);
    }

    private void rebuildSteps() {
        // Runs only for a passed-in bug with at least one step.
        if (bug.getSteps() != null && !bug.getSteps().isEmpty()) {
            steps = bug.getSteps();
            int size = steps.size();

            for (int i = 0; i < size; i++) {
                String step = steps.get(i);
                rebuildStep(i, step);
            }
        }
    }

    private void rebuildStep(int index, String step) {
        // Builds a row the same way as addStep, but with stored text, no focus or keyboard, and no
        // change to steps.
        View stepLayout = LayoutInflater.from(BugFormActivity.this).inflate(R.layout.bug_form_step, lay_steps, false);
        stepLayout.setBackgroundDrawable(new RightIconDrawable(R.drawable.ic_x, getResources()));
        setStepData(stepLayout, index + 1, step);

        EditText edt_step = (EditText) stepLayout.findViewById(R.id.edt_step);
        edt_step.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        lay_steps.addView(stepLayout);

        stepLayout.setOnTouchListener(stepNumberTouchListener);
    }

    private void setStepData(View stepLayout, int stepNr, String stepDescription) {
        TextView txt_step_number = (TextView) stepLayout.findViewById(R.id.txt_step_number);
        // Rows are labelled with a trailing dot, e.g. 3 becomes "3.".
        txt_step_number.setText(stepNr + ".");

        TextView edt_step = (TextView) stepLayout.findViewById(R.id.edt_step);
        edt_step.setText(stepDescription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the text editor's request code is handled here, and only when it returned
        // RESULT_OK; editedTextView was set before that screen opened.
        if (resultCode == Activity.RESULT_OK && requestCode == BugFormInputActivity.TEXT_REQUEST_CODE) {
            String text = data.getStringExtra(BugFormInputActivity.TEXT);
            editedTextView.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the form directly; it asks for the same confirmation as the cancel
        // button.
        LeanDialogManager.showYesNoDialog(BugFormActivity.this, R.string.lean_bug_form_cancel_warning);
    }

}
