/*
 * Drives a supervised drive end to end under Robolectric, with two sides. The app's own Retrofit
 * client is called synchronously to act as the supervisor's phone and to lay down earlier steps.
 * The screens under test run on the main looper and are driven by clicks, dialog buttons and list
 * picks. Each test starts from the empty server that AppTestCase opens, so register or pair must
 * come first, and the learner and supervisor fields are only usable after login. The tracking
 * tests register Play services in the shadow package manager and push locations straight into
 * LocationTracker.
 */
package co.l2p.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.l2p.app2.activity.CarsActivity;
import co.l2p.app2.activity.DriveActivity;
import co.l2p.app2.activity.DriveCheckActivity;
import co.l2p.app2.activity.DriveTrackActivity;
import co.l2p.app2.activity.DriveTrackOldActivity;
import co.l2p.app2.activity.DriveTracked1Activity;
import co.l2p.app2.activity.DriveTracked2Activity;
import co.l2p.app2.activity.LearnerMainActivity;
import co.l2p.app2.activity.LogbookActivity;
import co.l2p.app2.adapter.DriveAdapter;
import co.l2p.app2.adapter.DrivingSessionsAdapter;
import co.l2p.app2.app.LocationTracker;
import co.l2p.app2.model.Car;
import co.l2p.app2.model.CarOdometer;
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionsDTO;
import co.l2p.app2.model.LearnerSupervisor;
import co.l2p.app2.model.PendingSessionDTO;
import co.l2p.app2.model.PrerideInfoDTO;
import co.l2p.app2.model.SignInDTO;
import co.l2p.app2.model.SupervisorsDTO;
import co.l2p.app2.model.User;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.internal.ICertData;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Supplier;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

/** A supervised drive, screen by screen: the learner's phone, with the supervisor's as the other. */
public class DriveTest extends AppTestCase {
    /**
     * register makes the e-mail's local part the last name, so these users show as "Sam lea" and
     * "Sam sup".
     */
    static final String LEARNER = "lea@example.com", SUPERVISOR = "sup@example.com";
    /**
     * Set by pair or by a test's own login calls. auth, forSupervisor and every API helper read
     * them, so they must be filled before any of those run.
     */
    SignInDTO learner, supervisor;
    /**
     * Set only by pair(true).
     */
    String carId;

    // ---- the other phone, and earlier steps, through AppService --------------------------

    static SignInDTO login(String email) throws IOException {
        // The sign-in body carries the same password that register gives every user.
        HashMap<String, Object> body = new HashMap<>();
        body.put("username", email);
        body.put("password", "secret1");
        // Returns the parsed body. A refused sign-in leaves it null, and the first read of user or
        // accessToken then throws.
        return api().signIn(body, "").execute().body();
    }

    static String auth(SignInDTO user) {
        // This value goes in as the authorisation argument of each API call made for that user.
        return "L2P " + user.accessToken;
    }

    /** A learner linked to an approved supervisor; with a car of the supervisor's if withCar. */
    void pair(boolean withCar) throws Exception {
        // The supervisor's licence number S200 is the one pairLink later looks up.
        register("learner", LEARNER, "L100");
        register("supervisor", SUPERVISOR, "S200");
        learner = login(LEARNER);
        supervisor = login(SUPERVISOR);
        // The link is approved before any car is added, so the car belongs to a supervisor the
        // learner is already linked to.
        pairLink();
        if (withCar) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("name", "Corolla");
            body.put("registration_no", "abc123");
            // The id is read from the "car" object of the raw JSON answer and reused as car_id in
            // later start requests.
            carId = new JSONObject(api().user_addCar(supervisor.user.id, auth(supervisor), body).execute()
                    .body().string()).getJSONObject("car").getString("id");
        }
    }

    void pairLink() throws Exception {
        HashMap<String, Object> body = new HashMap<>();
        body.put("license_no", "S200");
        // The learner asks for a supervisor by licence number. The answer's learner_supervisor id
        // names the link the supervisor then approves, so the link is approved once pairLink
        // returns.
        String link = new JSONObject(api().learner_addSupervisor(learner.user.id, auth(learner), body).execute()
                .body().string()).getJSONObject("learner_supervisor").getString("id");
        api().supervisor_approveLearner(supervisor.user.id, link, auth(supervisor)).execute();
    }

    /**
     * Builds a request body that always holds supervisor_id plus the given key and value pairs.
     * For example, ("car_id", carId, "odometer_start", 500) gives three keys.
     */
    HashMap<String, Object> forSupervisor(Object... keysAndValues) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("supervisor_id", supervisor.user.id);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments are read two at a time. An odd count throws
            // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /** The learner's start request, approved by the supervisor, and started: the running session. */
    DrivingSession startedDrive(int odometer) throws IOException {
        // The three calls run in the order the two phones would make them: the learner's request,
        // the supervisor's approval, then the learner's confirmation.
        String id = api().learner_startSession(learner.user.id, auth(learner), forSupervisor("car_id", carId,
                "odometer_start", odometer)).execute().body().driving_session.id;
        api().supervisor_startSession(supervisor.user.id, id, auth(supervisor), new HashMap<>()).execute();
        // The confirmation's answer carries the running session that the tracking and logbook
        // tests pass on as an extra.
        return api().learner_startSessionApproved(learner.user.id, id, auth(learner), forSupervisor())
                .execute().body().driving_session;
    }

    /** The approval type of the supervisor's pending request, or null. */
    String pending() throws IOException {
        PendingSessionDTO dto = api().supervisor_readPendingSession(supervisor.user.id, auth(supervisor)).execute().body();
        // A null session means nothing is waiting, and approvalType is not read. The tests expect
        // "start" or "end" otherwise.
        return dto.session == null ? null : dto.approvalType;
    }

    // ---- the device's part -----------------------------------------------------------------

    /**
     * Play services and the Play Store as a device has them: installed, enabled, of the version
     * the app was built with, and signed with Google's certificate. That certificate is public;
     * the library carries it (com.google.android.gms.common.zzd in play-services-basement 15.0.1),
     * and it is read from there rather than copied.
     */
    static void installPlayServices() throws Exception {
        // Reflection reads the first certificate of a static array in the client library.
        // setAccessible lets the read get past the field's access.
        Field known = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        known.setAccessible(true);
        ICertData google = (ICertData) ((Object[]) known.get(null))[0];
        // The wrapped bytes become the Signature that the package manager reports for both
        // packages.
        Signature signature = new Signature((byte[]) ObjectWrapper.unwrap(google.getBytesWrapped()));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version code matches what the client library checks for, so the availability
            // check treats the install as current.
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            // The install must happen before the tracking screen starts, since that screen checks
            // availability when it is created.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** The next of the app's own services, past those Play services' client starts for itself. */
    static Intent ours(Supplier<Intent> next) {
        Intent intent = next.get();
        // Intents with no component are the ones the Play services client sends by action alone,
        // so they are skipped. When the queue runs out, next.get() gives null and the loop throws.
        while (intent.getComponent() == null) {
            intent = next.get();
        }
        return intent;
    }

    static Location at(double lat, double lon, float speed) {
        // Speed is in metres per second, as Location holds it; only latitude, longitude and speed
        // are set.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        return location;
    }

    // ---- screens -------------------------------------------------------------------------------

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Taps the items of the latest dialog's list that have these labels. */
    static void pick(String... labels) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (Arrays.asList(labels).contains(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** The list's rows, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // The list is given a 1080 × 20000 exact size before layout so that every row of a short
        // list is attached. A position below that height would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static Intent next(Activity activity) {
        // The wait is needed because the new screen is started only after a network answer arrives
        // on the main looper.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void typeDone(EditText field, String value) {
        field.setText(value);
        // Setting the text alone does not run the screen's check. The Done action fires its editor
        // listener, which is what the warning at 912 relies on.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    DriveCheckActivity preRideCheck() {
        // The supervisorId extra matches what DriveActivity sends when a row is tapped (asserted
        // at 637).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveCheckActivity.class);
        intent.putExtra("supervisorId", supervisor.user.id);
        DriveCheckActivity check = start(intent);
        // This waits out the licence-verification dialog so the preride answer, with its cars and
        // last readings, is in before the car is picked.
        await(() -> !dialogText().contains("Verifying driver licences"));
        return check;
    }

    // ---- the jobs --------------------------------------------------------------------------------

    @Test
    public void driveListsTheSupervisorsAndOpensTheCheckForTheOneTapped() throws Exception {
        register("learner", LEARNER, "L100");
        signIn(LEARNER);
        // With no linked supervisor the list is hidden and the empty layout shown instead.
        DriveActivity none = Robolectric.buildActivity(DriveActivity.class).setup().get();
        await(() -> none.findViewById(R.id.recycler_view_main).getVisibility() == View.GONE);
        assertTrue(texts(none.findViewById(R.id.layout_empty)).contains("You have no linked supervisors yet."));

        register("supervisor", SUPERVISOR, "S200");
        learner = login(LEARNER);
        supervisor = login(SUPERVISOR);
        pairLink();
        // A new screen is built so that it loads the list after the link exists.
        DriveActivity drive = Robolectric.buildActivity(DriveActivity.class).setup().get();
        RecyclerView list = drive.findViewById(R.id.recycler_view_main);
        await(() -> list.getAdapter() != null);
        View row = row(list, 0);
        // The row shows the first name from register, the last name from the e-mail, and the
        // link's label.
        assertEquals("Sam sup\nLinked supervisor driver\n", texts(row));
        assertEquals(View.GONE, drive.findViewById(R.id.layout_empty).getVisibility());
        row.findViewById(R.id.list_item_view).performClick();
        Intent check = shadowOf(drive).getNextStartedActivity();
        assertEquals(DriveCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(supervisor.user.id, check.getStringExtra("supervisorId"));
    }

    @Test
    public void preRideCheckWarnsOfAnUnverifiedLicenceAndOffersToAddACar() throws Exception {
        pair(false);
        HashMap<String, RequestBody> expired = new HashMap<>();
        // Backdates the learner's permit through the API so the preride check finds the licence
        // expired.
        expired.put("permit_expiry_date", RequestBody.create(MultipartBody.FORM, "2020-01-01"));
        api().updateUser(learner.user.id, auth(learner), expired, null).execute();
        signIn(LEARNER);
        DriveCheckActivity check = preRideCheck();
        assertEquals("Unverified Licence\nYour learner licence expired on 2020-01-01. Please update your profile.\n"
                + "CANCEL\nCONTINUE UNVERIFIED\nUPDATE YOUR PROFILE\n", dialogText());
        // Cancel is the negative button; pressing it closes the warning and leaves the check
        // screen open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", dialogText());

        click(check, R.id.button_car);
        // pair(false) added no car, so the car button offers only the way to add one.
        assertTrue(dialogText().startsWith("You and your supervisor have not added a car yet.\nAdd a car\n"));
        pick("Add a car");
        assertEquals(CarsActivity.class.getName(), next(check).getComponent().getClassName());
        // Picking it opens CarsActivity and finishes the check screen, so returning does not land
        // on a stale car list.
        assertTrue(check.isFinishing());
    }

    /** The start, and the approval poll: a "success": false answer keeps the learner waiting. */
    @Test
    public void startWarnsSendsTheRequestAndWaitsForTheSupervisorThenTracks() throws Exception {
        pair(true);
        signIn(LEARNER);
        DriveCheckActivity check = preRideCheck();
        // Both licences are valid here, so no warning dialog opens.
        assertEquals("", dialogText());
        click(check, R.id.button_car);
        // The label is the registration upper-cased from "abc123", followed by the car's name.
        assertTrue(dialogText().startsWith("Your Car\nABC123 (Corolla)\n"));
        pick("ABC123 (Corolla)");
        assertEquals("ABC123 (Corolla)", text(check, R.id.text_car));
        typeDone(check.findViewById(R.id.edit_odometer), "12000");
        click(check, R.id.button_start_session);
        assertTrue(dialogText().startsWith("Warning!\nLearner licence holders are not permitted"));
        // Start first shows a warning; only its positive button sends the request and opens the
        // waiting dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("Waiting Supervisor Approval"));
        // Polls the server from this side until the request is stored as a pending start.
        await(() -> "start".equals(pending()));

        Thread.sleep(5500); // one poll answers "success": false
        idle();
        // After a poll that answered "success": false, nothing has been started yet.
        assertNull(shadowOf(check).peekNextStartedActivity());
        String id = api().supervisor_readPendingSession(supervisor.user.id, auth(supervisor)).execute().body().session.id;
        api().supervisor_startSession(supervisor.user.id, id, auth(supervisor), new HashMap<>()).execute();

        // Once the supervisor approves, a later poll opens the tracking screen with the session as
        // a parcelable extra.
        Intent track = next(check);
        assertEquals(DriveTrackActivity.class.getName(), track.getComponent().getClassName());
        DrivingSession session = track.getParcelableExtra("DrivingSession");
        // By then the learner side has confirmed the start, which clears the pending request.
        assertNull(pending());
        // The odometer typed at 671 reaches the session unchanged.
        assertEquals(Integer.valueOf(12000), session.odometerStart);
        assertTrue(session.startedAt != null);
    }

    /** Two approval polls answered before the screen handles either: the drive starts once. */
    @Test
    public void approvalSeenByTwoPollsStartsTheDriveOnce() throws Exception {
        pair(true);
        signIn(LEARNER);
        DriveCheckActivity check = preRideCheck();
        click(check, R.id.button_car);
        pick("ABC123 (Corolla)");
        typeDone(check.findViewById(R.id.edit_odometer), "12000");
        click(check, R.id.button_start_session);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> "start".equals(pending()));
        // The short sleep plus idle lets the start request's answer reach the screen before
        // approval.
        Thread.sleep(300);
        idle(); // the screen has its session
        String id = api().supervisor_readPendingSession(supervisor.user.id, auth(supervisor)).execute().body().session.id;
        api().supervisor_startSession(supervisor.user.id, id, auth(supervisor), new HashMap<>()).execute();

        Thread.sleep(10500); // two polls answer "success": true, neither handled yet
        // Only the first handled approval starts the tracking screen.
        assertEquals(DriveTrackActivity.class.getName(), next(check).getComponent().getClassName());
        Thread.sleep(500);
        idle();
        // The second approval, handled afterwards, starts nothing more.
        assertNull(shadowOf(check).peekNextStartedActivity());
    }

    @Test
    public void supervisorSeesTheRequestsAndApprovesStartAndEnd() throws Exception {
        pair(true);
        // The request exists before the supervisor signs in, so the main screen finds it on its
        // first load.
        String id = api().learner_startSession(learner.user.id, auth(learner), forSupervisor("car_id", carId,
                "odometer_start", 500)).execute().body().driving_session.id;
        Activity main = signIn(SUPERVISOR);
        await(() -> text(main, R.id.text_drive_approve_status).startsWith("Learner wants to start"));
        assertEquals("Corolla (ABC123)", text(main, R.id.text_car));
        // Shows the odometer_start of 500 sent with the request.
        assertEquals("500", text(main, R.id.text_odometer_start));
        click(main, R.id.button_approve_session);
        await(() -> dialogText().startsWith("Session started"));
        // After approving, the screen reloads and finds nothing pending.
        assertEquals("There is no pending session request!", text(main, R.id.text_drive_approve_status));

        api().learner_startSessionApproved(learner.user.id, id, auth(learner), forSupervisor()).execute();
        // The learner confirms the start, then asks to end it with the conditions and goal id "1"
        // the supervisor's screen must show.
        api().learner_endSession(learner.user.id, id, auth(learner), forSupervisor("duration", 1800,
                "odometer_end", 520, "road_conditions", Arrays.asList("Sealed", "Main Road"),
                "weather_conditions", Arrays.asList("Fine"), "traffic_conditions", Arrays.asList("Light"),
                "learning_goals", Arrays.asList("1"))).execute();
        await(() -> text(main, R.id.text_drive_approve_status).startsWith("Learner wants to end"));
        // Conditions are joined with ", ", and goal id "1" shows as its title.
        assertEquals("520|Sealed, Main Road|Fine|Light|Getting ready to drive", text(main, R.id.text_odometer_end)
                + "|" + text(main, R.id.text_road) + "|" + text(main, R.id.text_weather) + "|"
                + text(main, R.id.text_traffic) + "|" + text(main, R.id.text_goal));
        click(main, R.id.button_approve_session);
        await(() -> dialogText().startsWith("Session complete"));
        // Approving the end leaves no pending request.
        assertNull(pending());
    }

    @Test
    public void trackingCountsTimeAndDistanceAndPostsEachLocation() throws Exception {
        pair(true);
        // The drive is already running on the server at odometer 1000 before the learner signs in
        // on this phone.
        DrivingSession session = startedDrive(1000);
        signIn(LEARNER);
        // Play services and the permission are in place before the tracking screen is built, so it
        // starts the tracker.
        installPlayServices();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, DriveTrackActivity.class);
        intent.putExtra("DrivingSession", session);
        // The start time is whole seconds since the epoch, cast to int.
        intent.putExtra("timestampStartedAt", (int) (System.currentTimeMillis() / 1000));
        DriveTrackActivity track = start(intent);
        Intent service = ours(shadowOf(track)::getNextStartedService);
        assertEquals(LocationTracker.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the tracker is created and sent its start
        // command here by hand.
        LocationTracker tracker = Robolectric.buildService(LocationTracker.class, service).create().startCommand(0, 1).get();

        // A device delivers them seconds apart, each broadcast handled before the next.
        tracker.onLocationChanged(at(-33.8688, 151.2093, 12f));
        idle();
        // 0.009 degrees of latitude at roughly 111.2 km per degree is about 1.0 km, shown as "1.00
        // km".
        tracker.onLocationChanged(at(-33.8598, 151.2093, 14f)); // 1 km north
        await(() -> text(track, R.id.text_track_distance).equals("1.00 km")
                && text(track, R.id.text_track_speed).matches("[1-9][0-9]* km/h"));
        // A few seconds have passed, so the clock reads under ten minutes but not zero.
        assertTrue(text(track, R.id.text_track_time).matches("0:0\\d:\\d\\d") && !text(track, R.id.text_track_time).equals("0:00:00"));

        click(track, R.id.button_end_session);
        assertEquals("Session Paused\nYou can end session or resume driving\nEND SESSION NOW\nCONTINUE TO DRIVE\n", dialogText());
        // Pausing stops the tracker service with the same intent it was started with.
        assertEquals(service, ours(shadowOf(track)::getNextStoppedService));
        press(DialogInterface.BUTTON_POSITIVE); // go on
        // The positive button resumes by starting the same service again.
        assertEquals(service, ours(shadowOf(track)::getNextStartedService));
        click(track, R.id.button_end_session);
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent after = next(track);
        assertEquals(DriveTracked1Activity.class.getName(), after.getComponent().getClassName());
        // The distance counted from the two locations, about 1.0 km, goes on to the next screen.
        assertEquals(1.0, after.getDoubleExtra("drivingKm", 0), 0.01);

        api().learner_endSession(learner.user.id, session.id, auth(learner), forSupervisor("duration", 60,
                "odometer_end", 1001)).execute();
        api().supervisor_endSession(supervisor.user.id, session.id, auth(supervisor), new HashMap<>()).execute();
        api().learner_endSessionApproved(learner.user.id, session.id, auth(learner), forSupervisor()).execute();
        // After the drive is ended and approved through the API, the logbook holds both posted
        // locations.
        assertEquals(2, api().learner_readLogbook(learner.user.id, session.id, auth(learner)).execute()
                .body().coordinates.size());
    }

    /** A location leaves the tracker for this app's receivers only. */
    @Test
    public void trackerBroadcastsLocationsToTheAppAlone() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LocationTracker.class).create().get().onLocationChanged(at(-33.8688, 151.2093, 12f));
        // The broadcast names the app's package, so it reaches only this app's receivers.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());
    }

    static Intent trackIntent() {
        // There is no DrivingSession extra; the tests using this intent only need the start time.
        return new Intent(RuntimeEnvironment.getApplication(), DriveTrackActivity.class)
                .putExtra("timestampStartedAt", (int) (System.currentTimeMillis() / 1000));
    }

    /** Without Play services there is no tracker service, but the drive is still timed and ends. */
    @Test
    public void trackingWithoutPlayServicesTimesTheDrive() {
        // The permission is granted but Play services are not installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriveTrackActivity track = start(trackIntent());
        // The clock still ticks while no location tracking runs.
        await(() -> !text(track, R.id.text_track_time).equals("0:00:00"));
        click(track, R.id.button_end_session);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(DriveTracked1Activity.class.getName(), next(track).getComponent().getClassName());
    }

    /** Location refused, so tracking never started: End session pauses it, and the clock stays still. */
    @Test
    public void endSessionWithoutLocationLeavesTheClockStill() throws Exception {
        // Play services are installed but the location permission is never granted.
        installPlayServices();
        DriveTrackActivity track = start(trackIntent());
        click(track, R.id.button_end_session);
        // If the clock had kept running, 1.5 s would be enough for it to show a non-zero time.
        Thread.sleep(1500);
        idle();
        assertEquals("0:00:00", text(track, R.id.text_track_time));
    }

    /** A rotation: the old screen's receiver, clock and tracker go, the new screen's take over. */
    @Test
    public void recreatedTrackingScreenListensOnce() throws Exception {
        installPlayServices();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<DriveTrackActivity> track = Robolectric.buildActivity(DriveTrackActivity.class, trackIntent()).setup();
        // recreate destroys the screen and builds a new one from the same intent.
        track.recreate();
        // Exactly one receiver must be left for the tracker's broadcast after the rotation.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(LocationTracker.BROADCAST_ACTION)).size());
    }

    /** The older tracking screen closes with no location client, and before its client connects. */
    @Test
    public void oldTrackingScreenClosesBeforeItsClientConnects() throws Exception {
        // Built and torn down once without Play services and once with them. Any exception thrown
        // during shutdown fails the test.
        Robolectric.buildActivity(DriveTrackOldActivity.class).setup().pause().stop().destroy();
        installPlayServices();
        Robolectric.buildActivity(DriveTrackOldActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void afterTheDriveTheLearnerEndsItAndItIsLogged() throws Exception {
        pair(true);
        DrivingSession session = startedDrive(1000);
        signIn(LEARNER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveTracked1Activity.class);
        intent.putExtra("DrivingSession", session);
        // 3600 s of driving and 30 km, the distance also given in metres, as the tracking screen
        // would pass them.
        intent.putExtra("drivingTime", 3600);
        intent.putExtra("drivingKm", 30.0);
        intent.putExtra("traveledDistance", 30000f);
        DriveTracked1Activity info = start(intent);
        ((EditText) info.findViewById(R.id.edit_odometer_end)).setText("1030");
        click(info, R.id.edit_road_condition);
        // Road, weather and traffic are multi-choice lists that take effect only when OK is
        // pressed.
        pick("Sealed", "Main Road");
        press(DialogInterface.BUTTON_POSITIVE);
        click(info, R.id.edit_weather_condition);
        pick("Fine");
        press(DialogInterface.BUTTON_POSITIVE);
        click(info, R.id.edit_traffic_condition);
        pick("Light");
        press(DialogInterface.BUTTON_POSITIVE);
        click(info, R.id.edit_driving_time_adjustment);
        // The adjustments for 3600 s offer +10 mins, which gives 4200 s, or 1:10:00. A single pick
        // sets it with no OK.
        pick("+10 mins 1:10:00");
        assertEquals("Sealed, Main Road|Fine|Light|+10 mins 1:10:00", text(info, R.id.edit_road_condition) + "|"
                + text(info, R.id.edit_weather_condition) + "|" + text(info, R.id.edit_traffic_condition) + "|"
                + text(info, R.id.edit_driving_time_adjustment));
        click(info, R.id.button_next);

        DriveTracked2Activity goals = start(next(info));
        RecyclerView list = goals.findViewById(R.id.recycler_main);
        await(() -> list.getAdapter() != null);
        // Row 1 is the goal whose title reaches the end request as "Getting ready to drive".
        row(list, 1).findViewById(R.id.list_item_view).performClick();
        click(goals, R.id.button_submit_session);
        // Submitting sends the end request and waits for the supervisor, as the start did.
        assertTrue(dialogText().contains("Waiting Supervisor Approval"));
        await(() -> "end".equals(pending()));
        DrivingSession ending = api().supervisor_readPendingSession(supervisor.user.id, auth(supervisor))
                .execute().body().session;
        // The conditions arrive as lists, and the goal as a nested learning goal with a title.
        assertEquals("1030 [Sealed, Main Road] [Fine] [Light] Getting ready to drive", ending.odometerEnd + " "
                + ending.roadConditions + " " + ending.weatherConditions + " " + ending.trafficConditions + " "
                + ending.learningGoals.get(0).learningGoal.title);
        api().supervisor_endSession(supervisor.user.id, session.id, auth(supervisor), new HashMap<>()).execute();

        // Once the supervisor approves the end, the goals screen's poll opens the learner's main
        // screen.
        Intent home = next(goals);
        assertEquals(LearnerMainActivity.class.getName(), home.getComponent().getClassName());
        Activity dashboard = start(home);
        // 4200 s counts as 1 whole hour on the dashboard.
        await(() -> text(dashboard, R.id.text_total_hours).equals("1"));
        assertEquals("1", text(dashboard, R.id.text_total_learning_goals));
        LogbookActivity logbook = Robolectric.buildActivity(LogbookActivity.class).setup().get();
        RecyclerView drives = logbook.findViewById(R.id.recycler_view_main);
        await(() -> drives.getAdapter() != null);
        // The logbook row has the 30 km, the adjusted 1:10:00, and 30 km over 4200 s, which
        // truncates to 25 km/h.
        assertTrue(texts(row(drives, 0)).endsWith("\n30.00 km\n1:10:00\n25 km/h\n"));
    }

    // ---- the rules these steps rest on ---------------------------------------------------------

    @Test
    public void preRideOdometerMustBeGivenAndNotBelowTheCarsLastReading() throws Exception {
        pair(true);
        DrivingSession earlier = startedDrive(1000);
        api().learner_endSession(learner.user.id, earlier.id, auth(learner), forSupervisor("duration", 600,
                "odometer_end", 1030)).execute();
        api().supervisor_endSession(supervisor.user.id, earlier.id, auth(supervisor), new HashMap<>()).execute();
        // The finished earlier drive makes 1030 the car's last reading.
        api().learner_endSessionApproved(learner.user.id, earlier.id, auth(learner), forSupervisor()).execute();
        signIn(LEARNER);
        DriveCheckActivity check = preRideCheck();
        click(check, R.id.button_car);
        pick("ABC123 (Corolla)");
        // The last reading is shown as the hint of the odometer info field.
        assertEquals("Last read: 1030", ((TextView) check.findViewById(R.id.text_odometer_info)).getHint().toString());
        click(check, R.id.button_start_session);
        // An empty odometer makes Start do nothing, not even warn.
        assertEquals("", dialogText()); // empty: no start

        typeDone(check.findViewById(R.id.edit_odometer), "1029");
        // Done with a value below the last reading warns at once.
        assertTrue(dialogText().startsWith("Odometer value cannot be lower than the last read: 1030\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        click(check, R.id.button_start_session);
        // Start checks the value again, so the same warning comes back.
        assertTrue(dialogText().startsWith("Odometer value cannot be lower than the last read: 1030\n"));
        press(DialogInterface.BUTTON_POSITIVE);

        typeDone(check.findViewById(R.id.edit_odometer), "1030");
        click(check, R.id.button_start_session);
        // A value equal to the last reading is taken and reaches the start warning.
        assertTrue(dialogText().startsWith("Warning!\n"));
    }

    /** A car the server lists with no last reading (odometer_end null): any reading is taken. */
    @Test
    public void preRideOdometerOfACarWithoutALastReadingIsTaken() throws Exception {
        pair(true);
        signIn(LEARNER);
        DriveCheckActivity check = preRideCheck();
        PrerideInfoDTO info = new PrerideInfoDTO();
        info.isSupervisorValid = info.isLearnerValid = true;
        Car car = new Car();
        car.id = carId;
        car.name = "Corolla";
        car.registrationNo = "ABC123";
        info.cars = Collections.singletonList(car);
        info.carOdometers = new HashMap<>();
        info.carOdometers.put(carId, new CarOdometer());
        // A hand-built preride answer is fed straight into the screen's callback, replacing what
        // the server sent. The car's CarOdometer has no fields set.
        check.onResponse(null, Response.success(info));
        click(check, R.id.button_car);
        pick("ABC123 (Corolla)");
        typeDone(check.findViewById(R.id.edit_odometer), "1000");
        click(check, R.id.button_start_session);
        assertTrue(dialogText().startsWith("Warning!\n"));
    }

    @Test
    public void endOdometerMustBeGivenAndNotBelowTheStart() throws Exception {
        // The session is built locally with only odometerStart set; no server call is needed
        // before the first check.
        DrivingSession session = new DrivingSession();
        session.odometerStart = 1000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveTracked1Activity.class);
        intent.putExtra("DrivingSession", session);
        DriveTracked1Activity info = start(intent);
        click(info, R.id.button_next);
        // An empty field is refused before any comparison is made.
        assertTrue(dialogText().startsWith("Odometer required\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) info.findViewById(R.id.edit_odometer_end)).setText("999");
        click(info, R.id.button_next);
        assertTrue(dialogText().startsWith("Odometer value cannot be lower than at the start: 1000\n"));
        // Both refusals leave the screen where it is.
        assertNull(shadowOf(info).peekNextStartedActivity());
    }

    /** The badge a goal row shows: a check (picked), a lock, or none (0). */
    static int badge(RecyclerView list, int position) {
        ImageView badge = row(list, position).findViewById(R.id.image_badge);
        // getCreatedFromResId gives the drawable's resource id; a hidden badge counts as 0.
        return badge.getVisibility() != View.VISIBLE ? 0 : shadowOf(badge.getDrawable()).getCreatedFromResId();
    }

    static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.list_item_view).performClick();
    }

    @Test
    public void goalsOfAStageUnlockOnlyOnceAGoalOfTheStageBeforeIsPicked() throws Exception {
        register("learner", LEARNER, "L100");
        signIn(LEARNER);
        // An empty session is enough for the goals list to load.
        DriveTracked2Activity goals = Robolectric.buildActivity(DriveTracked2Activity.class,
                new Intent().putExtra("DrivingSession", new DrivingSession())).setup().get();
        RecyclerView list = goals.findViewById(R.id.recycler_main);
        await(() -> list.getAdapter() != null);
        // Row 7 is the first row of stage 2.
        int stage2 = 7, check = R.drawable.i_check_24b, lock = R.drawable.i_lock_24b;
        assertEquals(0, badge(list, 1));
        assertEquals(lock, badge(list, stage2));
        tap(list, stage2);
        // Tapping a locked goal changes nothing.
        assertEquals(lock, badge(list, stage2));

        tap(list, 1);
        assertEquals(check, badge(list, 1));
        // Picking a stage 1 goal removes the lock on stage 2.
        assertEquals(0, badge(list, stage2));
        tap(list, stage2);
        assertEquals(check, badge(list, stage2));

        tap(list, 1); // unpicked: stage 2 locks again, what was picked there stays
        assertEquals(0, badge(list, 1));
        assertEquals(check, badge(list, stage2));
        // Once stage 1 is empty again, the rest of stage 2 locks, and a tap on it is ignored.
        assertEquals(lock, badge(list, stage2 + 1));
        tap(list, stage2 + 1);
        assertEquals(lock, badge(list, stage2 + 1));
    }

    // ---- refusals and reused rows --------------------------------------------------------------

    /** A refused approval poll (here an expired token) is passed over and the next poll goes on. */
    @Test
    public void aRefusedApprovalPollKeepsTheLearnerWaiting() throws Exception {
        pair(true);
        DrivingSession session = startedDrive(1000);
        api().learner_endSession(learner.user.id, session.id, auth(learner), forSupervisor("duration", 60,
                "odometer_end", 1001)).execute();
        // The main screen is finished so only the goals screen keeps running.
        signIn(LEARNER).finish();
        SharedPreferences tokens = RuntimeEnvironment.getApplication().getSharedPreferences("accessToken", 0);
        String token = tokens.getString("accessToken", "");
        // The token in the "accessToken" preferences is swapped, so the screen's next calls send
        // it and are refused.
        tokens.edit().putString("accessToken", "expired").commit();
        DriveTracked2Activity goals = Robolectric.buildActivity(DriveTracked2Activity.class,
                new Intent().putExtra("DrivingSession", session)).setup().get();
        Thread.sleep(1500); // the first poll answers 401
        idle();
        // With the real token back and the end approved, a later poll takes the learner home.
        tokens.edit().putString("accessToken", token).commit();
        api().supervisor_endSession(supervisor.user.id, session.id, auth(supervisor), new HashMap<>()).execute();
        assertEquals(LearnerMainActivity.class.getName(), next(goals).getComponent().getClassName());
    }

    /** The toolbar is the action bar, and its button starts the drawer sliding open. */
    @Test
    public void supervisorsToolbarIsTheActionBarAndOpensTheDrawer() throws Exception {
        register("supervisor", SUPERVISOR, "S200");
        AppCompatActivity main = (AppCompatActivity) signIn(SUPERVISOR);
        assertNotNull(main.getSupportActionBar());
        // A one-element array lets the anonymous listener record the last state.
        int[] state = {DrawerLayout.STATE_IDLE};
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // SETTLING means the drawer has begun moving but has not yet settled open.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
    }

    /** Approved on another phone and begun: approving here is refused and says so, and the request goes. */
    @Test
    public void supervisorIsToldWhenAnApprovalIsRefusedAndAGoneRequestClears() throws Exception {
        pair(true);
        String id = api().learner_startSession(learner.user.id, auth(learner), forSupervisor("car_id", carId,
                "odometer_start", 500)).execute().body().driving_session.id;
        Activity main = signIn(SUPERVISOR);
        await(() -> text(main, R.id.text_drive_approve_status).startsWith("Learner wants to start"));
        api().supervisor_startSession(supervisor.user.id, id, auth(supervisor), new HashMap<>()).execute();
        // The request is approved and begun from the API side while the screen still shows it as
        // pending.
        api().learner_startSessionApproved(learner.user.id, id, auth(learner), forSupervisor()).execute();
        click(main, R.id.button_approve_session);
        await(() -> dialogText().startsWith("Please try again\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Closing the refusal dialog reloads the screen, which now finds nothing pending.
        await(() -> text(main, R.id.text_drive_approve_status).equals("There is no pending session request!"));

        api().learner_endSession(learner.user.id, id, auth(learner), forSupervisor("duration", 60,
                "odometer_end", 520)).execute();
        await(() -> text(main, R.id.text_drive_approve_status).startsWith("Learner wants to end"));
        api().supervisor_endSession(supervisor.user.id, id, auth(supervisor), new HashMap<>()).execute();
        // The end is handled the same way: approved elsewhere, then refused here.
        api().learner_endSessionApproved(learner.user.id, id, auth(learner), forSupervisor()).execute();
        click(main, R.id.button_approve_session);
        await(() -> dialogText().startsWith("Please try again\n"));
    }

    /** The name a list row shows once reused for an item with no supervisor. */
    static String reusedName(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        adapter.bindViewHolder(row, 0);
        // Item 0 is bound first and item 1 into the same holder, as a recycled row would be.
        adapter.bindViewHolder(row, 1);
        return ((TextView) row.itemView.findViewById(R.id.text_supervisor_name)).getText().toString();
    }

    @Test
    public void aReusedRowShowsNoSupervisorForAnItemWithoutOne() {
        User sam = new User();
        sam.name = "Sam sup";
        sam.isSupervisorInstructor = false;
        LearnerSupervisor linked = new LearnerSupervisor(), waiting = new LearnerSupervisor();
        linked.isOk4Supervisor = true;
        linked.supervisor = sam;
        // waiting has no supervisor, so the reused row must clear the name left by item 0.
        waiting.isOk4Supervisor = false;
        SupervisorsDTO links = new SupervisorsDTO();
        links.supervisors = Arrays.asList(linked, waiting);
        assertEquals("", reusedName(new DriveAdapter(links, RuntimeEnvironment.getApplication(), null)));

        DrivingSession withSam = new DrivingSession(), alone = new DrivingSession();
        withSam.supervisor = sam;
        // Both sessions get distance and duration so binding has values to show; only alone lacks
        // a supervisor.
        withSam.metersTravelled = alone.metersTravelled = 1000;
        withSam.duration = alone.duration = 600;
        DrivingSessionsDTO logbook = new DrivingSessionsDTO();
        logbook.sessions = Arrays.asList(withSam, alone);
        assertEquals("", reusedName(new DrivingSessionsAdapter(logbook, RuntimeEnvironment.getApplication(), null)));
    }
}
