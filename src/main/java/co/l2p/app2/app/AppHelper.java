/*
 * Static helpers shared by the app: reading the stored access token, device token and sign-in
 * values, formatting timestamps, durations and speeds, reporting the device time zone, building
 * image URLs, and listing driving-time adjustment choices. The token readers share preference
 * files with code that writes them, such as L2pFirebaseInstanceIDService for the device token, and
 * prepareDrivingTimeAdjustments uses formatTime for its labels.
 */
package co.l2p.app2.app;

import android.content.SharedPreferences;

import com.zeroone.conceal.ConcealPrefRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import static android.content.Context.MODE_PRIVATE;

public class AppHelper {
    public static String authHeader() {
        // With no stored token the header is only the prefix and a trailing space.
        SharedPreferences settings = L2pApp.getInstance().getSharedPreferences("accessToken", MODE_PRIVATE);
        return "L2P " + settings.getString("accessToken", "");
    }

    public static String deviceToken() {
        SharedPreferences settings = L2pApp.getInstance().getSharedPreferences("deviceToken", MODE_PRIVATE);
        return settings.getString("deviceToken", "");
    }

    public static boolean isValidEmail(String target) {
        return true;
    }


    /**
     * Gives an empty string, never null, when the repository is unset, the key is absent or the
     * stored value is null.
     */
    public static String signInValue(String key) {
        String res = "";
        ConcealPrefRepository repository = L2pApp.getInstance().concealPrefRepository;
        if (repository != null) {
            if (repository.contains(key)) {
                res = repository.getString(key, "");
                if (res == null) {
                    res = "";
                }
            }
        }
        return res;
    }

    public static String legacySignInValue(String key) {
        SharedPreferences settings = L2pApp.getInstance().getSharedPreferences("signInData", MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static String formatGMT(String utcTimestamp, String toFormat) {
        String res = "";
        if (utcTimestamp == null) {
            return res;
        }
        // Joda-Time parses the ISO-8601 string into the default zone, so the printed time is
        // local; malformed text throws IllegalArgumentException.
        DateTime dt = new DateTime(utcTimestamp);
        if (toFormat == null) {
            toFormat = "dd MMMM yyyy HH:mm";
        }
        DateTimeFormatter fmt = DateTimeFormat.forPattern(toFormat);
        res = fmt.print(dt);

        return res;
    }

    public static String timeZoneIdentifier() {
        return TimeZone.getDefault().getID();
    }

    public static int secondsFromGMT() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Offset at this instant with daylight saving included, e.g. 36000 for a zone ten hours
        // ahead.
        return tz.getOffset(now.getTime()) / 1000;
    }

    public static String baseS3 = "https://s3-ap-southeast-2.amazonaws.com/l2papp/";

    public static String uriS3(String imageFile) {
        return baseS3 + imageFile;
    }

    public static double mToKm(int meters) {
        return meters / 1000.0;
    }

    public static String stringifyKmh(int value) {
        return Integer.toString(value) + " km/h";
    }

    /**
     * Gives whole km/h, truncated; under 10 m or under one second gives 0. E.g. 10 km in 1800 s is
     * 10 / 0.5 h = 20.
     */
    public static int formatSpeed(double km, int seconds) {
        if (km < 0.01 || seconds < 1) {
            return 0;
        }

        float hours = (float) seconds / 3600;
        float kf = (float) km;
        return (int) (kf / hours);
    }

    /**
     * Minutes and seconds are padded to two digits but hours are not, e.g. 3725 gives 1:02:05.
     */
    public static String formatTime(int totalSecs) {
        int hours = totalSecs / 3600 % 3600;
        int minutes = (totalSecs / 60) % 60;
        int seconds = totalSecs % 60;

        String hh = String.format("%d:", hours);
        if (minutes < 10 && seconds < 10) {
            return hh + String.format("0%d:", minutes) + String.format("0%d", seconds);
        } else if (seconds < 10) {
            return hh + String.format("%d:", minutes) + String.format("0%d", seconds);
        } else if (minutes < 10) {
            return hh + String.format("0%d:", minutes) + String.format("%d", seconds);
        } else {
            return hh + String.format("%d:", minutes) + String.format("%d", seconds);
        }
    }

    /**
     * Rows are [offset seconds, label, selected flag]: increases from largest down, then the
     * selected No change row, then decreases from one minute to every whole minute. Increases
     * exist only from 60 minutes up, number 17% of the minutes capped at 20, and are dropped if
     * they would reach two hours; e.g. 6900 s (115 min) gives 19 candidates but keeps only +4 to
     * +1, then No change, then -1 to -115.
     */
    public static List<List<Object>> prepareDrivingTimeAdjustments(int totalSecs) {
        int wholeMins = (int) Math.floor(totalSecs / 60);
        int maxElements = 20;
        List<List<Object>> res = new ArrayList<>();
        int elemsToPrepare = 0;
        if (wholeMins > 59) {
            double percentToAdd = 0.17;
            elemsToPrepare = (int) Math.floor(percentToAdd * totalSecs / 60);
        }

        if (elemsToPrepare >= maxElements) {
            elemsToPrepare = maxElements;
        }

        for (int i = elemsToPrepare; i > 0; i--) {
            String minutesPluralized = (i == 1) ? "" : "s";
            String readableTime = AppHelper.formatTime(totalSecs + i * 60);
            if ((totalSecs + i * 60) < 120 * 60) {
                List<Object> list = new ArrayList<>();
                list.add(i * 60);
                list.add("+" + Integer.toString(i) + " min" + minutesPluralized + " " + readableTime);
                list.add(false);
                res.add(list);
            }
        }

        // Its index equals the number of increase rows kept.
        List<Object> list = new ArrayList<>();
        list.add(0);
        list.add("No change");
        list.add(true);
        res.add(list);

        if (wholeMins > 0) {
            for (int i = 1; i <= wholeMins; i++) {
                String minutesPluralized = (i == 1) ? "" : "s";
                String readableTime = AppHelper.formatTime(totalSecs - i * 60);
                List<Object> listi = new ArrayList<>();
                listi.add(-i * 60);
                listi.add("-" + Integer.toString(i) + " min" + minutesPluralized + " " + readableTime);
                listi.add(false);
                res.add(listi);
            }
        }

        return res;
    }
}
