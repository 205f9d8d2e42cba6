/*
 * Runs the learner's pre-ride check. On each resume it fetches preride info for the supervisor
 * named in the launching intent and starts a 5-second approval poll. The learner then picks a car
 * and enters an odometer reading, which validateForm checks against that car's last reading.
 * Tapping start shows a phone-use warning and then sends a start-session request; the session id
 * that comes back is what lets the poll begin asking for approval. Once the poll sees success,
 * startSessionApproved confirms the session and passes supervisor, car, odometer, session and a
 * start timestamp to DriveTrackActivity.
 */
package co.l2p.app2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.Car;
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionResultDTO;
import co.l2p.app2.model.PrerideInfoDTO;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the Retrofit callback for the preride-info request only; every other request uses its
 * own anonymous callback.
 */
public class DriveCheckActivity extends BaseActivity implements retrofit2.Callback<PrerideInfoDTO> {
    private static final String TAG = DriveCheckActivity.class.getSimpleName();

    @BindView(R.id.button_start_session)
    Button buttonStartSession;

    @BindView(R.id.text_car)
    TextView textCar;
    @BindView(R.id.text_odometer_info)
    TextView textOdometerInfo;

    @BindView(R.id.edit_odometer)
    EditText editOdometer;

    @BindView(R.id.image_check_car)
    ImageView imageCheckCar;
    @BindView(R.id.image_check_odometer)
    ImageView imageCheckOdometer;
    @BindView(R.id.image_profile)
    ImageView imageProfile;
    @BindView(R.id.image_profile2)
    ImageView imageProfile2;

    @BindView(R.id.layout_odometer)
    LinearLayout layoutOdometer;

    /**
     * Read from the "supervisorId" intent extra in onCreate and sent with every request; the
     * approval poll skips its request while this is null.
     */
    String supervisorId;
    /**
     * Set only when a car is picked from the car dialog; while it is null, validateForm leaves
     * carValid false.
     */
    String carId;
    /**
     * Null until the first successful preride response, then replaced by each later successful
     * one.
     */
    PrerideInfoDTO prerideInfo;
    /**
     * Filled by the start-session response and later replaced by the approved session; the poll
     * does nothing until this holds an id.
     */
    DrivingSession drivingSession;

    /**
     * Exists only while approvalPolling is true; approvalPolling stops a second timer from being
     * started on top of the first.
     */
    Timer approvalTimer;
    Boolean approvalPolling = false;
    /**
     * Lets only one confirm request go out at a time; it is cleared again when that request fails.
     */
    Boolean approvalRequested = false;

    private BroadcastReceiver mReceiver;

    /**
     * Both flags are written only by validateForm, and carValid is never set back to false once a
     * car has been chosen.
     */
    boolean odometerValid = false;
    boolean carValid = false;

    /**
     * Finishes after opening CarsActivity, so going back from that screen does not return here.
     */
    private void addCarIntent() {

        Intent intent = new Intent(DriveCheckActivity.this, CarsActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Any value other than "start" stops the poll. The first read runs at once (delay 0) and then
     * every 5000 ms on the Timer's own thread, not the UI thread. A new Timer is made on each
     * start because a cancelled java.util.Timer cannot take new tasks.
     */
    private void periodicallyReadSessionApproval(String switchValue) {
        if (switchValue.equals("start")) {
            if (!approvalPolling) {
                approvalPolling = true;
                approvalTimer = new Timer();
                approvalTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        DriveCheckActivity.this.readSessionApproval();
                    }
                }, 0, 5000);
            }

        } else {
            if (approvalPolling) {
                approvalPolling = false;
                approvalTimer.cancel();
            }
        }

    }


    /**
     * The result arrives in this activity's onResponse or onFailure, and both hide the progress
     * dialog shown here.
     */
    private void readPrerideInfo() {
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<PrerideInfoDTO> call =service.learner_readPrerideInfo(AppHelper.signInValue("id"), AppHelper.authHeader(), supervisorId);
        call.enqueue(this);
        showProgressDialog("Verifying driver licences");
    }

    /**
     * Called from the timer thread. Both guards make each tick a no-op until
     * startSessionForApproval has stored a session with an id and a supervisor is known.
     */
    private void readSessionApproval() {
        if (drivingSession == null || drivingSession.id == null) {
            return;
        }
        if (supervisorId == null) {
            return;
        }
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> call = service.learner_readSessionApproval(AppHelper.signInValue("id"), this.drivingSession.id, "start", AppHelper.authHeader(), supervisorId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                try {
                    // A null body throws NullPointerException here, and it is swallowed below
                    // along with malformed JSON; in each case the poll simply tries again on its
                    // next tick.
                    result = response.body().string();
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("success")) {

                        // Only a "success" key that is present and true moves on to the confirm
                        // step; a missing key or false leaves the poll running.
                        if (jsonObj.getBoolean("success") != false) {
                            DriveCheckActivity.this.startSessionApproved();
                        }
                    }

                } catch (JSONException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {

                }

            }

            // Network failures are ignored, and the next tick sends the request again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * OK continues to startSessionForApproval; CANCEL only closes the dialog, so no request is
     * sent.
     */
    private void startSession(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!");
        builder.setMessage("Learner licence holders are not permitted to use a mobile device at all while driving. This includes when waiting at traffic lights or stuck in traffic. You must be parked out of the line of traffic to use your phone in any way.  Please minimise the app and get your hand off your phone before you start driving.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                DriveCheckActivity.this.startSessionForApproval();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.show();

    }

    /**
     * Returns at once without a session id. Otherwise it stops the poll and the progress dialog
     * first, then sends the confirm request at most once while approvalRequested stays set.
     */
    private void startSessionApproved() {
        if (this.drivingSession == null || this.drivingSession.id == null) {
            return;
        }

        // A read that was already in flight can still land here after the poll stops; the
        // approvalRequested check below drops that second call.
        this.periodicallyReadSessionApproval("stop");

        hideProgressDialog();

        if (approvalRequested) {
            return;
        }
        // Set before the request is sent, so a duplicate call returns above even while this
        // request is still pending.
        approvalRequested = true;

        HashMap<String, Object> params = new HashMap<>();
        params.put("supervisor_id", supervisorId);

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<DrivingSessionResultDTO> call =service.learner_startSessionApproved(AppHelper.signInValue("id"), this.drivingSession.id,  AppHelper.authHeader(), params);
        call.enqueue(new retrofit2.Callback<DrivingSessionResultDTO>() {
            @Override
            public void onResponse(retrofit2.Call<DrivingSessionResultDTO> call, retrofit2.Response<DrivingSessionResultDTO> response) {
                if (response.isSuccessful()) {
                    DrivingSessionResultDTO result = response.body();
                    // The result is read without a null check, so a successful response with an
                    // empty body throws here. Navigation happens only when a driving_session comes
                    // back; otherwise the learner stays on this screen, with polling stopped.
                    if (result.driving_session != null) {

                        DriveCheckActivity.this.drivingSession = result.driving_session;

                        DriveCheckActivity.this.startSessionApprovedIntent();

                    }
                } else {
                    // Clearing the flag on an HTTP error lets a later call send the confirm
                    // request again; the failure branch below does the same.
                    DriveCheckActivity.this.approvalRequested = false;
                    DriveCheckActivity.this.hideProgressDialog();
                }

            }
            @Override
            public void onFailure(retrofit2.Call<DrivingSessionResultDTO> call, Throwable t) {
                DriveCheckActivity.this.approvalRequested = false;
                DriveCheckActivity.this.hideProgressDialog();

            }
        });
    }

    /**
     * Sends the odometer text exactly as typed, along with the session that was just confirmed.
     */
    private void startSessionApprovedIntent(){
        Intent intent = new Intent(DriveCheckActivity.this, DriveTrackActivity.class);
        intent.putExtra("supervisorId", supervisorId);
        intent.putExtra("carId", carId);
        intent.putExtra("odometerStart", editOdometer.getText().toString());
        intent.putExtra("DrivingSession", drivingSession);

        // Seconds since the epoch, cut to an int. For example, 1,700,000,000,500 ms becomes
        // 1,700,000,000 s, which is still below the int maximum of 2,147,483,647.
        int currentTS = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        intent.putExtra("timestampStartedAt", currentTS);

        startActivity(intent);
        finish();
    }

    /**
     * The response only stores the new session. The running poll then sees its id and starts
     * asking for approval.
     */
    private void startSessionForApproval() {
        showProgressDialog("Waiting Supervisor Approval");

        // hide the dialog after 30 seconds
        Handler handler = new Handler();
        // This timer is never cancelled, so it hides the dialog after 30000 ms even if the request
        // or the approval is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, 30000);

        // Sends the odometer as raw text, together with the local time zone as seconds from GMT
        // and as an identifier.
        HashMap<String, Object> params = new HashMap<>();
        params.put("supervisor_id", supervisorId);
        params.put("car_id", this.carId);
        params.put("odometer_start", editOdometer.getText().toString());
        params.put("tz_local_seconds_from_gmt", AppHelper.secondsFromGMT());
        params.put("tz_local_identifier", AppHelper.timeZoneIdentifier());

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<DrivingSessionResultDTO> call =service.learner_startSession(AppHelper.signInValue("id"), AppHelper.authHeader(), params);
        call.enqueue(new retrofit2.Callback<DrivingSessionResultDTO>() {
            @Override
            public void onResponse(retrofit2.Call<DrivingSessionResultDTO> call, retrofit2.Response<DrivingSessionResultDTO> response) {
                if (response.isSuccessful()) {
                    DrivingSessionResultDTO result = response.body();
                    // A successful response with no session keeps the dialog up until the
                    // 30-second timer hides it, and the poll stays idle because there is still no
                    // id.
                    if (result.driving_session != null) {
                        DriveCheckActivity.this.drivingSession = result.driving_session;

                    }
                } else {
                    // An HTTP error hides the dialog at once instead of waiting for the 30-second
                    // timer.
                    DriveCheckActivity.this.hideProgressDialog();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<DrivingSessionResultDTO> call, Throwable t) {
                DriveCheckActivity.this.hideProgressDialog();
            }
        });
    }

    /**
     * Opens the learner's profile in edit mode without finishing, so this screen stays on the back
     * stack.
     */
    private void updateProfileIntent() {
        Intent intent = new Intent(DriveCheckActivity.this, SignUpFormActivity.class);
        intent.putExtra("userTypeString", "learner");
        intent.putExtra("isEditing", true);
        startActivity(intent);
    }

    /**
     * Reads prerideInfo.carOdometers without a null check, so this must run only after
     * readPrerideInfo has returned successfully. Against a car's last reading, an odometer that
     * is not a whole number is invalid.
     */
    private boolean validateForm() {
        // An empty field is always invalid, whatever car is chosen.
        String odometerString = editOdometer.getText().toString();
        if (!TextUtils.isEmpty(odometerString)) {
            // When no car is picked, or the car has no recorded end reading, the else branch
            // accepts any non-empty text, even text that is not a number.
            if (this.carId != null && prerideInfo.carOdometers.containsKey(this.carId) &&
                    prerideInfo.carOdometers.get(this.carId).odometerEnd != null) {
                // A reading equal to the last one is accepted; only a lower one is rejected, for
                // example 12000 against 12345.
                int lastEndOdometer = prerideInfo.carOdometers.get(this.carId).odometerEnd;
                try {
                    int odometerValue = Integer.parseInt(odometerString);
                    if (odometerValue < lastEndOdometer) {
                        this.odometerValid = false;
                        imageCheckOdometer.setImageResource(R.drawable.i_circle_unchecked);
                        AlertDialog.Builder builder = new AlertDialog.Builder(DriveCheckActivity.this);
                        builder.setTitle("Odometer value cannot be lower than the last read: "+String.format("%d", lastEndOdometer));
                        builder.setMessage("Please check the odometer and enter the recent value");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        // Show the Alert Dialog box
                        builder.show();

                    } else {
                        this.odometerValid = true;
                        imageCheckOdometer.setImageResource(R.drawable.i_circle_checked);
                    }

                } catch (java.lang.NumberFormatException e) {
                    // Non-numeric input, or a number beyond int range such as "99999999999",
                    // clears the tick without showing a dialog.
                    this.odometerValid = false;
                    imageCheckOdometer.setImageResource(R.drawable.i_circle_unchecked);
                }

            } else {
                this.odometerValid = true;
                imageCheckOdometer.setImageResource(R.drawable.i_circle_checked);
            }

        } else {
            this.odometerValid = false;
            imageCheckOdometer.setImageResource(R.drawable.i_circle_unchecked);
        }

        // The hint is reset on every call and then replaced when a last reading is known, for
        // example "Last read: 12345".
        textOdometerInfo.setHint("Enter current indicated value");

        if (this.carId != null) {
            this.carValid = true;
            imageCheckCar.setImageResource(R.drawable.i_circle_checked);
            if (prerideInfo.carOdometers.containsKey(this.carId) &&
                    prerideInfo.carOdometers.get(this.carId).odometerEnd != null) {
                int lastEndOdometer = prerideInfo.carOdometers.get(this.carId).odometerEnd;
                textOdometerInfo.setHint("Last read: "+String.format("%d", lastEndOdometer));
            }
        }

        if (this.odometerValid && this.carValid) {
            // The tertiary background marks the button as ready and grey marks it as not ready.
            // The button stays tappable either way, and its tap handler runs this check again.
            buttonStartSession.setBackgroundResource(R.drawable.bg_rounded_tertiary);
        } else {
            buttonStartSession.setBackgroundResource(R.drawable.bg_rounded_grey);
        }

        return this.odometerValid && this.carValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind the views before the listeners and image loads below use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_check);

        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pre-ride Check");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        supervisorId = getIntent().getStringExtra("supervisorId");

        String myProfileUrl = AppHelper.signInValue("photo_profile");

        if (!myProfileUrl.equals("")) {
            // Loads the learner's own photo resized to 100x100, centre-cropped, with a 50-pixel
            // corner radius.
            Picasso.with(getApplicationContext())
                    .load(AppHelper.uriS3(myProfileUrl))
                    .resize(100, 100)
                    .transform(new RoundedCornersTransformation(50,0))
                    .centerCrop()
                    .into(imageProfile);
        }

        editOdometer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editOdometer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editOdometer.getWindowToken(), 0);
                    // Turning focusability off and then restoring touch-mode focusability takes
                    // focus off the field while still letting a later tap focus it again.
                    editOdometer.setFocusable(false);
                    editOdometer.setFocusableInTouchMode(true);

                    DriveCheckActivity.this.validateForm();
                }
                // Returning false lets the default handling of the Done action go on as well.
                return false;
            }
        });

    }

    /**
     * A tap anywhere on the odometer row focuses the field and asks for the soft keyboard.
     */
    @OnClick(R.id.layout_odometer)
    public void layoutOdometerTapped() {
        editOdometer.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editOdometer, InputMethodManager.SHOW_IMPLICIT);

    }

    @OnClick(R.id.button_car)
    public void buttonCarTapped(Button button) {
        // Labels are built in the same order as prerideInfo.cars, so the index the dialog reports
        // picks the matching car. When preride info has not loaded or lists no cars, a single "Add
        // a car" item leads to CarsActivity instead.
        List<String> cars = new ArrayList<>();

        if (prerideInfo != null && prerideInfo.cars != null) {
            for (int i = 0; i < prerideInfo.cars.size(); i++) {
                Car car = prerideInfo.cars.get(i);
                cars.add(car.registrationNo+" ("+car.name+")");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(DriveCheckActivity.this);

        if (cars.size() > 0) {
            builder.setTitle("Your Car");
            builder.setItems(cars.toArray(new String[cars.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DriveCheckActivity.this.prerideInfo.cars != null) {
                        Car car = DriveCheckActivity.this.prerideInfo.cars.get(which);
                        if (car != null) {
                            carId = car.id;
                            textCar.setText(car.registrationNo+" ("+car.name+")");

                            DriveCheckActivity.this.validateForm();

                        }

                    }

                }
            });
        } else {
            cars.add("Add a car");
            builder.setTitle("You and your supervisor have not added a car yet.");

            builder.setItems(cars.toArray(new String[cars.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    DriveCheckActivity.this.addCarIntent();
                }
            });
        }

        builder.show();

    }

    @OnClick(R.id.button_start_session)
    public void buttonStartSessionTapped(Button button) {
        // When validation fails, nothing more happens beyond what validateForm itself shows.
        if (this.validateForm()) {
            this.startSession();

        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and super is still called afterwards.
        if (item.getItemId()==android.R.id.home) {
            this.finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with onResume, which registers a fresh receiver and restarts the poll each time, so
     * both exist only while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        this.periodicallyReadSessionApproval("stop");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver listens for "supervisor_session_start_approval" but its body is empty, so
        // approval is picked up only by polling.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("supervisor_session_start_approval");

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        this.periodicallyReadSessionApproval("start");

        // Fetches preride info on every resume, so it is refreshed after coming back from the
        // profile editor.
        this.readPrerideInfo();

    }



    /**
     * On a non-success HTTP code, prerideInfo keeps its previous value; in both cases the progress
     * dialog is hidden at the end.
     */
    @Override
    public void onResponse(Call<PrerideInfoDTO> call, Response<PrerideInfoDTO> response) {
        if (response.isSuccessful()) {
            this.prerideInfo = response.body();

            if (prerideInfo.isSupervisorValid == false || prerideInfo.isLearnerValid == false) {
                String warningMessage = prerideInfo.message;
                AlertDialog.Builder builder = new AlertDialog.Builder(DriveCheckActivity.this);
                // Back and outside taps cannot close this dialog. CANCEL leaves the screen and
                // CONTINUE UNVERIFIED stays on it. The profile button is offered only when the
                // learner's own licence is the invalid one.
                builder.setTitle("Unverified Licence");
                builder.setCancelable(false);

                if (warningMessage != null) {
                    builder.setMessage(warningMessage);

                }
                if (prerideInfo.isLearnerValid == false) {

                    builder.setPositiveButton("UPDATE YOUR PROFILE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            DriveCheckActivity.this.updateProfileIntent();
                        }
                    });
                }

                builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        DriveCheckActivity.this.finish();
                    }
                });

                builder.setNegativeButton("CONTINUE UNVERIFIED", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                // Show the Alert Dialog box
                builder.show();
            }

            // The supervisor photo is loaded only when the supervisor has a non-empty photo path.
            if (prerideInfo.supervisor != null &&
                    prerideInfo.supervisor.photoProfile != null &&
                    !prerideInfo.supervisor.photoProfile.equals("")) {
                Picasso.with(getApplicationContext())
                        .load(AppHelper.uriS3(prerideInfo.supervisor.photoProfile))
                        .resize(100, 100)
                        .transform(new RoundedCornersTransformation(50,0))
                        .centerCrop()
                        .into(imageProfile2);
            }
        }

        hideProgressDialog();
    }

    /**
     * prerideInfo stays as it was, so the car list and validateForm keep using the last loaded
     * data, or none at all.
     */
    @Override
    public void onFailure(Call<PrerideInfoDTO> call, Throwable t) {
        hideProgressDialog();
    }

}
