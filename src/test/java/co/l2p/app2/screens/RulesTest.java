/*
 * Tests rules the learning-goal picker and the add-car screen keep. pickGoals starts
 * ExternalLogbookLearningGoalsActivity with a preselection, waits for its rows, taps the given
 * rows in order, presses Up and returns the learning_goals list from the result. The second test
 * first records a goal on a drive through the API, using linkedLearner, addCar and drive, so the
 * picker sees it as already held.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.l2p.app2.R;
import co.l2p.app2.activity.ExternalLogbookLearningGoalsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules the screens rest on: goal stages in the picker, a refused car, a revoked sign-in. */
public class RulesTest extends ScreensCase {
    private static ArrayList<String> pickGoals(ArrayList<String> preselected, int... rows) {
        Activity goals = start(new Intent(RuntimeEnvironment.getApplication(), ExternalLogbookLearningGoalsActivity.class)
                .putStringArrayListExtra("learning_goals", preselected));
        // More than 7 children means row 7, the first stage-2 goal, exists. list() lays the view
        // out 4000 tall so the rows get bound.
        await(() -> list(goals, R.id.recycler_main).getChildCount() > 7);
        for (int row : rows) {
            // Rows are tapped in argument order, which matters because a stage-2 tap is refused
            // until a stage-1 goal is picked.
            list(goals, R.id.recycler_main).getChildAt(row).findViewById(R.id.list_item_view).performClick();
        }
        // Pressing Up is what sets the result intent read on the next line.
        shadowOf(goals).clickMenuItem(android.R.id.home);
        return shadowOf(goals).getResultIntent().getStringArrayListExtra("learning_goals");
    }

    @Test
    public void goalPickerUnlocksAStageOnlyAfterAGoalOfTheOneBeforeAndKeepsThePreselection() throws Exception {
        register("learner", "lea@x.au", "L100");
        signIn("lea@x.au");
        // Rows: 0 stage 1 header, 1-5 goals 1-5, 6 stage 2 header, 7 goal 6.
        assertEquals(Arrays.asList(), pickGoals(new ArrayList<>(), 7));
        // Trace: tapping 7 is refused, tapping 1 picks "1", and tapping 7 is now allowed, giving
        // ["1", "6"].
        assertEquals(Arrays.asList("1", "6"), pickGoals(new ArrayList<>(), 7, 1, 7));
        // With no taps, the preselection comes back as given, even a stage-2 goal.
        assertEquals(Arrays.asList("5", "6"), pickGoals(new ArrayList<>(Arrays.asList("5", "6"))));

        // Left before the goals load (here they cannot), the picker hands back what it was given.
        server.stop();
        Activity goals = start(new Intent(RuntimeEnvironment.getApplication(), ExternalLogbookLearningGoalsActivity.class)
                .putStringArrayListExtra("learning_goals", new ArrayList<>(Arrays.asList("1"))));
        shadowOf(goals).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList("1"), shadowOf(goals).getResultIntent().getStringArrayListExtra("learning_goals"));
    }

    @Test
    public void goalPickerUnlocksTheNextStageForOneHeldGoalOfTheOneBefore() throws Exception {
        linkedLearner("supervisor");
        addCar("Corolla", "ABC123");
        drive(30, "1");
        // The drive already holds goal "1", so goal 6 opens without any stage-1 pick in the
        // picker.
        assertEquals(Arrays.asList("6"), pickGoals(new ArrayList<>(), 7));
        // Picking and unpicking another stage 1 goal leaves the held one counting.
        assertEquals(Arrays.asList("6"), pickGoals(new ArrayList<>(), 2, 2, 7));
    }

    @Test
    public void refusedCarShowsTheServersMessageAndStays() throws Exception {
        register("learner", "lea@x.au", "L100");
        Activity cars = drawer(signIn("lea@x.au"), R.id.nav_l_cars);
        click(cars, R.id.button_add_car);
        Activity add = start(shadowOf(cars).getNextStartedActivity());
        type(add, R.id.edit_registration_no, "ABC123");
        click(add, R.id.button_add_car);
        // Only a registration number is typed, so the server refuses the car.
        await(() -> dialogText().startsWith("Please try again"));
        // Passing dialogText() as the message makes a failure show the text the dialog actually
        // had.
        assertTrue(dialogText(), dialogText().toLowerCase().contains("name"));
        assertTrue(!add.isFinishing());
    }

}
