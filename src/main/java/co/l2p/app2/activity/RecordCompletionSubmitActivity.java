/*
 * Shows a declaration-of-completion form for the signed-in learner. It loads the licence first
 * issue date and a supervisor list from the server, lets the user choose a supervisor and a date
 * through dialogs instead of typing, and posts both as multipart fields with up to two signature
 * images. onCreate binds the views, resets the static signature bitmaps on a fresh start, sets up
 * the focus listeners in formRelatedConfig, then calls formLoad, whose callback fills supervisors
 * and licenceIssueDate. buttonSubmitTapped writes any bitmaps present to PNG files in the cache
 * directory and sends everything, with this activity as the callback for the reply. Both requests
 * show the progress dialog right after enqueueing, and their callbacks hide it.
 */
package co.l2p.app2.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Callback only for the submit request; the load request in formLoad uses its own
 * anonymous callback, so the two replies are handled separately.
 */
public class RecordCompletionSubmitActivity extends BaseActivity implements Callback<ResponseBody> {

    /**
     * Static so that SignatureActivity can hand back the drawn bitmaps. They outlive this
     * activity, so onCreate clears them for each new form, and a later visit does not send
     * signatures from an earlier one.
     */
    public static Bitmap learnerSignature = null, supervisorSignature = null;

    /**
     * These views are assigned by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.layout_form)
    LinearLayout layoutForm;
    @BindView(R.id.edit_supervisor_name)
    AppCompatEditText editSupervisorName;
    @BindView(R.id.edit_licence_issue_date)
    AppCompatEditText editLicenceIssueDate;
    @BindView(R.id.layout_edit_licence_issue_date)
    TextInputLayout layoutEditLicenceIssueDate;

    /**
     * Created once in formRelatedConfig on today's date and moved to the loaded issue date by
     * formLoad's callback; the issue-date field's focus listener opens it.
     */
    private DatePickerDialog editIssueDateDatePickerDialog;
    /**
     * dateFormatter is the display form (dd-MM-yyyy); serverDateFormatter is the wire form
     * (yyyy-MM-dd) used both to parse the loaded date and to send the chosen one.
     */
    private SimpleDateFormat dateFormatter, serverDateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_completion_submit);

        // Must run before formRelatedConfig, which sets listeners on the bound views.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Declaration of completion");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Both formats use Locale.US, so the digits written and the parsing do not depend on the
        // device locale.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // A screen recreated from saved state keeps the signatures drawn for it.
        if (savedInstanceState == null) {
            learnerSignature = null;
            supervisorSignature = null;
        }

        // formRelatedConfig has to come first, because formLoad's callback calls updateDate on the
        // picker dialog that formRelatedConfig creates.
        formRelatedConfig();
        formLoad();
    }

    /**
     * On item option selected. (currently set only for the back button)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the action bar's up arrow, enabled in onCreate; the item is still passed
        // to super after finishing.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configurations related to form
     */
    private void formRelatedConfig() {
        // The name field works as a button. When it gains focus, focus moves to the form layout
        // and the keyboard is hidden, and then a pick list opens. Moving focus away lets the next
        // tap fire the listener again. If supervisors is still null, because loading has not
        // finished or failed, or if it is empty, nothing opens.
        editSupervisorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    if (supervisors != null && supervisors.length() > 0) {
                        List<String> supervisorsStringList = new ArrayList<>();
                        // The entries shown, in the list's order, for the pick to look up.
                        final List<JSONObject> shownSupervisors = new ArrayList<>();
                        // An entry is listed only if it has a "supervisor" object with first_name,
                        // last_name and id. A JSONException on one entry skips only that entry and
                        // leaves the rest of the loop running.
                        for (int i = 0; i < supervisors.length(); i++) {
                            try {
                                JSONObject supervisor = supervisors.getJSONObject(i);
                                if (supervisor != null && supervisor.has("supervisor")) {
                                    JSONObject supervisorSupervisor = supervisor.getJSONObject("supervisor");
                                    if (supervisorSupervisor.has("first_name") && supervisorSupervisor.has("last_name") && supervisorSupervisor.has("id")) {
                                        String firstName = supervisorSupervisor.getString("first_name");
                                        String lastName = supervisorSupervisor.getString("last_name");
                                        supervisorSupervisor.getString("id");
                                        supervisorsStringList.add(firstName + " " + lastName);
                                        shownSupervisors.add(supervisor);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecordCompletionSubmitActivity.this);

                        // If no entry qualified, no title or items are set, and the builder still
                        // shows a bare dialog.
                        if (supervisorsStringList.size() > 0) {
                            alertDialogBuilder.setTitle("Choose from existing supervisors/instructors");
                            alertDialogBuilder.setItems(supervisorsStringList.toArray(new String[supervisorsStringList.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int indexOrder) {
                                    try {
                                        // indexOrder is a position in the shown list, so it is
                                        // looked up among the shown entries, not the full array.
                                        JSONObject supervisor = shownSupervisors.get(indexOrder);
                                        // The choice fills the visible name and supervisorId,
                                        // which buttonSubmitTapped sends as supervisor_id.
                                        if (supervisor != null && supervisor.has("supervisor")) {
                                            JSONObject supervisorSupervisor = supervisor.getJSONObject("supervisor");
                                            if (supervisorSupervisor.has("first_name") && supervisorSupervisor.has("last_name") && supervisorSupervisor.has("id")) {
                                                String firstName = supervisorSupervisor.getString("first_name");
                                                String lastName = supervisorSupervisor.getString("last_name");
                                                String id = supervisorSupervisor.getString("id");

                                                editSupervisorName.setText(firstName + " " + lastName);
                                                supervisorId = id;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Returning focus to the layout lets a later tap on the name
                                    // field refocus it and reopen the list.
                                    layoutForm.requestFocus();
                                }
                            });
                        }

                        alertDialogBuilder.show();
                    }
                }
            }
        });

        // Edit issue date->
        Calendar newCalendar = Calendar.getInstance();
        // The picker starts on today's date. monthOfYear is zero-based, as Calendar.set expects,
        // so it is passed on unchanged. The chosen day is kept in two forms: dd-MM-yyyy for
        // display and yyyy-MM-dd in licenceIssueDate for the server.
        editIssueDateDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                editLicenceIssueDate.setText(dateFormatter.format(newDate.getTime()));
                licenceIssueDate = serverDateFormatter.format(newDate.getTime());
                // Clearing focus lets a later tap focus the field again and reopen the picker.
                editLicenceIssueDate.clearFocus();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Uses the same focus-as-tap approach as the supervisor field: focus moves to the layout,
        // the keyboard is hidden and the picker is shown instead of any typing.
        editLicenceIssueDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    editIssueDateDatePickerDialog.show();
                }
            }
        });
        // <- Edit issue date
    }

    /**
     * Load form
     */
    private void formLoad() {
        // The request is built from the signed-in user's id and the auth header kept by AppHelper.
        AppService appService = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> applicationCall = appService.learner_readRecordCompletion(
                AppHelper.signInValue("id"),
                AppHelper.authHeader()
        );
        applicationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressDialog();

                // A successful body populates the form only if it has all three keys,
                // first_issue_date, is_completed_one_year and supervisors; otherwise the form
                // stays empty. is_completed_one_year is checked but not read.
                if (response.isSuccessful()) {
                    try {
                        String responseBody = "";
                        responseBody = response.body().string();
                        JSONObject responseBodyObject = new JSONObject(responseBody);

                        if (responseBodyObject.has("first_issue_date") && responseBodyObject.has("is_completed_one_year") && responseBodyObject.has("supervisors")) {
                            supervisors = responseBodyObject.getJSONArray("supervisors");

                            // Populate entries
                            String licenceIssueDateTemp = responseBodyObject.getString("first_issue_date");
                            // The raw server string is stored before parsing, so even if parsing
                            // fails, submit still sends the loaded date unchanged.
                            licenceIssueDate = licenceIssueDateTemp;

                            try {

                                Calendar calendarForDate = Calendar.getInstance();
                                // Parsing uses the server format. If a ParseException occurs, the
                                // field text and the picker keep their earlier values.
                                calendarForDate.setTime(serverDateFormatter.parse(licenceIssueDateTemp));

                                editLicenceIssueDate.setText(dateFormatter.format(calendarForDate.getTime()));
                                editIssueDateDatePickerDialog.updateDate(calendarForDate.get(Calendar.YEAR), calendarForDate.get(Calendar.MONTH), calendarForDate.get(Calendar.DAY_OF_MONTH));
                                // The dialog's title is cleared here, after updateDate.
                                editIssueDateDatePickerDialog.setTitle("");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an error body carrying "message", a non-cancelable dialog shows it and
                    // its OK closes the activity. Error bodies that are unreadable or have no
                    // message show nothing.
                    String errorMessage = "";
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject errorBodyObject = new JSONObject(errorBody);

                        if (errorBodyObject.has("message")) {
                            errorMessage = errorBodyObject.getString("message");

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecordCompletionSubmitActivity.this);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage(errorMessage);
                            alertDialogBuilder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }
                            );

                            alertDialogBuilder.show();
                        }
                    } catch (IOException e) {

                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure while loading only hides the progress dialog. No message
                // appears and the form stays empty, so the supervisor list does not open.
                hideProgressDialog();
            }
        });
        // Shown after enqueue. The callback runs later on the main thread, so this show always
        // comes before the matching hide.
        showProgressDialog();
    }

    /**
     * Wraps a plain string as a multipart form-data body, as needed for each value in the part map
     * sent by submit.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Kept as fields rather than locals. A part built on one submit stays set, and a later submit
     * sends it again even if its bitmap is then null.
     */
    MultipartBody.Part learnerSignaturePart = null, supervisorSignaturePart = null;
    /**
     * Null until formLoad succeeds. The supervisor pick list reads it.
     */
    JSONArray supervisors = null;
    /**
     * An empty licenceIssueDate or a null supervisorId means no value has been loaded or chosen,
     * and submit then leaves that field out of the request.
     */
    String licenceIssueDate = "", supervisorId = null;

    @OnClick(R.id.button_submit)
    public void buttonSubmitTapped(Button button) {
        HashMap<String, RequestBody> map = new HashMap<>();

        // Only fields that have a value go into the map, so the server receives no empty strings.
        if (supervisorId != null && !supervisorId.isEmpty()) {
            map.put("supervisor_id", createPartFromString(supervisorId));
        }
        if (!licenceIssueDate.isEmpty()) {
            map.put("licence_issue_date", createPartFromString(licenceIssueDate));
        }

        // The signatures are written to files because the part body built below streams from a
        // file.
        File cacheDir = getCacheDir();
        try {
            if (learnerSignature != null) {
                // Each submit writes over the same file in the cache directory, so no copies pile
                // up there.
                File outputFile = new File(cacheDir, "learner_signature.png");
                OutputStream fos = null;
                fos = new BufferedOutputStream(new FileOutputStream(outputFile));
                learnerSignature.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // Closing flushes the buffered PNG bytes to disk. The file-backed RequestBody
                // reads the file only when the request is written, so unflushed bytes would be
                // missing.
                fos.close();

                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/png"), outputFile);

                // The server receives the learner signature under form field "file1" and the
                // supervisor one under "file2", each with a fixed file name.
                learnerSignaturePart =
                        MultipartBody.Part.createFormData("file1", "image1.png", requestFile);
            }
            if (supervisorSignature != null) {
                File outputFile = new File(cacheDir, "supervisor_signature.png");
                OutputStream fos = null;
                fos = new BufferedOutputStream(new FileOutputStream(outputFile));
                supervisorSignature.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/png"), outputFile);

                supervisorSignaturePart =
                        MultipartBody.Part.createFormData("file2", "image2.png", requestFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppService appService = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> applicationCall = appService.learner_submitRecordCompletion(
                AppHelper.signInValue("id"),
                AppHelper.authHeader(),
                map, learnerSignaturePart, supervisorSignaturePart
        );
        // Passes this activity as the callback, so the reply goes to its onResponse or onFailure.
        applicationCall.enqueue(this);
        showProgressDialog();
    }

    @OnClick(R.id.button_learner_signature)
    public void buttonLearnerSignatureTapped(Button button) {
        // The signature_type extra, "learner" or "supervisor", is the only difference between the
        // two launches. startActivity returns no result here, so the drawing reaches this form
        // only through the static bitmap fields.
        Intent signatureActivityIntent = new Intent(RecordCompletionSubmitActivity.this, SignatureActivity.class);
        signatureActivityIntent.putExtra("signature_type", "learner");
        startActivity(signatureActivityIntent);
    }

    @OnClick(R.id.button_supervisor_signature)
    public void buttonSupervisorSignatureTapped(Button button) {
        Intent signatureActivityIntent = new Intent(RecordCompletionSubmitActivity.this, SignatureActivity.class);
        signatureActivityIntent.putExtra("signature_type", "supervisor");
        startActivity(signatureActivityIntent);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                String responseBody = "";
                responseBody = response.body().string();
                JSONObject responseBodyObject = new JSONObject(responseBody);

                if (responseBodyObject.has("message")) {
                    String message = responseBodyObject.getString("message");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecordCompletionSubmitActivity.this);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    try {
                                        // responseBodyObject is read inside the listener when OK
                                        // is tapped, long after this method has returned.
                                        if (responseBodyObject.has("success") && responseBodyObject.getBoolean("success")) {
                                            finish();
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                    );

                    alertDialogBuilder.show();
                }
            } catch (JSONException e) {

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the load error, dismissing this dialog keeps the activity open, so the user
            // can correct the form and submit again.
            String errorBody = "";
            try {
                errorBody = response.errorBody().string();
                JSONObject errorBodyObject = new JSONObject(errorBody);

                if (errorBodyObject.has("message")) {
                    String message = errorBodyObject.getString("message");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecordCompletionSubmitActivity.this);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    alertDialogBuilder.show();
                }
            } catch (IOException e) {

            } catch (JSONException e) {

            }
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Any failure, whatever the Throwable, is reported as being offline, and the form stays as
        // it was for another attempt.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecordCompletionSubmitActivity.this);
        alertDialogBuilder.setMessage("The internet connection appears to be offline.");
        alertDialogBuilder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        alertDialogBuilder.show();
        hideProgressDialog();
    }
}
