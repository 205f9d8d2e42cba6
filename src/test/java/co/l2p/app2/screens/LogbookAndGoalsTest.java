/*
 * Tests the logbook and learning goal screens for a learner with one drive on goal "1", and the
 * goal catalogue as a supervisor sees it. Goal pages are checked through the HTML handed to the
 * page's WebView, which page reads back. openGoal waits for the goal list to load before opening a
 * goal.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import co.l2p.app2.R;

import org.junit.Test;

/** The logbook (list, a session, export) and the learning goals (list, a goal's page). */
public class LogbookAndGoalsTest extends ScreensCase {
    /** Taps the goal row at this position and returns the goal's page with the HTML it shows. */
    private static Activity openGoal(Activity goals, int row) {
        // Rows arrive from the server, so this waits until a row exists at the given position
        // before tapping it.
        await(() -> list(goals).getChildCount() > row);
        list(goals).getChildAt(row).findViewById(R.id.list_item_view).performClick();
        return start(shadowOf(goals).getNextStartedActivity());
    }

    private static String page(Activity goal) {
        // The page is loaded from a string, so its HTML is read from the last loadDataWithBaseURL
        // call rather than from a URL.
        return shadowOf((WebView) goal.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void learnerReadsASessionAndExportsTheLogbook() throws Exception {
        Activity main = linkedLearner("supervisor");
        addCar("Corolla", "ABC123");
        drive(30, "1");
        Activity logbook = drawer(main, R.id.nav_l_logbook);
        assertTrue(rows(logbook, 1).startsWith("Sam ian\n"));

        list(logbook).getChildAt(0).findViewById(R.id.list_item_view).performClick();
        await(() -> dialogText().startsWith("Driving Session"));
        assertTrue(dialogText(), dialogText().contains("Supervisor: Sam ian\nCar: Corolla (ABC123)\n"));
        // The drive records an odometer start of 1000 and an end of 1025.
        assertTrue(dialogText(), dialogText().contains("Odometer start: 1000\nOdometer end: 1025\n"));
        assertTrue(dialogText(), dialogText().contains("Learning goals: Getting ready to drive"));
        ok();

        click(logbook, R.id.button_export_logbook);
        await(() -> dialogText().startsWith("Logbook Export"));
    }

    @Test
    public void learnerSeesAReachedGoalAndItsPage() throws Exception {
        Activity main = linkedLearner("supervisor");
        addCar("Corolla", "ABC123");
        drive(30, "1");
        Activity goals = drawer(main, R.id.nav_l_learning_goals);
        // Row 0 holds the stage heading "Stage 1 - Car control", so row 1 is goal 1, the goal the
        // drive reached.
        Activity goal = openGoal(goals, 1);
        assertEquals(View.VISIBLE, list(goals).getChildAt(1).findViewById(R.id.image_badge).getVisibility());
        assertTrue(page(goal).contains("<h2>Getting ready to drive</h2>Adjust the seat"));
        // The info panel shows on a learner's goal page; on a supervisor's page it is gone.
        assertEquals(View.VISIBLE, goal.findViewById(R.id.layout_info).getVisibility());
    }

    @Test
    public void supervisorReadsTheCatalogueAndAGoal() throws Exception {
        register("supervisor", "sue@x.au", "S200");
        Activity goals = drawer(signIn("sue@x.au"), R.id.nav_s_learning_goals);
        Activity goal = openGoal(goals, 1);
        assertTrue(texts(list(goals)), texts(list(goals)).startsWith("Stage 1 - Car control\n1\nGetting ready to drive\n"));
        assertTrue(page(goal).contains("<h2>Getting ready to drive</h2>"));
        assertEquals(View.GONE, goal.findViewById(R.id.layout_info).getVisibility());
    }
}
