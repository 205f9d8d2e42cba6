package co.l2p.app2.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import co.l2p.app2.AppTestCase;
import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.LearnerSupervisor;
import co.l2p.app2.model.SignInDTO;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Helpers for the list and drawer screens: a drawer item, a list's rows, a row's popup menu. */
abstract class ScreensCase extends AppTestCase {
    /** Picks a drawer item and starts the screen it opens. */
    static <T extends Activity> T drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The item starts its screen as an intent, which is started here.
        return start(shadowOf(main).getNextStartedActivity());
    }

    static RecyclerView list(Activity a) {
        return list(a, R.id.recycler_view_main);
    }

    /** The list with this id, laid out tall enough to show its rows. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Laid out at 1000 by 4000 pixels. Without a layout the list has no child views and
        // getChildAt gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Waits until the list shows this many rows, and gives their texts. */
    static String rows(Activity a, int count) {
        // Both conditions are needed: the list may be visible before its rows are bound.
        await(() -> a.findViewById(R.id.recycler_view_main).getVisibility() == View.VISIBLE
                && list(a).getChildCount() == count);
        return texts(list(a));
    }

    /** Taps the row, then the item with this title in the popup menu it opens. */
    static void rowMenu(Activity a, int row, String title) {
        list(a).getChildAt(row).findViewById(R.id.list_item_view).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            // Every item with a matching title is clicked. A title found in no item clicks
            // nothing.
            if (item.getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        // Runs the work the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pauses and resumes the screen, as coming back to it from another one does. */
    static void resume(Activity a) {
        // Pause then resume, so the screen's onResume reloads what it shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** The linked supervisor's id and auth header: they act from their own phone through the API. */
    static String supId, supAuth;

    /**
     * Registers a learner and a supervisor of the given type (licence S200), links them, has the
     * supervisor approve, and returns the learner's dashboard, signed in.
     */
    static Activity linkedLearner(String supervisorType) throws IOException {
        register("learner", "lea@x.au", "L100");
        register(supervisorType, "ian@x.au", "S200");
        Activity main = signIn("lea@x.au");
        link("ian@x.au", "S200");
        return main;
    }

    /** Links the signed-in learner to this registered supervisor, who approves; supId and supAuth are theirs. */
    static void link(String email, String licenceNo) throws IOException {
        HashMap<String, Object> body = new HashMap<>();
        body.put("username", email);
        body.put("password", "secret1");
        SignInDTO sup = api().signIn(body, "").execute().body();
        supId = sup.user.id;
        // The supervisor's header is "L2P " followed by their token, the same form the learner's
        // calls use.
        supAuth = "L2P " + sup.accessToken;
        HashMap<String, Object> licence = new HashMap<>();
        licence.put("license_no", licenceNo);
        // Sent as the learner, who asks for the link by the supervisor's licence number.
        api().learner_addSupervisor(me(), AppHelper.authHeader(), licence).execute();
        List<LearnerSupervisor> links = api().learner_readSupervisors(me(), AppHelper.authHeader()).execute().body().supervisors;
        // The newest link is last in the list. With a second supervisor linked later, that is the
        // second entry.
        api().supervisor_approveLearner(supId, links.get(links.size() - 1).id, supAuth).execute();
    }

    /** Sets one field of the supervisor's profile ("" clears it), as they would from their phone. */
    static void supervisorProfile(String field, String value) throws IOException {
        // A single multipart form field, with no file part.
        api().updateUser(supId, supAuth, Collections.singletonMap(field, RequestBody.create(MultipartBody.FORM, value)), null).execute();
    }

    static String me() {
        return AppHelper.signInValue("id");
    }

    /** A completed drive in the learner's first car, through the calls both phones make. */
    static void drive(int minutes, String... goals) throws IOException {
        String auth = AppHelper.authHeader();
        HashMap<String, Object> p = new HashMap<>();
        p.put("supervisor_id", supId);
        // Uses the first car, so addCar must run before drive.
        p.put("car_id", api().user_readCars(me(), auth).execute().body().cars.get(0).id);
        p.put("odometer_start", 1000);
        // Each step answers the one before it: the learner starts, the supervisor confirms, and
        // the learner sees the approval. Ending follows the same order.
        String sid = api().learner_startSession(me(), auth, p).execute().body().driving_session.id;
        api().supervisor_startSession(supId, sid, supAuth, new HashMap<>()).execute();
        api().learner_startSessionApproved(me(), sid, auth, new HashMap<>()).execute();
        // Duration is in seconds: 30 minutes gives 1800.
        p.put("duration", minutes * 60);
        p.put("odometer_end", 1025);
        // 25000 metres matches the odometer going from 1000 to 1025.
        p.put("meters_travelled", 25000);
        p.put("learning_goals", Arrays.asList(goals));
        api().learner_endSession(me(), sid, auth, p).execute();
        api().supervisor_endSession(supId, sid, supAuth, new HashMap<>()).execute();
        api().learner_endSessionApproved(me(), sid, auth, new HashMap<>()).execute();
    }

    /** Manual entries from hour `from` to hour `to` (UTC) on each of the `days` days before today. */
    static void logHours(int days, int from, int to) throws IOException {
        // d starts at 1, so every entry is before today. With days = 4, the entries run from
        // yesterday back four days.
        for (int d = 1; d <= days; d++) {
            // A UTC date followed by "T". Hour 6 gives "...T06:00:00+0000" below.
            String day = LocalDate.now(ZoneOffset.UTC).minusDays(d) + "T";
            Map<String, RequestBody> form = new HashMap<>();
            String[][] fields = {{"supervisor_last_name", "ian"}, {"supervisor_state", "NSW"},
                    {"supervisor_license_no", "S200"}, {"supervisor_license_expiry_date", "2030-01-01"},
                    {"vehicle_registration_no", "ABC123"}, {"odometer_start", "1"}, {"odometer_end", "2"},
                    {"place_from", "A"}, {"place_to", "B"}, {"date", day + "00:00:00+0000"},
                    {"started_time", day + String.format("%02d:00:00+0000", from)},
                    {"ended_time", day + String.format("%02d:00:00+0000", to)}, {"road_conditions", "[\"Sealed\"]"},
                    {"weather_conditions", "[\"Fine\"]"}, {"traffic_conditions", "[\"Light\"]"}};
            for (String[] field : fields) {
                form.put(field[0], RequestBody.create(MultipartBody.FORM, field[1]));
            }
            // A one-byte PNG part stands for the signature the form requires.
            MultipartBody.Part signature = MultipartBody.Part.createFormData("file1", "s.png",
                    RequestBody.create(MediaType.parse("image/png"), new byte[] {1}));
            // Fails at setup, rather than leaving later totals to be puzzled over.
            if (!api().learner_saveExternalLogbook(me(), AppHelper.authHeader(), form, signature).execute().isSuccessful()) {
                throw new AssertionError("manual entry refused");
            }
        }
    }

    static void addCar(String name, String registration) throws IOException {
        HashMap<String, Object> car = new HashMap<>();
        car.put("name", name);
        car.put("registration_no", registration);
        api().user_addCar(AppHelper.signInValue("id"), AppHelper.authHeader(), car).execute();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The items of the latest dialog's list, one a line ("" when it has none). */
    static String items() {
        Dialog d = ShadowDialog.getLatestDialog();
        // "" unless the latest dialog is a support AlertDialog that is still showing.
        ListView items = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getListView() : null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
            out.append(items.getAdapter().getItem(i)).append('\n');
        }
        return out.toString();
    }

    /** Taps the item at this position in the latest dialog's list. */
    static void pick(int position) {
        ListView items = dialog().getListView();
        // Gets the row view from the adapter, so the click carries a real view, then runs the
        // posted work.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the latest dialog (support or framework). */
    static void ok() {
        // Date and time pickers are framework AlertDialogs, while the app's own dialogs use the
        // support class.
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the pad of SignatureActivity with a stroke, then taps Done. */
    static void sign(Activity signature) {
        // A 60 by 30 all-black bitmap, so the pad holds a non-empty signature.
        Bitmap ink = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.BLACK);
        ((SignaturePad) signature.findViewById(R.id.signature_pad)).setSignatureBitmap(ink);
        click(signature, R.id.button_done);
    }

    static boolean empty(Activity a) {
        return a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
    }
}
