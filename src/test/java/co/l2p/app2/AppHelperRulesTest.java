/*
 * Checks AppHelper's clock text, whole km/h speed and driving-time adjustment list against fixed
 * numbers. Each adjustment row is compared through its toString as [seconds offset, label,
 * selected].
 */
package co.l2p.app2;

import static org.junit.Assert.assertEquals;

import co.l2p.app2.app.AppHelper;

import java.util.List;

import org.junit.Test;

/** The rules AppHelper's comments state for the drive's time, speed and time adjustments. */
public class AppHelperRulesTest {
    @Test
    public void formatTimeIsHoursThenZeroPaddedMinutesAndSeconds() {
        // 3725 s is 3600 + 2×60 + 5, so the hours stay unpadded while minutes and seconds always
        // take two digits.
        assertEquals("1:02:05", AppHelper.formatTime(3725));
        assertEquals("0:00:59", AppHelper.formatTime(59));
        assertEquals("0:10:00", AppHelper.formatTime(600));
        assertEquals("2:15:30", AppHelper.formatTime(8130));
        assertEquals("0:09:10", AppHelper.formatTime(550));
    }

    @Test
    public void formatSpeedIsWholeKmPerHourAndZeroForNoDistanceOrTime() {
        assertEquals(30, AppHelper.formatSpeed(5, 600));
        // 30 km in 4200 s (70 min) is about 25.7 km/h, so the expected 25 means the fraction is
        // dropped, not rounded.
        assertEquals(25, AppHelper.formatSpeed(30, 4200));
        assertEquals(0, AppHelper.formatSpeed(0.009, 600));
        assertEquals(0, AppHelper.formatSpeed(5, 0));
    }

    @Test
    public void timeAdjustmentsOfferIncreasesFromAnHourUnderTwoHoursAndEveryWholeMinuteOff() {
        // At 5400 s the rows run +15 down to +1 minutes, then the selected No change, then −1 down
        // to −90, the last landing exactly on 0:00:00.
        List<List<Object>> rows = AppHelper.prepareDrivingTimeAdjustments(90 * 60);
        assertEquals("[900, +15 mins 1:45:00, false]", rows.get(0).toString());
        assertEquals("[60, +1 min 1:31:00, false]", rows.get(14).toString());
        assertEquals("[0, No change, true]", rows.get(15).toString());
        assertEquals("[-60, -1 min 1:29:00, false]", rows.get(16).toString());
        assertEquals("[-5400, -90 mins 0:00:00, false]", rows.get(rows.size() - 1).toString());
        assertEquals(15 + 1 + 90, rows.size());

        rows = AppHelper.prepareDrivingTimeAdjustments(110 * 60); // 18 offered, those reaching 2 h dropped
        // +9 is the largest increase here because +10 would reach 2:00:00.
        assertEquals("[540, +9 mins 1:59:00, false]", rows.get(0).toString());

        rows = AppHelper.prepareDrivingTimeAdjustments(59 * 60 + 30); // under an hour: no increase
        assertEquals("[0, No change, true]", rows.get(0).toString());
        // At 3570 s the deepest cut is 59 minutes, which leaves 30 s. At 59 s no whole minute
        // fits, so only No change is left.
        assertEquals("[-3540, -59 mins 0:00:30, false]", rows.get(rows.size() - 1).toString());
        assertEquals("[[0, No change, true]]", AppHelper.prepareDrivingTimeAdjustments(59).toString());
    }
}
