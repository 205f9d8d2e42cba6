package co.l2p.app2.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.l2p.app2.AppTestCase;
import co.l2p.app2.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the sign-in, registration and profile tests. */
abstract class AccountTestCase extends AppTestCase {
    /** What the server now holds for the user, read through a sign-in that sends no device token. */
    static User serverUser(String email) throws IOException {
        // Signs in with the fixed test password, so this works only for accounts registered with
        // "secret1".
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", email);
        map.put("password", "secret1");
        return api().signIn(map, null).execute().body().user;
    }

    /**
     * Each call signs in again and returns that sign-in's token, so it works only for accounts
     * with the fixed password.
     */
    static String accessToken(String email) throws IOException {
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", email);
        map.put("password", "secret1");
        return api().signIn(map, null).execute().body().accessToken;
    }

    /** The dialog on top of those showing; null when none is, or while the progress dialog is. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the last shown dialog back, skipping those already dismissed, so the first
        // one still showing is the one on top.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                // A showing progress dialog on top gives null rather than an alert dialog beneath
                // it.
                return shown.get(i) instanceof AlertDialog ? (AlertDialog) shown.get(i) : null;
            }
        }
        return null;
    }

    /** The texts of the dialog on top, or "" when none is showing. */
    static String top() {
        return alert() == null ? "" : texts(alert().getWindow().getDecorView());
    }

    /** Taps a button of the latest dialog. */
    static void tap(int which) {
        // Needs an alert dialog on top; otherwise alert() is null and this throws. Idling runs
        // what the click posts, such as the next dialog, before the caller looks.
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The first view of the type under the view (the dialogs' e-mail field has no id). */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first from the view itself; null when nothing under it has the type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Focuses a picker field as a tap would, then picks the item of the list that opens. */
    static void pick(Activity activity, int id, String item) {
        // The field opens its list on focus, and the idle lets that dialog show before it is read.
        activity.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = alert().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the item's toString, so an item must be given as it is listed.
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Focuses a date field, sets the date picker that opens and taps its OK. */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken as the latest dialog, so the focus must have opened the date picker and nothing
        // after it.
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, callers give 1 to 12: (2031, 5, 6) sets 6 May 2031.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, int id) {
        // False also when a parent is hidden, not only the view itself.
        return activity.findViewById(id).isShown();
    }
}
