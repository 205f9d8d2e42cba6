/*
 * Shows a form for a learner's manual logbook entry, fills it from the server and posts it back as
 * a multipart request. onCreate builds the formatters and wires the pickers and choosers in
 * formRelatedConfig. formLoad then fetches either the entry whose id came in the intent or a blank
 * one under "new", along with saved supervisors, cars and learning goals. Pickers and choosers
 * keep server-format strings and selection lists in fields, separate from the visible text.
 * buttonSubmitTapped reads those fields and the text boxes, drops empty values, sends them with an
 * optional signature image, and closes the screen when the reply reports success.
 */
package co.l2p.app2.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.Car;
import co.l2p.app2.model.ExternalSession;
import co.l2p.app2.model.ExternalSessionDTO;
import co.l2p.app2.model.LearnerSupervisor;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, whose showProgressDialog and hideProgressDialog bracket both network calls
 * in this screen.
 */
public class ExternalLogbookAddActivity extends BaseActivity {

    private static final String TAG = "ExternalLogbookAddActiv";

    /**
     * Id of the entry being edited, read from the intent's externalSessionId extra. Null means a
     * new entry: formLoad then requests "new", and submit sends no external_session_id.
     */
    String externalSessionId;

    /**
     * Parent of the form fields. Each picker and chooser moves focus here before it opens, so the
     * tapped field loses focus and a later tap fires its focus listener again.
     */
    @BindView(R.id.layout_form)
    LinearLayout layoutForm;

    /**
     * Row holding the instructor switch; the watcher in formRelatedConfig shows it only while the
     * state field reads exactly NSW.
     */
    @BindView(R.id.layout_is_supervisor_instructor)
    LinearLayout layoutIsSupervisorInstructor;

    @BindView(R.id.edit_layout_supervisor_licence_card_stock_no)
    TextInputLayout editLayoutSupervisorLicenceCardStockNo;

    @BindView(R.id.edit_supervisor_last_name)
    AppCompatEditText editSupervisorLastName;

    @BindView(R.id.edit_supervisor_licence_card_stock_no)
    AppCompatEditText editSupervisorLicenceCardStockNo;

    @BindView(R.id.edit_supervisor_state)
    AppCompatEditText editSupervisorState;

    @BindView(R.id.edit_supervisor_license_no)
    AppCompatEditText editSupervisorLicenseNo;

    /**
     * Display-only dd-MM-yyyy text; the value sent on submit is licenceExpiryDate, kept as
     * yyyy-MM-dd.
     */
    @BindView(R.id.edit_supervisor_license_expiry_date)
    AppCompatEditText editSupervisorLicenseExpiryDate;

    @BindView(R.id.edit_vehicle_registration)
    AppCompatEditText editVehicleRegistration;

    @BindView(R.id.edit_odometer_start)
    AppCompatEditText editOdometerStart;

    @BindView(R.id.edit_odometer_end)
    AppCompatEditText editOdometerEnd;

    /**
     * Shows dd-MM-yyyy; the value submitted is sessionDate, not this text.
     */
    @BindView(R.id.edit_date)
    AppCompatEditText editDate;

    @BindView(R.id.edit_start_place)
    AppCompatEditText editStartPlace;

    @BindView(R.id.edit_end_place)
    AppCompatEditText editEndPlace;

    /**
     * Shows HH:mm; the value submitted is the full timestamp in startTime.
     */
    @BindView(R.id.edit_start_time)
    AppCompatEditText editStartTime;

    @BindView(R.id.edit_end_time)
    AppCompatEditText editEndTime;

    /**
     * Focusing it opens a multi-choice dialog, and its text is set to the comma-joined
     * selectedRoadConditions.
     */
    @BindView(R.id.edit_road_condition)
    AppCompatEditText editRoadCondition;

    @BindView(R.id.edit_weather_condition)
    AppCompatEditText editWeatherCondition;

    @BindView(R.id.edit_traffic_condition)
    AppCompatEditText editTrafficCondition;

    /**
     * Sent as is_supervisor_instructor "true" or "false" whether or not its row is visible.
     */
    @BindView(R.id.switch_is_instructor)
    Switch switchIsInstructor;

    @BindView(R.id.button_supervisor_signature)
    AppCompatButton buttonSupervisorSignature;

    /**
     * Shown only when formLoad gets at least one saved supervisor.
     */
    @BindView(R.id.button_supervisor_populate)
    Button buttonSupervisorPopulate;

    /**
     * Shown only when formLoad gets at least one saved car.
     */
    @BindView(R.id.button_car_populate)
    Button buttonCarPopulate;

    @BindView(R.id.button_submit)
    AppCompatButton buttonSubmit;

    /**
     * Saved cars and supervisors from formLoad; they stay null when the reply has none, and the
     * populate handlers check for that.
     */
    private List<Car> cars = null;
    private List<LearnerSupervisor> supervisors = null;

    /**
     * Null until a submit finds a signature bitmap; passed to the save call as its file part.
     */
    MultipartBody.Part signaturePart = null;

    /**
     * Server-format values behind the date, time and expiry fields. "" means not set and keeps the
     * key out of the submit; formLoad copies them from the loaded entry and the pickers overwrite
     * them.
     */
    String sessionDate = "";
    String startTime = "";
    String endTime = "";
    String licenceExpiryDate = "";

    /**
     * Choices for the state dialog, in display order; the chosen index maps straight back into
     * this list.
     */
    List<String> stateOptions = new ArrayList<>(Arrays.asList("ACT", "NSW", "NT", "QLD", "SA", "TAS", "VIC", "WA"));

    /**
     * Fixed option lists, each paired with a list of chosen values. Each dialog builds its tick
     * flags by looking every option up in the chosen list, so a chosen value that is not an option
     * shows no tick and is dropped on the next OK.
     */
    static final ArrayList<String> roadConditionOptions = new ArrayList<>(Arrays.asList("Sealed", "Unsealed", "Quiet Street", "Main Road", "Multi-laned"));
    ArrayList<String> selectedRoadConditions = new ArrayList<>();

    static final ArrayList<String> weatherConditionOptions = new ArrayList<>(Arrays.asList("Fine", "Raining", "Snow", "Icy", "Fog"));
    ArrayList<String> selectedWeatherConditions = new ArrayList<>();

    static final ArrayList<String> trafficConditionOptions = new ArrayList<>(Arrays.asList("Light", "Moderate", "Heavy"));
    ArrayList<String> selectedTrafficConditions = new ArrayList<>();

    /**
     * Created once in formRelatedConfig and reused, so the load reply and the supervisor chooser
     * can move them to a loaded date before the user opens them.
     */
    private DatePickerDialog editSupervisorLicenseExpiryDateDatePickerDialog, editDateDatePickerDialog;
    private TimePickerDialog editStartTimeTimePickerDialog, editEndTimeTimePickerDialog;
    /**
     * dateFormatter and timeFormatter are for display, the two server ones for what is sent. All
     * four are built in onCreate with Locale.US, before formRelatedConfig and formLoad use them.
     */
    private SimpleDateFormat dateFormatter, serverDateFormatter, timeFormatter, serverDateTimeFormatter;

    /**
     * Wraps a plain string as a multipart/form-data body for one text field of the save request.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Fetches the entry to edit, or a blank template under the id "new", and fills the form from
     * the reply. The call is asynchronous and its callback updates the picker dialogs, so
     * formRelatedConfig must already have run. A failed call or a non-2xx reply leaves the form as
     * it was and only hides the progress dialog.
     */
    private void formLoad() {
        showProgressDialog();

        AppService appService = L2pApp.retrofit.create(AppService.class);

        String id = "new";

        if (externalSessionId != null) {
            id = externalSessionId;
        }

        // The learner id comes from the stored sign-in values; the save call uses the same id and
        // auth header.
        Call<ExternalSessionDTO> call = appService.learner_readExternalLogbookSession(
                AppHelper.signInValue("id"), id, AppHelper.authHeader());

        call.enqueue(new Callback<ExternalSessionDTO>() {
            @Override
            public void onResponse(@NonNull Call<ExternalSessionDTO> call,
                                   @NonNull Response<ExternalSessionDTO> response) {

                if (response.isSuccessful()) {
                    ExternalSessionDTO sessionDTO = response.body();

                    // A reply with a null or empty list hides the button, so the populate handler
                    // only runs with saved items.
                    if (sessionDTO != null && sessionDTO.supervisors != null && sessionDTO.supervisors.size() > 0) {
                        supervisors = sessionDTO.supervisors;
                        buttonSupervisorPopulate.setVisibility(View.VISIBLE);
                    } else {
                        buttonSupervisorPopulate.setVisibility(View.GONE);
                    }

                    if (sessionDTO != null && sessionDTO.cars != null && sessionDTO.cars.size() > 0) {
                        cars = sessionDTO.cars;
                        buttonCarPopulate.setVisibility(View.VISIBLE);
                    } else {
                        buttonCarPopulate.setVisibility(View.GONE);
                    }

                    // Replaces the default empty list only when the server sends goals; this list
                    // is what the learning-goals screen opens with.
                    if (sessionDTO != null && sessionDTO.learningGoalsIds != null) {
                        selectedLearningGoals = sessionDTO.learningGoalsIds;
                    }

                    if (sessionDTO != null && sessionDTO.session != null) {
                        ExternalSession externalSession = sessionDTO.session;

                        editSupervisorLastName.setText(externalSession.supervisorLastName);
                        editSupervisorState.setText(externalSession.supervisorState);
                        editSupervisorLicenseNo.setText(externalSession.supervisorLicenseNo);
                        editSupervisorLicenceCardStockNo.setText(externalSession.supervisorLicenceCardStockNo);
                        editVehicleRegistration.setText(externalSession.vehicleRegistrationNo);
                        // The numbers are written back as text, so after a load neither odometer
                        // field is empty and submit sends both values.
                        editOdometerStart.setText(Integer.toString(externalSession.odometerStart));
                        editOdometerEnd.setText(Integer.toString(externalSession.odometerEnd));
                        editStartPlace.setText(externalSession.placeFrom);
                        editEndPlace.setText(externalSession.placeTo);
                        // The state text set above has already fired the watcher that shows or
                        // hides this switch's row.
                        switchIsInstructor.setChecked(externalSession.isSupervisorInstructor);

                        // The loaded list becomes the dialog's selection, so reopening the chooser
                        // shows these values ticked. The text keeps server order: [Sealed, Main
                        // Road] shows as "Sealed, Main Road".
                        if (externalSession.roadConditions != null) {
                            selectedRoadConditions = externalSession.roadConditions;
                            editRoadCondition.setText(TextUtils.join(", ", externalSession.roadConditions));
                        }

                        if (externalSession.weatherConditions != null) {
                            selectedWeatherConditions = externalSession.weatherConditions;
                            editWeatherCondition.setText(TextUtils.join(", ", externalSession.weatherConditions));
                        }

                        if (externalSession.trafficConditions != null) {
                            selectedTrafficConditions = externalSession.trafficConditions;
                            editTrafficCondition.setText(TextUtils.join(", ", externalSession.trafficConditions));
                        }

                        sessionDate = externalSession.date;
                        startTime = externalSession.startedTime;
                        endTime = externalSession.endedTime;
                        // An entry saved without an expiry date has none; "" keeps it out of
                        // the submit, as for a new entry.
                        licenceExpiryDate = externalSession.supervisorLicenseExpiryDate != null ? externalSession.supervisorLicenseExpiryDate : "";

                        // All four parses share one try block. If an earlier value fails to parse,
                        // the later fields and pickers keep their defaults, while the raw strings
                        // above were already copied into the fields sent on submit. A missing
                        // expiry date is skipped, and its field and picker keep their defaults.
                        try {
                            Calendar calendar = Calendar.getInstance();

                            if (!licenceExpiryDate.isEmpty()) {
                                // The expiry is a plain yyyy-MM-dd date, unlike the session fields
                                // below, which carry a time and zone offset.
                                calendar.setTime(serverDateFormatter.parse(licenceExpiryDate));
                                editSupervisorLicenseExpiryDate.setText(dateFormatter.format(calendar.getTime()));
                                // Moves the picker to the loaded date so that opening it starts
                                // there; Calendar months are zero-based, which is what updateDate
                                // takes.
                                editSupervisorLicenseExpiryDateDatePickerDialog.updateDate(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));

                                editSupervisorLicenseExpiryDateDatePickerDialog.setTitle("");
                            }

                            // The session date is read with the full timestamp pattern, the same
                            // one the date picker writes; only its day is shown.
                            calendar.setTime(serverDateTimeFormatter.parse(externalSession.date));
                            editDate.setText(dateFormatter.format(calendar.getTime()));
                            editDateDatePickerDialog.updateDate(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
                            editDateDatePickerDialog.setTitle("");

                            // Start and end are full timestamps too; only their hour and minute
                            // reach the field and the picker.
                            calendar.setTime(serverDateTimeFormatter.parse(externalSession.startedTime));
                            editStartTime.setText(timeFormatter.format(calendar.getTime()));
                            editStartTimeTimePickerDialog.updateTime(
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE));
                            editStartTimeTimePickerDialog.setTitle("");

                            calendar.setTime(serverDateTimeFormatter.parse(externalSession.endedTime));
                            editEndTime.setText(timeFormatter.format(calendar.getTime()));
                            editEndTimeTimePickerDialog.updateTime(
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE));
                            editEndTimeTimePickerDialog.setTitle("");

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached after both successful and unsuccessful HTTP replies.
                hideProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<ExternalSessionDTO> call, @NonNull Throwable t) {
                hideProgressDialog();
            }
        });
    }


    /**
     * Wires every chooser field and builds the four picker dialogs. Each chooser follows one
     * pattern: on gaining focus it moves focus to layoutForm, hides the keyboard, then opens a
     * dialog whose result goes both to the visible text and to a field read on submit. Must run
     * before formLoad's reply arrives, because that reply updates the pickers built here.
     */
    private void formRelatedConfig() {
        editSupervisorState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the whole text exactly, so only NSW shows the instructor row. It can
                // come from the chooser, a loaded entry or a chosen supervisor; any other value,
                // including empty, hides the row.
                if (!s.toString().equals("NSW")) {
                    layoutIsSupervisorInstructor.setVisibility(View.GONE);
                } else {
                    layoutIsSupervisorInstructor.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editSupervisorState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    // With focus taken away, the field no longer holds it, so tapping it again
                    // fires this listener and reopens the list.
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ExternalLogbookAddActivity.this);
                    // Single-choice list; picking item which sets the text, and that also runs the
                    // NSW watcher above.
                    builder.setItems(
                            stateOptions.toArray(new String[stateOptions.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    editSupervisorState.setText(stateOptions.get(which));
                                    // After a pick, focus moves on to the licence number and the
                                    // keyboard is asked to show so typing can continue.
                                    editSupervisorLicenseNo.requestFocus();
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                }
                            });
                    builder.show();
                }
            }
        });

        editRoadCondition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    // Flags are rebuilt from selectedRoadConditions each time the dialog opens, so
                    // ticks changed and then left without OK are not kept.
                    final boolean[] checkedItems = new boolean[roadConditionOptions.size()];

                    for (int i = 0; i < roadConditionOptions.size(); i++) {
                        String option = roadConditionOptions.get(i);

                        checkedItems[i] = selectedRoadConditions.indexOf(option) > -1;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ExternalLogbookAddActivity.this);
                    builder.setTitle("Road Condition");
                    builder.setMultiChoiceItems(
                            roadConditionOptions.toArray(new String[roadConditionOptions.size()]),
                            checkedItems,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                // Only the local flags change while the dialog is open; the
                                // selection field is untouched until OK.
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    checkedItems[which] = isChecked;
                                }
                            });

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // user clicked OK
                            selectedRoadConditions = new ArrayList<String>();

                            // The new list follows option order, not click order: ticking Quiet
                            // Street and then Sealed gives "Sealed, Quiet Street".
                            for (int i = 0; i < checkedItems.length; i++) {
                                if (checkedItems[i]) {
                                    selectedRoadConditions.add(roadConditionOptions.get(i));
                                }
                            }
                            editRoadCondition.setText(TextUtils.join(", ", selectedRoadConditions));

                        }
                    });

                    builder.show();
                }
            }
        });

        // Weather chooser, with the same flow as the road one; it writes selectedWeatherConditions
        // and this field.
        editWeatherCondition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    final boolean[] checkedItems = new boolean[weatherConditionOptions.size()];

                    for (int i = 0; i < weatherConditionOptions.size(); i++) {
                        String option = weatherConditionOptions.get(i);

                        checkedItems[i] = selectedWeatherConditions.indexOf(option) > -1;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ExternalLogbookAddActivity.this);
                    builder.setTitle("Weather Condition");
                    builder.setMultiChoiceItems(
                            weatherConditionOptions.toArray(new String[weatherConditionOptions.size()]),
                            checkedItems,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    checkedItems[which] = isChecked;
                                }
                            });

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // user clicked OK
                            selectedWeatherConditions = new ArrayList<String>();

                            // Ticks on Fog and then Fine give "Fine, Fog", in option order.
                            for (int i = 0; i < checkedItems.length; i++) {
                                if (checkedItems[i]) {
                                    selectedWeatherConditions.add(weatherConditionOptions.get(i));
                                }
                            }
                            editWeatherCondition.setText(TextUtils.join(", ", selectedWeatherConditions));

                        }
                    });

                    builder.show();
                }
            }
        });


        // Traffic chooser, with the same flow as the road one; it writes selectedTrafficConditions
        // and this field.
        editTrafficCondition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    final boolean[] checkedItems = new boolean[trafficConditionOptions.size()];

                    for (int i = 0; i < trafficConditionOptions.size(); i++) {
                        String option = trafficConditionOptions.get(i);

                        checkedItems[i] = selectedTrafficConditions.indexOf(option) > -1;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ExternalLogbookAddActivity.this);
                    builder.setTitle("Traffic Condition");
                    builder.setMultiChoiceItems(
                            trafficConditionOptions.toArray(new String[trafficConditionOptions.size()]),
                            checkedItems,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    checkedItems[which] = isChecked;
                                }
                            });

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // user clicked OK

                            selectedTrafficConditions = new ArrayList<>();

                            // Ticking Heavy and then Light gives "Light, Heavy"; ticking none
                            // gives an empty list, an empty field and [] on submit.
                            for (int i = 0; i < checkedItems.length; i++) {
                                if (checkedItems[i]) {
                                    selectedTrafficConditions.add(trafficConditionOptions.get(i));
                                }
                            }
                            editTrafficCondition.setText(TextUtils.join(", ", selectedTrafficConditions));

                        }
                    });

                    builder.show();
                }
            }
        });

        // The pickers open on today until formLoad or the supervisor chooser moves them to a
        // loaded date.
        Calendar newCalendar = Calendar.getInstance();
        editSupervisorLicenseExpiryDateDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only the date is set, so the Calendar keeps the current time of day; the
                // yyyy-MM-dd format then drops that time.
                newDate.set(year, monthOfYear, dayOfMonth);
                editSupervisorLicenseExpiryDate.setText(dateFormatter.format(newDate.getTime()));
                licenceExpiryDate = serverDateFormatter.format(newDate.getTime());

                editSupervisorLicenseExpiryDate.clearFocus();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Opens the expiry picker on focus, after the same focus move and keyboard hide as the
        // choosers.
        editSupervisorLicenseExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    editSupervisorLicenseExpiryDateDatePickerDialog.show();
                }
            }
        });

        Calendar newCalendar2 = Calendar.getInstance();
        editDateDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                editDate.setText(dateFormatter.format(newDate.getTime()));
                // The session date is sent as a full timestamp at the current time of day, in the
                // serverDateTimeFormatter pattern with the local zone offset.
                sessionDate = serverDateTimeFormatter.format(newDate.getTime());

                editDate.clearFocus();
            }
        }, newCalendar2.get(Calendar.YEAR), newCalendar2.get(Calendar.MONTH), newCalendar2.get(Calendar.DAY_OF_MONTH));

        // Opens the session date picker on focus, the same way as the expiry field.
        editDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    editDateDatePickerDialog.show();
                }
            }
        });

        Calendar newCalendar3 = Calendar.getInstance();
        // The false argument gives a 12-hour picker, while the field shows 24-hour HH:mm text.
        editStartTimeTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are set on a fresh Calendar, so the sent timestamp takes
                // today's date and the current seconds. Picking hour 9 and minute 5 shows 09:05.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                editStartTime.setText(timeFormatter.format(newDate.getTime()));

                startTime = serverDateTimeFormatter.format(newDate.getTime());

                editStartTime.clearFocus();
            }
        }, newCalendar3.get(Calendar.HOUR_OF_DAY), newCalendar3.get(Calendar.MINUTE), false);

        editStartTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    editStartTimeTimePickerDialog.show();
                }
            }
        });

        Calendar newCalendar4 = Calendar.getInstance();
        // Mirrors the start picker, writing endTime and the end field.
        editEndTimeTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                editEndTime.setText(timeFormatter.format(newDate.getTime()));

                endTime = serverDateTimeFormatter.format(newDate.getTime());

                editEndTime.clearFocus();
            }
        }, newCalendar4.get(Calendar.HOUR_OF_DAY), newCalendar4.get(Calendar.MINUTE), false);

        editEndTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    editEndTimeTimePickerDialog.show();
                }
            }
        });

        switchIsInstructor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            }
        });
    }


    /**
     * Lists saved cars as "registration (name)" and copies only the chosen car's registration into
     * the vehicle field.
     */
    @OnClick(R.id.button_car_populate)
    public void buttonCarPopulateTapped(Button button) {
        if (cars != null && cars.size() > 0) {

            List<String> carsWording = new ArrayList<>();
            for (int i = 0; i < cars.size(); i++) {
                Car car = cars.get(i);
                String wording = car.registrationNo + " (" + car.name + ")";
                carsWording.add(wording);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Always true here: the loop adds one label per car and cars is not empty.
            if (carsWording.size() > 0) {
                builder.setTitle("Choose from existing vehicles");
                builder.setItems(carsWording.toArray(new String[carsWording.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The 'which' argument contains the index position
                        // of the selected item

                        Car car = cars.get(which);

                        if (car != null) {
                            editVehicleRegistration.setText(car.registrationNo);
                        }

                    }
                });
            }
            builder.show();
        }
    }

    /**
     * Ids of the chosen learning goals. Starts empty, is replaced by formLoad and by the goals
     * screen's result, and is sent as JSON on submit.
     */
    private ArrayList<String> selectedLearningGoals = new ArrayList<>();

    /**
     * Opens the goals screen with the current ids under learning_goals and request code 1, which
     * onActivityResult matches to read the edited list back.
     */
    @OnClick(R.id.button_learning_goals)
    public void buttonLearningGoalsTapped(Button button) {
        Intent intent = new Intent(this, ExternalLogbookLearningGoalsActivity.class);
        intent.putStringArrayListExtra("learning_goals", selectedLearningGoals);
        startActivityForResult(intent, 1);
    }

    /**
     * Public and static, so it outlives this instance and other classes can set it. onCreate
     * clears it, and submit turns it into the PNG file part when it is not null.
     */
    public static Bitmap supervisorSignature = null;

    /**
     * Starts the signature screen with type manual_entries_supervisor and no result request;
     * submit reads the bitmap from supervisorSignature instead.
     */
    @OnClick(R.id.button_supervisor_signature)
    public void buttonSupervisorSignatureTapped(Button button) {
        Intent intent = new Intent(ExternalLogbookAddActivity.this, SignatureActivity.class);
        intent.putExtra("signature_type", "manual_entries_supervisor");
        startActivity(intent);
    }

    /**
     * Handles only request code 1 with RESULT_OK; a cancelled goals screen keeps the previous
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                selectedLearningGoals = data.getStringArrayListExtra("learning_goals");
            }
        }
    }

    /**
     * Lists saved supervisors as first and last name joined by two spaces. It copies the chosen
     * one's last name, state, licence number, expiry and instructor flag into the form; the card
     * stock number is not set.
     */
    @OnClick(R.id.button_supervisor_populate)
    public void buttonSupervisorPopulateTapped(Button button) {
        if (supervisors != null && supervisors.size() > 0) {

            List<String> supervisorsWording = new ArrayList<>();
            for (int i = 0; i < supervisors.size(); i++) {
                LearnerSupervisor supervisor = supervisors.get(i);
                String wording = supervisor.supervisor.firstName + "  " + supervisor.supervisor.lastName;
                supervisorsWording.add(wording);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if (supervisorsWording.size() > 0) {
                builder.setTitle("Choose from existing supervisors/instructors");
                builder.setItems(supervisorsWording.toArray(new String[supervisorsWording.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The 'which' argument contains the index position
                        // of the selected item

                        LearnerSupervisor supervisor = supervisors.get(which);

                        if (supervisor != null) {
                            editSupervisorLastName.setText(supervisor.supervisor.lastName);
                            editSupervisorState.setText(supervisor.supervisor.state);
                            editSupervisorState.setText(supervisor.supervisor.state);
                            editSupervisorLicenseNo.setText(supervisor.supervisor.licenseNo);
                            // The raw yyyy-MM-dd value is kept for submission even if the parse
                            // below fails, in which case the displayed expiry date and the picker
                            // are not updated. A supervisor with no expiry date gives "", which is
                            // left out of the submit.
                            licenceExpiryDate = supervisor.supervisor.licenseExpiryDate != null ? supervisor.supervisor.licenseExpiryDate : "";
                            // Set after the state, whose text change has already shown or hidden
                            // the instructor row.
                            switchIsInstructor.setChecked(supervisor.supervisor.isSupervisorInstructor);


                            try {
                                Calendar calendar = Calendar.getInstance();

                                calendar.setTime(serverDateFormatter.parse(licenceExpiryDate));
                                editSupervisorLicenseExpiryDate.setText(dateFormatter.format(calendar.getTime()));
                                editSupervisorLicenseExpiryDateDatePickerDialog.updateDate(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));

                                editSupervisorLicenseExpiryDateDatePickerDialog.setTitle("");

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            builder.show();
        }
    }

    /**
     * Collects the form into a map of text parts keyed by server field names, adding a key only
     * when its value is not empty, and posts it with the optional signature part. The reply is
     * read as JSON: a message field shows a dialog, and success true closes the screen.
     */
    @OnClick(R.id.button_submit)
    public void buttonSubmitTapped(Button button) {

        // get form data
        String supervisorLastName = editSupervisorLastName.getText().toString();
        String supervisorState = editSupervisorState.getText().toString();
        String editSupervisorLicenseNoStr = editSupervisorLicenseNo.getText().toString();
        String supervisorLicenceCardStockNo = editSupervisorLicenceCardStockNo.getText().toString();
        // Dates and times come from the fields that the pickers and loads fill, not from the
        // visible text, so they are already in server format.
        String supervisorLicenseExpiryDate = licenceExpiryDate;
        String vehicleRegistrationNo = editVehicleRegistration.getText().toString();
        String odometerStart = editOdometerStart.getText().toString();
        String odometerEnd = editOdometerEnd.getText().toString();
        String placeFrom = editStartPlace.getText().toString();
        String placeTo = editEndPlace.getText().toString();
        // Gson gives "[]" for an empty list, never an empty string, so the three condition keys
        // are always sent.
        String roadConditions = new Gson().toJson(selectedRoadConditions);
        String weatherConditions = new Gson().toJson(selectedWeatherConditions);
        String trafficConditions = new Gson().toJson(selectedTrafficConditions);
        String date = sessionDate;
        String startTimeStr = startTime;
        String endTimeStr = endTime;
        String secondsFromGMTStr = Integer.toString(AppHelper.secondsFromGMT());
        String timeZoneIdentifier = AppHelper.timeZoneIdentifier();
        String isSupervisorInstructor = Boolean.toString(switchIsInstructor.isChecked());
        String learningGoals = new Gson().toJson(selectedLearningGoals);

        // form data in multi part
        HashMap<String, RequestBody> partMap = new HashMap<>();

        // Blank text fields are left out entirely rather than sent as empty strings.
        if (!supervisorLastName.isEmpty()) {
            partMap.put("supervisor_last_name", createPartFromString(supervisorLastName));
        }

        if (!supervisorState.isEmpty()) {
            partMap.put("supervisor_state", createPartFromString(supervisorState));
        }

        if (!editSupervisorLicenseNoStr.isEmpty()) {
            partMap.put("supervisor_license_no", createPartFromString(editSupervisorLicenseNoStr));
        }

        if (!supervisorLicenceCardStockNo.isEmpty()) {
            partMap.put("supervisor_licence_card_stock_no", createPartFromString(supervisorLicenceCardStockNo));
        }

        // Present only when a picker, a loaded entry or a chosen supervisor has set it.
        if (!supervisorLicenseExpiryDate.isEmpty()) {
            partMap.put("supervisor_license_expiry_date", createPartFromString(supervisorLicenseExpiryDate));
        }

        if (!vehicleRegistrationNo.isEmpty()) {
            partMap.put("vehicle_registration_no", createPartFromString(vehicleRegistrationNo));
        }

        if (!odometerStart.isEmpty()) {
            partMap.put("odometer_start", createPartFromString(odometerStart));
        }

        if (!odometerEnd.isEmpty()) {
            partMap.put("odometer_end", createPartFromString(odometerEnd));
        }

        if (!placeFrom.isEmpty()) {
            partMap.put("place_from", createPartFromString(placeFrom));
        }

        if (!placeTo.isEmpty()) {
            partMap.put("place_to", createPartFromString(placeTo));
        }

        if (!roadConditions.isEmpty()) {
            partMap.put("road_conditions", createPartFromString(roadConditions));
        }

        if (!weatherConditions.isEmpty()) {
            partMap.put("weather_conditions", createPartFromString(weatherConditions));
        }

        if (!trafficConditions.isEmpty()) {
            partMap.put("traffic_conditions", createPartFromString(trafficConditions));
        }

        // For a new entry this stays out until the date picker is used.
        if (!date.isEmpty()) {
            partMap.put("date", createPartFromString(date));
        }

        if (!startTimeStr.isEmpty()) {
            partMap.put("started_time", createPartFromString(startTimeStr));
        }

        if (!endTimeStr.isEmpty()) {
            partMap.put("ended_time", createPartFromString(endTimeStr));
        }

        // Integer.toString never returns an empty string, so this key is always sent.
        if (!secondsFromGMTStr.isEmpty()) {
            partMap.put("tz_local_seconds_from_gmt", createPartFromString(secondsFromGMTStr));
        }

        if (!timeZoneIdentifier.isEmpty()) {
            partMap.put("tz_local_identifier", createPartFromString(timeZoneIdentifier));
        }

        // Always "true" or "false", so this key is always sent.
        if (!isSupervisorInstructor.isEmpty()) {
            partMap.put("is_supervisor_instructor", createPartFromString(isSupervisorInstructor));
        }

        if (!learningGoals.isEmpty()) {
            partMap.put("learning_goals", createPartFromString(learningGoals));
        }

        // Present only when editing an existing entry.
        if (externalSessionId != null) {
            partMap.put("external_session_id", createPartFromString(externalSessionId));
        }

        // The cache directory holds the temporary PNG.
        File outputDir = getCacheDir();
        File outputFile;

        try {
            // The bitmap is written to a cache file so it can be sent as a PNG file part. Every
            // submit writes over the same file, so no copies pile up in the cache.
            // signaturePart is a field, so once built it is sent with every later submit from this
            // screen.
            if (supervisorSignature != null) {
                outputFile = new File(outputDir, "manual_entries_supervisor_signature.png");

                OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                supervisorSignature.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();

                // The part is named file1 with the filename image1.png, whatever the cache file is
                // called.
                signaturePart = MultipartBody.Part.createFormData("file1", "image1.png", RequestBody.create(MediaType.parse("image/png"), outputFile));
            }
        } catch (IOException e) {
            // A write failure is only logged; the request still goes out with whatever
            // signaturePart already held.
            e.printStackTrace();
        }

        showProgressDialog();

        AppService apiService = L2pApp.retrofit.create(AppService.class);

        Call<ResponseBody> call = apiService.learner_saveExternalLogbook(AppHelper.signInValue("id"),
                AppHelper.authHeader(),
                partMap,
                signaturePart);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                // A 2xx reply is checked for both keys independently, so one reply can both show a
                // message dialog and close the screen.
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        JSONObject jObject = new JSONObject(jsonStr);
                        if (jObject.has("message")) {
                            String message = jObject.getString("message");

                            AlertDialog.Builder builder = new AlertDialog.Builder(ExternalLogbookAddActivity.this);
                            builder.setTitle("Please try again");
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                }
                            });
                            builder.show();
                        }

                        if (jObject.has("success")) {
                            if (jObject.getBoolean("success")) {
                                finish();
                            }
                        }

                    } catch (JSONException e) {
                        // do nothing
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {
                    // A non-2xx error body is read the same way, but only its message is used, and
                    // the screen stays open.
                    try {

                        String jsonStr = response.errorBody().string();
                        JSONObject jObject = new JSONObject(jsonStr);
                        if (jObject.has("message")) {
                            String message = jObject.getString("message");

                            AlertDialog.Builder builder = new AlertDialog.Builder(ExternalLogbookAddActivity.this);
                            builder.setTitle("Please try again");
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // User clicked OK button
                                    dialog.dismiss();

                                }
                            });
                            builder.show();
                        }

                    } catch (IOException | JSONException e) {
                        // do nothing
                    }
                }

                // Reached after either branch, since the checked exceptions above are caught.
                hideProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only hides the progress dialog and shows no message.
                hideProgressDialog();
            }
        });

    }

    /**
     * The order matters: the static signature is cleared, the formatters are built and the pickers
     * wired, and only then is the id read and formLoad started, since the load reply uses all of
     * these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_logbook_add);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Manual Entry");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The field is static, so this drops a bitmap kept from an earlier instance of this
        // screen.
        supervisorSignature = null;

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
        // Pattern Z writes the zone as a signed four-digit offset, such as +1000 for ten hours
        // ahead of GMT.
        serverDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        formRelatedConfig();

        // get extras id
        externalSessionId = getIntent().getStringExtra("externalSessionId");

        formLoad();
    }

    /**
     * The toolbar up arrow closes the screen without saving; every item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
