/*
 * Collects and saves a learner's safer drivers course record: course name and location, classroom
 * and in-vehicle completion dates, facilitator names, a licence number and two facilitator
 * signature images. onCreate binds the views, builds the date formatters, turns the course and
 * date fields into pickers, then requests the saved record. The activity itself is the callback
 * for that request and fills the form, the course list and the static signature bitmaps from the
 * reply. Tapping submit sends the non-empty fields and any signature bitmaps as one multipart
 * request, then shows the server's message. Each date is kept twice: as dd-MM-yyyy text in its box
 * for the user and as a yyyy-MM-dd string in a field for the server.
 */
package co.l2p.app2.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

public class SaferDriversCourseActivity extends BaseActivity implements Callback<ResponseBody> {
    private static final String TAG = "SaferDriversCA";

    /**
     * These signatures are static, so they outlive this activity instance; onCreate clears them
     * for each new form. formSubmit uploads whichever one is non-null. The load callbacks
     * overwrite them with the saved images.
     */
    public static Bitmap classroomFacilitatorSignature = null;
    public static Bitmap inVehicleFacilitatorSignature = null;

    /**
     * Multipart file parts built by formSubmit from the matching static bitmap, under the form
     * names file1 and file2. They start null, and formSubmit only assigns them; it never resets
     * them.
     */
    MultipartBody.Part classroomFacilitatorSignaturePart = null;
    MultipartBody.Part inVehicleFacilitatorSignaturePart = null;
    /**
     * Server-format (yyyy-MM-dd) completion dates, set by the date pickers or by the load
     * response. An empty string means no date, and formSubmit then leaves the field out of the
     * request. Submit reads these and never parses the text the user sees.
     */
    String classroomCompletedAt = "";
    String inVehicleCompletedAt = "";
    /**
     * Course choices from the load response's "courses" array. They stay null until that array
     * arrives non-empty, and while null, focusing the course name field opens no chooser.
     */
    List<String> courseNames = null;

    /**
     * dateFormatter gives the dd-MM-yyyy form shown to the user, and serverDateFormatter gives the
     * yyyy-MM-dd form exchanged with the server. Both are created in onCreate.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat serverDateFormatter;

    /**
     * Created once in formRelatedConfig and opened from the focus listener of their date field.
     * onResponse moves them to the saved date so they open there instead of on today.
     */
    private DatePickerDialog editClassroomCompletedAtDatePickerDialog;
    private DatePickerDialog editInVehicleCompletedAtDatePickerDialog;

    /**
     * ButterKnife.bind in onCreate fills these views. They are null before that call, so anything
     * that touches them must run after it.
     */
    @BindView(R.id.button_classroom_facilitator_signature)
    AppCompatButton buttonClassroomFacilitatorSignature;
    @BindView(R.id.button_in_vehicle_facilitator_signature)
    AppCompatButton buttonInVehicleFacilitatorSignature;
    @BindView(R.id.button_submit)
    AppCompatButton buttonSubmit;
    @BindView(R.id.edit_classroom_completed_at)
    AppCompatEditText editClassroomCompletedAt;
    @BindView(R.id.edit_classroom_facilitator_name)
    AppCompatEditText editClassroomFacilitatorName;
    @BindView(R.id.edit_course_location)
    AppCompatEditText editCourseLocation;
    @BindView(R.id.edit_course_name)
    AppCompatEditText editCourseName;
    @BindView(R.id.edit_in_vehicle_completed_at)
    AppCompatEditText editInVehicleCompletedAt;
    @BindView(R.id.edit_in_vehicle_facilitator_licence_no)
    AppCompatEditText editInVehicleFacilitatorLicenceNo;
    @BindView(R.id.edit_in_vehicle_facilitator_name)
    AppCompatEditText editInVehicleFacilitatorName;
    /**
     * Used as a focus sink: the picker-style fields hand focus to this layout, so they never keep
     * it.
     */
    @BindView(R.id.layout_form)
    LinearLayout layoutForm;
    @BindView(R.id.layout_form_2)
    LinearLayout layoutForm2;

    /**
     * Wraps a plain text value as a form-data body so it can go into the multipart map that
     * formSubmit builds.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Requests the saved course record for the signed-in learner's id, with the auth header.
     * enqueue returns at once, and Retrofit later calls this activity's onResponse or onFailure on
     * the main thread. Showing the progress dialog after enqueue is still in order, because that
     * callback cannot run until this main-thread method has returned.
     */
    private void formLoad() {
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> call = service.learner_readSaferDriversCourse(AppHelper.signInValue("id"), AppHelper.authHeader());
        call.enqueue(this);
        showProgressDialog();
    }

    /**
     * Makes the course name field and both date fields behave like pickers instead of text inputs.
     * On focus, each one hides the keyboard and opens a chooser dialog.
     */
    private void formRelatedConfig() {
        editCourseName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moving focus off the field means the next tap focuses it again and fires
                    // this listener once more. Without this, a second tap on an already focused
                    // field would open nothing.
                    layoutForm.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    // Before the load response has supplied course names, focus is only moved away
                    // and no list appears, so the field cannot be typed into either.
                    if (courseNames != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaferDriversCourseActivity.this);
                        // The dialog lists courseNames in order, so which is a direct index into
                        // it.
                        builder.setItems(courseNames.toArray(new String[courseNames.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editCourseName.setText(courseNames.get(which));
                                // After a choice, focus moves on to the location field. The
                                // keyboard hidden above is forced visible again so the user can
                                // type there.
                                editCourseLocation.requestFocus();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        });

                        builder.show();
                    }
                }
            }
        });

        // Edit completed at
        Calendar editCompletedAtNewCalendar = Calendar.getInstance();
        editClassroomCompletedAtDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, the same as in Calendar, so it is passed through
                // unchanged; March, for example, arrives as 2. The time of day stays at the
                // current time, but only the date part is ever formatted.
                newDate.set(year, monthOfYear, dayOfMonth);
                editClassroomCompletedAt.setText(dateFormatter.format(newDate.getTime()));
                // The server form is stored separately, so submit never has to parse the
                // dd-MM-yyyy text shown in the box.
                classroomCompletedAt = serverDateFormatter.format(newDate.getTime());
                editClassroomCompletedAt.clearFocus();
            }
        }, editCompletedAtNewCalendar.get(Calendar.YEAR), editCompletedAtNewCalendar.get(Calendar.MONTH), editCompletedAtNewCalendar.get(Calendar.DAY_OF_MONTH));

        // The date box is never edited directly: gaining focus hands focus to layoutForm, hides
        // the keyboard and opens the classroom picker.
        editClassroomCompletedAt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    editClassroomCompletedAtDatePickerDialog.show();
                }
            }
        });

        // Edit completed at
        Calendar editCompletedAtNewCalendar2 = Calendar.getInstance();
        // Same picker setup as the classroom date, but it writes the in-vehicle text box and
        // inVehicleCompletedAt.
        editInVehicleCompletedAtDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                editInVehicleCompletedAt.setText(dateFormatter.format(newDate.getTime()));
                inVehicleCompletedAt = serverDateFormatter.format(newDate.getTime());
                editInVehicleCompletedAt.clearFocus();
            }
        }, editCompletedAtNewCalendar2.get(Calendar.YEAR), editCompletedAtNewCalendar2.get(Calendar.MONTH), editCompletedAtNewCalendar2.get(Calendar.DAY_OF_MONTH));

        // Same focus handling as the classroom date field, opening the in-vehicle picker instead.
        editInVehicleCompletedAt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    editInVehicleCompletedAtDatePickerDialog.show();
                }
            }
        });
    }

    /**
     * Reads the five text boxes and the two stored server dates. Each value goes into the request
     * only when it is non-empty, so a blank field is left out rather than sent as an empty string.
     * Nothing is required here, so an empty form still produces a request.
     */
    private void formSubmit() {
        String course_name = editCourseName.getText().toString();
        String course_location = editCourseLocation.getText().toString();
        String classroom_completed_at = classroomCompletedAt;
        String classroom_facilitator_name = editClassroomFacilitatorName.getText().toString();
        String in_vehicle_completed_at = inVehicleCompletedAt;
        String in_vehicle_facilitator_name = editInVehicleFacilitatorName.getText().toString();
        String in_vehicle_facilitator_licence_no = editInVehicleFacilitatorLicenceNo.getText().toString();

        // The map keys are the form field names the save call sends.
        HashMap<String, RequestBody> map = new HashMap<>();
        if (!course_name.isEmpty()) {
            map.put("course_name", createPartFromString(course_name));
        }
        if (!course_location.isEmpty()) {
            map.put("course_location", createPartFromString(course_location));
        }
        if (!classroom_completed_at.isEmpty()) {
            map.put("classroom_completed_at", createPartFromString(classroom_completed_at));
        }
        if (!classroom_facilitator_name.isEmpty()) {
            map.put("classroom_facilitator_name", createPartFromString(classroom_facilitator_name));
        }
        if (!in_vehicle_completed_at.isEmpty()) {
            map.put("in_vehicle_completed_at", createPartFromString(in_vehicle_completed_at));
        }
        if (!in_vehicle_facilitator_name.isEmpty()) {
            map.put("in_vehicle_facilitator_name", createPartFromString(in_vehicle_facilitator_name));
        }
        if (!in_vehicle_facilitator_licence_no.isEmpty()) {
            map.put("in_vehicle_facilitator_licence_no", createPartFromString(in_vehicle_facilitator_licence_no));
        }

        // Get image from bitmap and save file into cache and create part. Every submit writes
        // over the same two files, so no copies pile up in the cache.
        File cacheDir = this.getCacheDir();
        try {
            if (classroomFacilitatorSignature != null) {
                File file = new File(cacheDir, "classroom_facilitator_signature.png");
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for this
                // format.
                classroomFacilitatorSignature.compress(Bitmap.CompressFormat.PNG, 100, os);
                // Closing flushes the buffered stream, so the file is complete before the request
                // body built from it is read at send time.
                os.close();

                // The classroom signature is sent as form field file1 with the file name
                // image1.png; the in-vehicle one below uses file2 and image2.png.
                classroomFacilitatorSignaturePart =
                        MultipartBody.Part.createFormData("file1", "image1.png", RequestBody.create(MediaType.parse("image/png"), file));
            }

            if (inVehicleFacilitatorSignature != null) {
                File file = new File(cacheDir, "in_vehicle_facilitator_signature.png");
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                inVehicleFacilitatorSignature.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();

                inVehicleFacilitatorSignaturePart =
                        MultipartBody.Part.createFormData("file2", "image2.png", RequestBody.create(MediaType.parse("image/png"), file));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is sent without the signatures the user gave.
            showMessage("Please try again", "The signatures could not be saved.");
            // Returning here happens before the progress dialog is shown, so no dialog is left
            // open after this failure.
            return;
        }

        showProgressDialog();

        // finally, execute the request
        AppService service = L2pApp.retrofit.create(AppService.class);
        // Both signature parts are passed even when a bitmap was null, so what they hold then
        // depends on any earlier submit from this same instance.
        Call<ResponseBody> call = service.learner_saveSaferDriversCourse(AppHelper.signInValue("id"), AppHelper.authHeader(), map, classroomFacilitatorSignaturePart, inVehicleFacilitatorSignaturePart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On success, only a reply carrying "message" gets a response. The dialog cannot
                // be cancelled, so the user must press OK, which closes the screen. A reply
                // without "message", or one that fails to parse, leaves the screen open with
                // nothing shown.
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        JSONObject jObject = new JSONObject(body);
                        if (jObject.has("message")) {
                            String message = jObject.getString("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(SaferDriversCourseActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SaferDriversCourseActivity.this.finish();
                                }
                            });
                            builder.show();
                        }
                    } catch (JSONException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An error reply's "message" is shown with an OK that only dismisses the
                    // dialog, so the form stays open and can be submitted again.
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jObject = new JSONObject(errorBody);
                        if (jObject.has("message")) {
                            String message = jObject.getString("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(SaferDriversCourseActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } catch (IOException e) {
                    } catch (JSONException e) {
                    }
                }

                // Reached in both branches, even when parsing threw, because those exceptions are
                // caught above. The progress dialog is hidden after any message dialog has been
                // shown.
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A network failure only hides the progress dialog; the user gets no message and
                // the form stays as it was.
                hideProgressDialog();
            }
        });
    }

    /**
     * Opens SignatureActivity with signature_type set to "classroom". The in-vehicle button below
     * passes "in_vehicle". No result is requested from either.
     */
    @OnClick(R.id.button_classroom_facilitator_signature)
    public void buttonClassroomFacilitatorSignatureTapped(Button button) {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("signature_type", "classroom");
        startActivity(intent);
    }

    @OnClick(R.id.button_in_vehicle_facilitator_signature)
    public void buttonInVehicleFacilitatorSignatureTapped(Button button) {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("signature_type", "in_vehicle");
        startActivity(intent);
    }

    /**
     * Submits at once, with no check of the form beforehand.
     */
    @OnClick(R.id.button_submit)
    public void buttonSubmitTapped(Button button) {
        formSubmit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before formRelatedConfig attaches listeners to
        // them. formRelatedConfig must create the picker dialogs before any load response can call
        // updateDate on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safer_drivers_course);

        ButterKnife.bind(this);


        // The action bar can be absent, depending on the theme, so it is checked before the title
        // and up arrow are set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Safer drivers course");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Locale.US fixes the digits and separators whatever the device locale, so the yyyy-MM-dd
        // strings parsed from and sent to the server keep one form.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Signatures left from an earlier form are not this one's; formLoad brings back the
        // saved ones. A screen recreated from saved state keeps the signatures drawn for it.
        if (savedInstanceState == null) {
            classroomFacilitatorSignature = null;
            inVehicleFacilitatorSignature = null;
        }

        formRelatedConfig();

        formLoad();
    }

    /**
     * Called when the load request fails: the progress dialog is hidden and the form stays empty,
     * with no message.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the load reply. It reads "courses" into courseNames, then copies each present and
     * non-null field of "completed_course_details" into the form. The has and isNull pair matters:
     * org.json's getString on a JSON null returns the text "null", which would otherwise appear in
     * the box. A JSONException ends the filling early and is ignored, so fields set before it keep
     * their values.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                String body = response.body().string();

                JSONObject jo = new JSONObject(body);
                if (jo.has("courses")) {
                    JSONArray ja = jo.getJSONArray("courses");
                    // An empty array leaves courseNames null, so the course chooser never opens.
                    if (ja != null && ja.length() > 0) {
                        List<String> list = new ArrayList<String>();

                        for (int i = 0; i < ja.length(); i++) {
                            // Each item is read on its own, so an item that throws is skipped and
                            // the rest are kept.
                            try {
                                list.add(ja.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        this.courseNames = list;
                    }
                }

                if (jo.has("completed_course_details")) {
                    JSONObject joCompletedCourse = jo.getJSONObject("completed_course_details");
                    if (joCompletedCourse.has("course_name") && !joCompletedCourse.isNull("course_name")) {
                        String course_name = joCompletedCourse.getString("course_name");
                        editCourseName.setText(course_name);
                    }

                    if (joCompletedCourse.has("course_location") && !joCompletedCourse.isNull("course_location")) {
                        String course_location = joCompletedCourse.getString("course_location");
                        editCourseLocation.setText(course_location);
                    }

                    if (joCompletedCourse.has("classroom_facilitator_name") && !joCompletedCourse.isNull("classroom_facilitator_name")) {
                        String classroom_facilitator_name = joCompletedCourse.getString("classroom_facilitator_name");
                        editClassroomFacilitatorName.setText(classroom_facilitator_name);
                    }

                    if (joCompletedCourse.has("in_vehicle_facilitator_name") && !joCompletedCourse.isNull("in_vehicle_facilitator_name")) {
                        String in_vehicle_facilitator_name = joCompletedCourse.getString("in_vehicle_facilitator_name");
                        editInVehicleFacilitatorName.setText(in_vehicle_facilitator_name);
                    }

                    if (joCompletedCourse.has("in_vehicle_facilitator_licence_no") && !joCompletedCourse.isNull("in_vehicle_facilitator_licence_no")) {
                        String in_vehicle_facilitator_licence_no = joCompletedCourse.getString("in_vehicle_facilitator_licence_no");
                        editInVehicleFacilitatorLicenceNo.setText(in_vehicle_facilitator_licence_no);
                    }

                    if (joCompletedCourse.has("classroom_completed_at") && !joCompletedCourse.isNull("classroom_completed_at")) {
                        String classroom_completed_at = joCompletedCourse.getString("classroom_completed_at");

                        // The raw server string is stored before parsing. If parsing fails, the
                        // text box stays empty but a later submit still sends this value back.
                        classroomCompletedAt = classroom_completed_at;

                        try {
                            Calendar newCalendar = Calendar.getInstance();
                            // DateFormat.parse(String) reads from the start and ignores trailing
                            // text, so a value in the form yyyy-MM-dd followed by a time still
                            // parses to that day.
                            newCalendar.setTime(serverDateFormatter.parse(classroom_completed_at));

                            editClassroomCompletedAt.setText(dateFormatter.format(newCalendar.getTime()));

                            // Moves the picker to the saved date so it opens there instead of on
                            // today.
                            editClassroomCompletedAtDatePickerDialog.updateDate(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                            editClassroomCompletedAtDatePickerDialog.setTitle("");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (joCompletedCourse.has("in_vehicle_completed_at") && !joCompletedCourse.isNull("in_vehicle_completed_at")) {
                        String in_vehicle_completed_at = joCompletedCourse.getString("in_vehicle_completed_at");

                        // Same handling as the classroom date: store the raw value, then parse it
                        // for the text box and the picker.
                        inVehicleCompletedAt = in_vehicle_completed_at;

                        try {
                            Calendar newCalendar = Calendar.getInstance();
                            newCalendar.setTime(serverDateFormatter.parse(in_vehicle_completed_at));

                            editInVehicleCompletedAt.setText(dateFormatter.format(newCalendar.getTime()));

                            editInVehicleCompletedAtDatePickerDialog.updateDate(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                            editInVehicleCompletedAtDatePickerDialog.setTitle("");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (joCompletedCourse.has("classroom_facilitator_signature") && !joCompletedCourse.isNull("classroom_facilitator_signature")) {
                        String classroom_facilitator_signature = joCompletedCourse.getString("classroom_facilitator_signature");
                        // A non-empty value is turned into a URL by AppHelper.uriS3 and loaded.
                        // The signature button stays disabled while the image loads, and each of
                        // the three load outcomes enables it again.
                        if (!classroom_facilitator_signature.equals("")) {
                            buttonClassroomFacilitatorSignature.setEnabled(false);

                            ImageLoader.getInstance().loadImage(AppHelper.uriS3(classroom_facilitator_signature), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    super.onLoadingCancelled(imageUri, view);
                                    buttonClassroomFacilitatorSignature.setEnabled(true);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Writing the static bitmap means a later submit uploads this
                                    // saved signature again unless it is replaced.
                                    classroomFacilitatorSignature = loadedImage;
                                    buttonClassroomFacilitatorSignature.setEnabled(true);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    buttonClassroomFacilitatorSignature.setEnabled(true);
                                }
                            });
                        }
                    }

                    if (joCompletedCourse.has("in_vehicle_facilitator_signature") && !joCompletedCourse.isNull("in_vehicle_facilitator_signature")) {
                        String in_vehicle_facilitator_signature = joCompletedCourse.getString("in_vehicle_facilitator_signature");
                        // Same loading as the classroom signature, but it fills
                        // inVehicleFacilitatorSignature and re-enables the in-vehicle button.
                        if (!in_vehicle_facilitator_signature.equals("")) {
                            buttonInVehicleFacilitatorSignature.setEnabled(false);

                            ImageLoader.getInstance().loadImage(AppHelper.uriS3(in_vehicle_facilitator_signature), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    super.onLoadingCancelled(imageUri, view);
                                    buttonInVehicleFacilitatorSignature.setEnabled(true);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    inVehicleFacilitatorSignature = loadedImage;
                                    buttonInVehicleFacilitatorSignature.setEnabled(true);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    buttonInVehicleFacilitatorSignature.setEnabled(true);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A failed load shows the server's "message" in a dialog that cannot be cancelled.
            // Unlike the save error, its OK also closes the screen.
            try {
                String errorBody = response.errorBody().string();
                JSONObject jObject = new JSONObject(errorBody);
                if (jObject.has("message")) {
                    String message = jObject.getString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaferDriversCourseActivity.this);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SaferDriversCourseActivity.this.finish();
                        }
                    });
                    builder.show();
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
        }

        // Reached after every branch above, because their exceptions are caught inside, so the
        // dialog shown by formLoad is always hidden.
        hideProgressDialog();
    }
}
