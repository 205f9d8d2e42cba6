/*
 * A sign-up and profile-edit form for learners and for every other user type. onCreate reads the
 * "isEditing" and "userTypeString" extras, shows the matching section, builds the date formatters,
 * wires the listeners and pickers through formRelatedConfig, and in edit mode calls formLoad to
 * fill the form from the server. Date fields are never typed: each picker writes dd-MM-yyyy text
 * into its field and keeps a yyyy-MM-dd copy in a String field, and that copy is what gets sent.
 * The register button turns the fields into a map of multipart text parts and sends it as an
 * update or a sign-up, then shows the server's message. The licence card stock number field and
 * its help button are kept visible only when the state is NSW and the temporary licence switch is
 * off.
 */
package co.l2p.app2.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.User;
import co.l2p.app2.model.UserDTO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SignUpFormActivity extends BaseActivity {
    private static final String TAG = "SignUpFormActivity";

    @BindView(R.id.button_register) Button buttonRegister;
    @BindView(R.id.edit_first_name) AppCompatEditText editFirstName;
    @BindView(R.id.edit_last_name) AppCompatEditText editLastName;
    @BindView(R.id.edit_date_of_birth) AppCompatEditText editDateOfBirth;
    @BindView(R.id.edit_gsm) AppCompatEditText editGsm;
    @BindView(R.id.edit_email) AppCompatEditText editEmail;
    @BindView(R.id.edit_password) AppCompatEditText editPassword;
    @BindView(R.id.edit_password_confirm) AppCompatEditText editPasswordConfirm;
    @BindView(R.id.edit_state) AppCompatEditText editState;
    @BindView(R.id.edit_license_card_stock_no) AppCompatEditText editLicenseCardStockNo;
    @BindView(R.id.edit_licence_grace_period_issue_date) AppCompatEditText editLicenceGracePeriodIssueDate;
    @BindView(R.id.switch_is_temporary_licence) Switch switchIsTemporaryLicence;
    @BindView(R.id.switch_is_tnc_accepted) Switch switchIsTncAccepted;
    @BindView(R.id.text_input_layout_password) TextInputLayout textInputLayoutPassword;
    @BindView(R.id.text_input_layout_password_confirm) TextInputLayout textInputLayoutPasswordConfirm;
    @BindView(R.id.layout_form) LinearLayout layoutForm;
    @BindView(R.id.layout_only_learner) LinearLayout layoutOnlyLearner;
    @BindView(R.id.layout_only_supervisor) LinearLayout layoutOnlySupervisor;
    @BindView(R.id.layout_tnc) LinearLayout layoutTnc;
    @BindView(R.id.edit_layout_licence_card_stock_no) TextInputLayout editLayoutLicenceCardStockNo;
    @BindView(R.id.edit_layout_licence_grace_period_issue_date) TextInputLayout editLayoutLicenceGracePeriodIssueDate;
    @BindView(R.id.button_card_stock_no) AppCompatButton buttonCardStockNo;

    @BindView(R.id.edit_permit_no) AppCompatEditText editPermitNo;
    @BindView(R.id.edit_permit_expiry_date) AppCompatEditText editPermitExpiryDate;
    @BindView(R.id.edit_license_no) AppCompatEditText editLicenseNo;
    @BindView(R.id.edit_license_expiry_date) AppCompatEditText editLicenseExpiryDate;
    @BindView(R.id.edit_license_class) AppCompatEditText editLicenseClass;

    /**
     * Set once in onCreate from the "isEditing" extra; it chooses update over sign-up, hides the
     * password and terms fields, and triggers formLoad.
     */
    Boolean editing = false;
    String placeholder = "";
    /**
     * The date Strings below hold server-format yyyy-MM-dd text, set by a picker or by formLoad.
     * They stay empty until then, and an empty string is what gets sent.
     */
    String licenceGracePeriodIssueDate = "";
    /**
     * Holds the full date of birth from the loaded profile; buttonRegisterTapped sends it instead
     * of the bare year while the field still shows that year.
     */
    String savedDateOfBirth = "";
    String permitExpiryDate = "";
    String licenseExpiryDate = "";
    /**
     * Compared with "learner" everywhere; any other value takes the licence-holder branch. The
     * extra must be present, since each use calls equals on it.
     */
    String userType;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat serverDateFormatter;
    private SimpleDateFormat yearFormatter;
    private SimpleDateFormat serverDateTimeFormatter;
    /**
     * The three picker dialogs are created in formRelatedConfig and stay null until it runs.
     */
    private DatePickerDialog editLicenceGracePeriodIssueDateDatePickerDialog;
    private DatePickerDialog editPermitExpiryDateDatePickerDialog;
    private DatePickerDialog editLicenseExpiryDateDatePickerDialog;
    /**
     * The list order is the order shown in the state dialog, so the dialog's "which" index maps
     * straight back into this list.
     */
    List<String> stateOptions = new ArrayList<>(Arrays.asList("ACT","NSW","NT","QLD","SA","TAS","VIC","WA"));
    List<String> licenseClassOptions = new ArrayList<>(Arrays.asList("C", "R", "RE", "LR", "MR", "HR", "HC", "MC"));

    /**
     * Wraps a plain string as a request body with the multipart/form-data media type; every value
     * in the register map is built this way.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Fetches the signed-in user by the stored id with the auth header and copies the profile into
     * the fields. A failed call, an unsuccessful status or a null body leaves the form as it is,
     * and the progress dialog is hidden in both callbacks.
     */
    private void formLoad() {
        showProgressDialog();
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<UserDTO> call = service.readUser(AppHelper.signInValue("id"),AppHelper.authHeader());

        call.enqueue(new retrofit2.Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                if (response.isSuccessful()) {
                    UserDTO body = response.body();
                    if (body != null && body.user != null) {
                        User user = body.user;
                        editFirstName.setText(user.firstName);
                        editLastName.setText(user.lastName);
                        editEmail.setText(user.email);
                        editGsm.setText(user.gsm);
                        editState.setText(user.state);
                        editLicenseCardStockNo.setText(user.licenceCardStockNo);
                        // Learners get the permit number, everyone else the licence class and
                        // number, matching the section onCreate made visible.
                        if (userType.equals("learner")) {
                            editPermitNo.setText(user.permitNo);
                        } else {
                            editLicenseClass.setText(user.licenseClass);
                            editLicenseNo.setText(user.licenseNo);
                        }
                        // setChecked only raises the switch listener when the value changes;
                        // because the state text was set just above, that listener sees the loaded
                        // state when it picks between the grace date and the stock number field.
                        switchIsTemporaryLicence.setChecked(user.isLicenceInGracePeriod);

                        // The raw server strings are kept even if parsing fails below, so an
                        // unedited date goes back on update exactly as received.
                        if (user.licenceGracePeriodIssueDate != null) {
                            licenceGracePeriodIssueDate = user.licenceGracePeriodIssueDate;
                        }
                        if (user.permitExpiryDate != null) {
                            permitExpiryDate = user.permitExpiryDate;
                        }
                        if (user.licenseExpiryDate != null) {
                            licenseExpiryDate = user.licenseExpiryDate;
                        }
                        if (user.dateOfBirth != null) {
                            savedDateOfBirth = user.dateOfBirth;
                        }

                        try {
                            // One Calendar is reused for each date; every branch sets its time
                            // before reading it.
                            Calendar c = Calendar.getInstance();
                            if (user.dateOfBirth != null) {
                                c.setTime(serverDateFormatter.parse(user.dateOfBirth));
                                editDateOfBirth.setText(yearFormatter.format(c.getTime()));
                            }

                            if (user.licenceGracePeriodIssueDate != null) {
                                c.setTime(serverDateFormatter.parse(user.licenceGracePeriodIssueDate));
                                editLicenceGracePeriodIssueDate.setText(dateFormatter.format(c.getTime()));
                                // Moves the picker to the loaded date so it opens there.
                                // Calendar.MONTH and the picker's month are both zero-based, so no
                                // adjustment is needed.
                                editLicenceGracePeriodIssueDateDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                editLicenceGracePeriodIssueDateDatePickerDialog.setTitle("");
                            }

                            // A null date of birth or expiry date leaves its field empty.
                            if (userType.equals("learner") && user.permitExpiryDate != null) {
                                c.setTime(serverDateFormatter.parse(user.permitExpiryDate));
                                editPermitExpiryDate.setText(dateFormatter.format(c.getTime()));
                                editPermitExpiryDateDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                editPermitExpiryDateDatePickerDialog.setTitle("");
                            } else if (!userType.equals("learner") && user.licenseExpiryDate != null) {
                                c.setTime(serverDateFormatter.parse(user.licenseExpiryDate));
                                editLicenseExpiryDate.setText(dateFormatter.format(c.getTime()));
                                editLicenseExpiryDateDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                editLicenseExpiryDateDatePickerDialog.setTitle("");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached for every HTTP response, successful or not, so the progress dialog never
                // stays up after a reply.
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Installs the listeners and creates the date pickers. It has to run before formLoad, whose
     * callback calls updateDate on these dialogs.
     */
    private void formRelatedConfig() {
        switchIsTemporaryLicence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the grace period date and hides the stock number field whatever
                // the state. Unchecked hides the date, and the stock number then depends on the
                // state.
                if (isChecked) {
                    editLayoutLicenceGracePeriodIssueDate.setVisibility(View.VISIBLE);
                    editLayoutLicenceCardStockNo.setVisibility(View.GONE);
                    buttonCardStockNo.setVisibility(View.GONE);
                } else {
                    editLayoutLicenceGracePeriodIssueDate.setVisibility(View.GONE);
                    if (editState.getText().toString().equals("NSW")) {
                        editLayoutLicenceCardStockNo.setVisibility(View.VISIBLE);
                        buttonCardStockNo.setVisibility(View.VISIBLE);
                    } else {
                        editLayoutLicenceCardStockNo.setVisibility(View.GONE);
                        buttonCardStockNo.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Applies the same rule when the state text changes: the stock number field shows only for
        // NSW with the switch off, and is hidden in the other three cases.
        editState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison is exact and case-sensitive. The text comes from the state picker
                // list or from the loaded profile's state.
                if (!s.toString().equals("NSW")) {
                    editLayoutLicenceCardStockNo.setVisibility(View.GONE);
                    buttonCardStockNo.setVisibility(View.GONE);
                } else {
                    if (switchIsTemporaryLicence.isChecked()) {
                        editLayoutLicenceCardStockNo.setVisibility(View.GONE);
                        buttonCardStockNo.setVisibility(View.GONE);
                    } else {
                        editLayoutLicenceCardStockNo.setVisibility(View.VISIBLE);
                        buttonCardStockNo.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The state field works as a picker. On focus it passes focus to layoutForm and hides the
        // keyboard so the field is not typed into, then lists stateOptions.
        editState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), /* flags */0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpFormActivity.this);
                    builder.setItems(stateOptions.toArray(new String[stateOptions.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedStateShort = stateOptions.get(which);
                            // Setting the text raises the TextWatcher above, which updates the
                            // stock number visibility for the chosen state.
                            editState.setText(selectedStateShort);
                            editLicenseCardStockNo.requestFocus();
                            // Overrides the always-hidden mode set in onCreate so the keyboard
                            // comes up for the next field.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    });
                    builder.show();
                }
            }
        });

        // The same picker pattern for the licence class; a choice moves on to the licence number
        // field.
        editLicenseClass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), /* flags */0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpFormActivity.this);
                    builder.setItems(licenseClassOptions.toArray(new String[licenseClassOptions.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editLicenseClass.setText(licenseClassOptions.get(which));
                            editLicenseNo.requestFocus();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    });
                    builder.show();
                }
            }
        });

        // Each picker starts at today's date; formLoad may later move it to a loaded date.
        Calendar newCalendar = Calendar.getInstance();
        editLicenceGracePeriodIssueDateDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // getInstance keeps the current time of day, and only the date parts are
                // formatted. monthOfYear is zero-based, so index 2 becomes "03" in both formats.
                newDate.set(year, monthOfYear, dayOfMonth);
                editLicenceGracePeriodIssueDate.setText(dateFormatter.format(newDate.getTime()));
                // The display text and the server copy come from the same instant, so they always
                // name the same day.
                licenceGracePeriodIssueDate = serverDateFormatter.format(newDate.getTime());
                editLicenceGracePeriodIssueDate.clearFocus();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Focus opens the picker rather than the keyboard, again by moving focus to layoutForm
        // first.
        editLicenceGracePeriodIssueDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), /* flags */0);
                    editLicenceGracePeriodIssueDateDatePickerDialog.show();
                }
            }
        });

        Calendar newCalendar2 = Calendar.getInstance();
        // Permit expiry picker, used only in the learner section; it follows the same display and
        // server-copy pattern.
        editPermitExpiryDateDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                editPermitExpiryDate.setText(dateFormatter.format(newDate.getTime()));
                permitExpiryDate = serverDateFormatter.format(newDate.getTime());
                editPermitExpiryDate.clearFocus();
            }
        }, newCalendar2.get(Calendar.YEAR), newCalendar2.get(Calendar.MONTH), newCalendar2.get(Calendar.DAY_OF_MONTH));
        editPermitExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), /* flags */0);
                    editPermitExpiryDateDatePickerDialog.show();
                }
            }
        });

        Calendar newCalendar3 = Calendar.getInstance();
        // Licence expiry picker for the non-learner section, using the same pattern.
        editLicenseExpiryDateDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                editLicenseExpiryDate.setText(dateFormatter.format(newDate.getTime()));
                licenseExpiryDate = serverDateFormatter.format(newDate.getTime());
                editLicenseExpiryDate.clearFocus();
            }
        }, newCalendar3.get(Calendar.YEAR), newCalendar3.get(Calendar.MONTH), newCalendar3.get(Calendar.DAY_OF_MONTH));
        editLicenseExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutForm.requestFocus();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), /* flags */0);
                    editLicenseExpiryDateDatePickerDialog.show();
                }
            }
        });
    }

    /**
     * Shows a help dialog with the card image layout. The OK handler is empty because an
     * AlertDialog button dismisses the dialog by itself.
     */
    @OnClick(R.id.button_card_stock_no)
    public void buttonCardStockNoTapped(Button button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null root because the dialog supplies the parent through setView.
        final View view = inflater.inflate(R.layout.view_image_card_sctock_no, null);
        builder.setMessage("Your licence card stock number is on the upper left corner of the back of your card");
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sends every field as a text part keyed by its server field name. Nothing is checked on the
     * device; the server's message is shown in a dialog either way.
     */
    @OnClick(R.id.button_register)
    public void buttonRegisterTapped(Button button) {
        RequestBody first_name = createPartFromString(editFirstName.getText().toString());
        RequestBody last_name = createPartFromString(editLastName.getText().toString());
        RequestBody email = createPartFromString(editEmail.getText().toString());
        RequestBody password = createPartFromString(editPassword.getText().toString());
        RequestBody confirmPassword = createPartFromString(editPasswordConfirm.getText().toString());
        RequestBody gsm = createPartFromString(editGsm.getText().toString());
        // The date of birth is sent as the field's visible text, the four-digit year, for example
        // "1999". In edit mode, while the field still shows the year of the saved date, the saved
        // yyyy-MM-dd date is sent instead, so an update keeps the full date.
        String dateOfBirthText = editDateOfBirth.getText().toString();
        RequestBody dateOfBirth = createPartFromString(savedDateOfBirth.startsWith(dateOfBirthText + "-") ? savedDateOfBirth : dateOfBirthText);
        RequestBody state = createPartFromString(editState.getText().toString());
        RequestBody licence_card_stock_no = createPartFromString(editLicenseCardStockNo.getText().toString());
        // Dates are sent from the stored server-format strings, not from the field text, so the
        // dd-MM-yyyy display format never reaches the server.
        RequestBody licence_grace_period_issue_date = createPartFromString(licenceGracePeriodIssueDate);
        // Switch states are sent as the text "true" or "false".
        String isTemporaryString = Boolean.toString(switchIsTemporaryLicence.isChecked());
        RequestBody is_temporary_licence = createPartFromString(isTemporaryString);
        String isTncAcceptedString = Boolean.toString(switchIsTncAccepted.isChecked());
        RequestBody is_tnc_accepted = createPartFromString(isTncAcceptedString);

        // Keys are the server's form field names. Hidden fields are still read, so in edit mode
        // the password parts are sent as whatever the hidden fields hold, normally empty.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("first_name", first_name);
        map.put("last_name", last_name);
        map.put("email", email);
        map.put("password", password);
        map.put("confirm_password", confirmPassword);
        map.put("gsm", gsm);
        map.put("date_of_birth", dateOfBirth);
        map.put("state", state);
        map.put("licence_card_stock_no", licence_card_stock_no);
        map.put("licence_grace_period_issue_date", licence_grace_period_issue_date);
        map.put("is_temporary_licence", is_temporary_licence);
        map.put("is_tnc_accepted", is_tnc_accepted);

        // Only the fields of the visible section are added: permit fields for learners, licence
        // class, number and expiry for everyone else.
        if (userType.equals("learner")) {
            RequestBody permit_no = createPartFromString(editPermitNo.getText().toString());
            RequestBody permit_expiry_date= createPartFromString(permitExpiryDate);
            map.put("permit_no", permit_no);
            map.put("permit_expiry_date", permit_expiry_date);
        } else {
            RequestBody license_class  = createPartFromString(editLicenseClass.getText().toString());
            RequestBody license_no  = createPartFromString(editLicenseNo.getText().toString());
            RequestBody license_expiry_date  = createPartFromString(licenseExpiryDate);
            map.put("license_class", license_class);
            map.put("license_no", license_no);
            map.put("license_expiry_date", license_expiry_date);
        }

        AppService service = L2pApp.retrofit.create(AppService.class);

        Call<ResponseBody> call;
        // Edit mode updates the signed-in user by id with the auth header; otherwise signUp
        // receives the user type with the same map.
        if (editing) {
            call = service.updateUser(AppHelper.signInValue("id"),AppHelper.authHeader(), map, null);
        } else {
            call = service.signUp(userType, map, null);
        }

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A success dialog needs both a "message" key and a true "success" key in a 2xx
                // body.
                if (response.isSuccessful()) {
                    String bodyResponse = null;
                    try {
                        bodyResponse = response.body().string();
                        JSONObject res = new JSONObject(bodyResponse);

                        if (res.has("message")) {
                            if (res.has("success") && res.getBoolean("success")) {
                                String message = res.getString("message");

                                AlertDialog.Builder builder = new AlertDialog.Builder(SignUpFormActivity.this);
                                builder.setMessage(message);
                                // After an update the dialog only closes and the form stays open;
                                // after a sign-up, OK also finishes the activity.
                                if (editing) {
                                    builder.setTitle("Profile Updated");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    builder.setTitle("Thank you");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                }
                                builder.show();
                            }
                        }
                    } catch (JSONException ee) {

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-2xx replies show the server's "message" as a retry prompt. A body that
                    // cannot be read or is not JSON shows a general one; JSON with no "message"
                    // shows nothing.
                    String errorResponse = null;
                    try {
                        // Unsuccessful responses carry their JSON in errorBody, not body.
                        errorResponse = response.errorBody().string();
                        JSONObject res = new JSONObject(errorResponse);

                        if (res.has("message")) {
                            String message = res.getString("message");

                            AlertDialog.Builder builder = new AlertDialog.Builder(SignUpFormActivity.this);
                            builder.setTitle("Please try again");
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } catch (IOException | JSONException e) {
                        showMessage("Please try again", "Your details could not be sent.");
                    }
                }
                // Hidden once any response has been handled; onFailure hides it too but shows no
                // message.
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
            }
        });

        // Called after enqueue, yet it still runs first, because Retrofit on Android delivers
        // callbacks on the main thread only after this method returns.
        showProgressDialog();
    }

    /**
     * Opens the terms screen and passes the user type on under the same "userTypeString" key.
     */
    @OnClick(R.id.button_tnc)
    public void buttonTncTapped(Button button) {
        Intent myIntent = new Intent(this, TncActivity.class);
        myIntent.putExtra("userTypeString", userType);
        startActivity(myIntent);
    }

    /**
     * Order matters here: views are bound before use, userType is read before the section choice,
     * and formatters and pickers exist before formLoad can fill them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_form);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A missing extra means a new sign-up.
        editing = intent.getBooleanExtra("isEditing", false);
        userType = intent.getStringExtra("userTypeString");

        String title = "Register";
        // Exactly one of the two type-specific sections is made visible, matching the fields
        // buttonRegisterTapped sends.
        if (userType.equals("learner")) {
            layoutOnlyLearner.setVisibility(View.VISIBLE);
        } else {
            layoutOnlySupervisor.setVisibility(View.VISIBLE);
        }

        if (editing) {
            title = "Profile";
            buttonRegister.setText("Update Profile");
        }

        // The action bar can be absent, depending on the theme.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // dateFormatter is the display format (dd-MM-yyyy). serverDateFormatter is the server
        // format (yyyy-MM-dd). yearFormatter shows only the year. Locale.US keeps digits and
        // separators fixed whatever the device locale is.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        yearFormatter = new SimpleDateFormat("yyyy", Locale.US);
        serverDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        formRelatedConfig();
        // The keyboard starts hidden; the picker dialogs later switch it to always visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (editing) {
            // Passwords and terms are only for new accounts, so edit mode hides them before
            // loading the profile.
            textInputLayoutPassword.setVisibility(View.GONE);
            textInputLayoutPasswordConfirm.setVisibility(View.GONE);
            layoutTnc.setVisibility(View.GONE);
            formLoad();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the form, and the item still goes on to the superclass handler.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
