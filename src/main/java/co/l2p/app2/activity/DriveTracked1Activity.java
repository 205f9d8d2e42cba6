/*
 * Collects the learner's end-of-drive entries and hands them, together with the values it was
 * started with, to DriveTracked2Activity. onCreate copies the incoming extras into the transferred
 * fields, looks up the views and attaches click listeners that open chooser dialogs. The three
 * condition dialogs write into the selected lists, and the time dialog writes into
 * drivingTimeAdjustment. buttonNextTapped reads that shared state only after checking the odometer
 * text. Nothing is sent anywhere until Next passes its checks, and the dialogs can be reopened any
 * number of times before that.
 */
package co.l2p.app2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.DrivingSession;

import java.util.ArrayList;
import java.util.List;

/**
 * First screen after a tracked drive ends: the learner enters the odometer reading at the end
 * (required, and not below the session's start reading), the road, weather and traffic
 * conditions and an optional driving-time adjustment, then goes on to DriveTracked2Activity with
 * everything it reads. There is no binder for this screen, so its views are looked up directly.
 */
public class DriveTracked1Activity extends BaseActivity {
    private static final String TAG = "DriveTracked1Activity";

    /**
     * Assigned in onCreate, so they are null before setContentView has run; the last four get
     * click listeners that open chooser dialogs and set their text from the choice.
     */
    AppCompatEditText editOdometerEnd;
    AppCompatEditText editRoadCondition;
    AppCompatEditText editWeatherCondition;
    AppCompatEditText editTrafficCondition;
    AppCompatEditText editDrivingTimeAdjustment;

    /**
     * Values carried through from the launching intent and forwarded unchanged; a missing number
     * reads as 0 and a missing session as null.
     */
    private DrivingSession transferredDrivingSession;
    private int transferredDrivingTime;
    private double transferredDrivingKm;
    private float transferredTraveledDistance;

    /**
     * Current picks for each condition, changed only by the OK button of chooseConditions and read
     * by buttonNextTapped, which sends copies.
     */
    ArrayList<String> selectedRoadConditions = new ArrayList<>();
    ArrayList<String> selectedWeatherConditions = new ArrayList<>();
    ArrayList<String> selectedTrafficConditions = new ArrayList<>();

    /**
     * Rows of [offsetSeconds, label, isSelected] from AppHelper.prepareDrivingTimeAdjustments.
     */
    private List<List<Object>> drivingTimeAdjustments;
    /**
     * Stays 0 unless a row is marked selected or the user picks one in
     * chooseDrivingTimeAdjustment.
     */
    private int drivingTimeAdjustment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_tracked1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Session Info");
        }

        // DriveTrackOldActivity sends no traveledDistance, which then reads as 0.
        Intent intent = getIntent();
        // A missing extra leaves the session null, which later turns off the odometer lower-bound
        // check.
        transferredDrivingSession = intent.getParcelableExtra("DrivingSession");
        transferredDrivingTime = intent.getIntExtra("drivingTime", 0);
        transferredDrivingKm = intent.getDoubleExtra("drivingKm", 0);
        transferredTraveledDistance = intent.getFloatExtra("traveledDistance", 0);
        // Only decides whether the warning text is shown; it is not passed on to the next screen.
        boolean isMaxTimeExceeded = intent.getBooleanExtra("isMaxTimeExceeded", false);

        TextView textMaxTimeExceeded = findViewById(R.id.text_max_time_exceeded);
        textMaxTimeExceeded.setVisibility(isMaxTimeExceeded ? View.VISIBLE : View.GONE);

        editOdometerEnd = findViewById(R.id.edit_odometer_end);
        editRoadCondition = findViewById(R.id.edit_road_condition);
        editWeatherCondition = findViewById(R.id.edit_weather_condition);
        editTrafficCondition = findViewById(R.id.edit_traffic_condition);
        editDrivingTimeAdjustment = findViewById(R.id.edit_driving_time_adjustment);

        // All three condition fields share chooseConditions and differ only in title, option list,
        // target list and field, and the option lists are the static ones from
        // ExternalLogbookAddActivity.
        editRoadCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseConditions("Road Condition", ExternalLogbookAddActivity.roadConditionOptions, selectedRoadConditions, editRoadCondition);
            }
        });
        editWeatherCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseConditions("Weather Condition", ExternalLogbookAddActivity.weatherConditionOptions, selectedWeatherConditions, editWeatherCondition);
            }
        });
        editTrafficCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseConditions("Traffic Condition", ExternalLogbookAddActivity.trafficConditionOptions, selectedTrafficConditions, editTrafficCondition);
            }
        });

        // The row marked selected ("No change") is the starting value.
        drivingTimeAdjustments = AppHelper.prepareDrivingTimeAdjustments(transferredDrivingTime);
        // Whenever a row is marked selected, its offset and label are taken; if several are
        // marked, the last one wins, and if none is, the offset stays 0 and the field keeps its
        // layout text.
        for (List<Object> row : drivingTimeAdjustments) {
            if ((Boolean) row.get(2)) {
                drivingTimeAdjustment = (Integer) row.get(0);
                editDrivingTimeAdjustment.setText((String) row.get(1));
            }
        }
        editDrivingTimeAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDrivingTimeAdjustment();
            }
        });

        Button buttonNext = findViewById(R.id.button_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonNextTapped();
            }
        });
    }

    /**
     * Ticks start from the current selection; only OK replaces it, so a dismissed dialog changes
     * nothing.
     */
    private void chooseConditions(String title, final ArrayList<String> options,
                                  final ArrayList<String> selected, final AppCompatEditText field) {
        // Built fresh on each opening from the saved picks, so ticks made in an earlier, dismissed
        // dialog do not carry over.
        final boolean[] checkedItems = new boolean[options.size()];
        for (int i = 0; i < options.size(); i++) {
            checkedItems[i] = selected.contains(options.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMultiChoiceItems(
                options.toArray(new String[options.size()]),
                checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    // Records every toggle in the local array, which the OK handler reads to
                    // rebuild the list.
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedItems[which] = isChecked;
                    }
                });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds in option order, not tap order: with options Dry, Wet, Icy and ticks on
                // Icy then Dry, the list becomes Dry, Icy and the field shows "Dry, Icy".
                selected.clear();
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        selected.add(options.get(i));
                    }
                }
                // With nothing ticked the list is empty and the field shows an empty string.
                field.setText(TextUtils.join(", ", selected));
            }
        });
        builder.show();
    }

    private void chooseDrivingTimeAdjustment() {
        String[] labels = new String[drivingTimeAdjustments.size()];
        // Falls back to the first row when no row's offset equals the current value.
        int checkedItem = 0;
        for (int i = 0; i < drivingTimeAdjustments.size(); i++) {
            List<Object> row = drivingTimeAdjustments.get(i);
            labels[i] = (String) row.get(1);
            // The boxed offset is unboxed against the int field, so this compares values, not
            // object identity.
            if ((Integer) row.get(0) == drivingTimeAdjustment) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Driving Time Adjustment");
        // A tap applies the row at once and closes the dialog; there is no OK button, so
        // dismissing without a tap keeps the previous value.
        builder.setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<Object> row = drivingTimeAdjustments.get(which);
                drivingTimeAdjustment = (Integer) row.get(0);
                editDrivingTimeAdjustment.setText((String) row.get(1));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void buttonNextTapped() {
        // Trimmed, so input made only of spaces counts as empty; the text is forwarded as a
        // string, not as a number.
        String odometer = editOdometerEnd.getText().toString().trim();
        if (odometer.isEmpty()) {
            showMessage("Odometer required", "Please enter the odometer reading at the end of the drive");
            return;
        }

        // The reading cannot go below the one the session started with, when that is known.
        if (transferredDrivingSession != null && transferredDrivingSession.odometerStart != null) {
            // Input that is not a whole number, such as "12.5" or a value too large for an int,
            // throws here and skips the check.
            try {
                // For example, a session that started at 45210 rejects 45200 and keeps the user on
                // this screen, while 45210 itself passes.
                if (Integer.parseInt(odometer) < transferredDrivingSession.odometerStart) {
                    showMessage("Odometer value cannot be lower than at the start: "
                            + String.format("%d", transferredDrivingSession.odometerStart),
                            "Please check the odometer and enter the recent value");
                    return;
                }
            } catch (NumberFormatException e) {
                // left to the server
            }
        }

        // Keys and types are the ones DriveTracked2Activity reads.
        Intent intent = new Intent(this, DriveTracked2Activity.class);
        // The session may be null here if none was passed in.
        intent.putExtra("DrivingSession", transferredDrivingSession);
        intent.putExtra("drivingTime", transferredDrivingTime);
        intent.putExtra("drivingKm", transferredDrivingKm);
        intent.putExtra("odometer", odometer);
        intent.putExtra("traveledDistance", transferredTraveledDistance);
        // Copies are sent, so the lists in the intent are separate objects from the ones the
        // dialogs keep editing.
        intent.putStringArrayListExtra("road", new ArrayList<>(selectedRoadConditions));
        intent.putStringArrayListExtra("weather", new ArrayList<>(selectedWeatherConditions));
        intent.putStringArrayListExtra("traffic", new ArrayList<>(selectedTrafficConditions));
        intent.putExtra("drivingTimeAdjustment", drivingTimeAdjustment);
        // This screen is not finished, so going back from the next screen returns here with the
        // entries still in place.
        startActivity(intent);
    }
}
