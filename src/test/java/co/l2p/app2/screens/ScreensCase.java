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

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.IOException;
import java.util.HashMap;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Helpers for the list and drawer screens: a drawer item, a list's rows, a row's popup menu. */
abstract class ScreensCase extends AppTestCase {
    /** Picks a drawer item and starts the screen it opens. */
    static <T extends Activity> T drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return start(shadowOf(main).getNextStartedActivity());
    }

    static RecyclerView list(Activity a) {
        return list(a, R.id.recycler_view_main);
    }

    /** The list with this id, laid out tall enough to show its rows. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Waits until the list shows this many rows, and gives their texts. */
    static String rows(Activity a, int count) {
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
            if (item.getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pauses and resumes the screen, as coming back to it from another one does. */
    static void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * Registers a learner and a supervisor of the given type (licence S200), links them, has the
     * supervisor approve, and returns the learner's dashboard, signed in.
     */
    static Activity linkedLearner(String supervisorType) throws IOException {
        register("learner", "lea@x.au", "L100");
        register(supervisorType, "ian@x.au", "S200");
        signIn("lea@x.au");
        HashMap<String, Object> licence = new HashMap<>();
        licence.put("license_no", "S200");
        api().learner_addSupervisor(AppHelper.signInValue("id"), AppHelper.authHeader(), licence).execute();
        String link = api().learner_readSupervisors(AppHelper.signInValue("id"), AppHelper.authHeader())
                .execute().body().supervisors.get(0).id;
        signIn("ian@x.au");
        api().supervisor_approveLearner(AppHelper.signInValue("id"), link, AppHelper.authHeader()).execute();
        return signIn("lea@x.au");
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

    /** Taps the item at this position in the latest dialog's list. */
    static void pick(int position) {
        ListView items = dialog().getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the latest dialog (support or framework). */
    static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the pad of SignatureActivity with a stroke, then taps Done. */
    static void sign(Activity signature) {
        Bitmap ink = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.BLACK);
        ((SignaturePad) signature.findViewById(R.id.signature_pad)).setSignatureBitmap(ink);
        click(signature, R.id.button_done);
    }

    static boolean empty(Activity a) {
        return a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
    }
}
