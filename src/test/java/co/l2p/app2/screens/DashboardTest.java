/*
 * Checks that the learner's dashboard, once resumed, shows the totals, goal count, progress bars
 * and update notice that the test server holds for a linked learner. The setup adds a car, a drive
 * covering every goal and two logHours entries, and announces an update. Every value asserted
 * afterwards is loaded from the server when the dashboard resumes.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import co.l2p.app2.R;

import org.junit.Test;

/** The learner's dashboard: totals, goals, panels and the update notice, from the server. */
public class DashboardTest extends ScreensCase {
    /**
     * Builds one character per view, "+" for VISIBLE and "-" for INVISIBLE or GONE, so "+--" means
     * only the first view shows.
     */
    private static String shown(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return out.toString();
    }

    private static int progress(Activity a, int id) {
        return ((ProgressBar) a.findViewById(id)).getProgress();
    }

    @Test
    public void showsTheLearnersTotalsGoalsAndUpdateNotice() throws Exception {
        Activity main = linkedLearner("supervisor");
        addCar("Corolla", "ABC123");
        // Goal ids run from "1" to "20", so the drive reaches every goal, the goal total reads 20
        // and the goals bar is full.
        String[] allGoals = new String[20];
        for (int i = 0; i < 20; i++) {
            allGoals[i] = Integer.toString(i + 1);
        }
        drive(30, allGoals);
        logHours(1, 10, 13);
        logHours(1, 20, 22);
        server.announceUpdate("Please update L2P from the store.");

        resume(main);
        await(() -> dialogText().contains("Please update L2P from the store."));
        assertEquals("Sam lea", text(main, R.id.text_name));
        assertEquals("5 2 20", text(main, R.id.text_total_hours) + " " + text(main, R.id.text_total_night_hours)
                + " " + text(main, R.id.text_total_learning_goals));
        assertEquals("5 of 120 hours logged, including 2 of 20 night hours.", text(main, R.id.noti_1));
        assertEquals("15 6 36", progress(main, R.id.circle_progress_bar) + " " + progress(main, R.id.circle_progress_bar_night)
                + " " + progress(main, R.id.circle_progress_bar_night_hours));
        ProgressBar goals = main.findViewById(R.id.circle_progress_bar_goals);
        assertEquals("all goals fill the bar", goals.getMax(), goals.getProgress());
        assertEquals("+--", shown(main, R.id.layout_add_external_hours,
                R.id.layout_record_completion_submittable, R.id.layout_record_completion_submitted));
    }
}
