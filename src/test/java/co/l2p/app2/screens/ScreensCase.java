package co.l2p.app2.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import co.l2p.app2.AppTestCase;
import co.l2p.app2.R;

import org.robolectric.shadows.ShadowPopupMenu;

/** Helpers for the list and drawer screens: a drawer item, a list's rows, a row's popup menu. */
abstract class ScreensCase extends AppTestCase {
    /** Picks a drawer item and starts the screen it opens. */
    static <T extends Activity> T drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return start(shadowOf(main).getNextStartedActivity());
    }

    static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view_main);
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

    static boolean empty(Activity a) {
        return a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
    }
}
