/*
 * A stand-in for the L2P app's API server, for running and testing the app on this machine:
 * the records it keeps in memory, and its time helpers.
 *
 * Field names are the JSON keys that the app's models read (their @SerializedName), so Gson
 * writes a record as the app expects it; transient fields stay on the server.
 */
package co.l2p.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

final class Records {
    private Records() {
    }

    /** A learner (user_type 1) or a supervisor (user_type 2; an instructor is one too). */
    static final class User {
        String id, email, username, name, first_name, last_name, gsm, date_of_birth, state,
                licence_card_stock_no, licence_grace_period_issue_date, permit_no, permit_expiry_date,
                license_class, license_no, license_expiry_date, photo_profile, device_token;
        Integer user_type;
        Boolean is_supervisor_instructor = false, is_licence_in_grace_period = false,
                is_active = true, is_confirmed = true, is_deleted = false, is_bot = false;
        /** The learner licence's first issue date, as last typed on the declaration form. */
        transient String passwordHash, salt, prefToken, firstIssueDate;
    }

    static final class Car {
        String id, user_id, name, registration_no;
        Integer is_deleted = 0;
    }

    /** A learner-supervisor link; it waits until the supervisor approves it (is_ok4_supervisor). */
    static final class Link {
        String id, learner_id, supervisor_id;
        Boolean is_ok4_learner = true, is_ok4_supervisor = false, is_deleted = false;
    }

    /** What a tracked drive and a manual entry share: times, durations, conditions, goals. */
    abstract static class Entry {
        String id, learner_id, started_at, ended_at, tz_local_identifier, road_condition,
                weather_condition, traffic_condition;
        Integer duration, day_duration, night_duration, day_duration_effective,
                night_duration_effective, odometer_start, odometer_end, tz_local_seconds_from_gmt;
        Boolean is_supervisor_instructor = false, is_deleted = false;
        List<String> road_conditions = new ArrayList<>(), weather_conditions = new ArrayList<>(),
                traffic_conditions = new ArrayList<>();
        /** Start in epoch seconds; the order of the logbook. */
        transient long start;
        transient List<String> goalIds = new ArrayList<>();

        void conditions(List<String> road, List<String> weather, List<String> traffic) {
            road_conditions = road == null ? new ArrayList<>() : road;
            weather_conditions = weather == null ? new ArrayList<>() : weather;
            traffic_conditions = traffic == null ? new ArrayList<>() : traffic;
            road_condition = String.join(", ", road_conditions);
            weather_condition = String.join(", ", weather_conditions);
            traffic_condition = String.join(", ", traffic_conditions);
        }

        /** Sets start, duration and the day/night split from a start and a length in seconds. */
        void span(long startEpoch, int seconds, int offset) {
            start = startEpoch;
            duration = Math.max(0, seconds);
            night_duration = nightSeconds(startEpoch, duration, offset);
            day_duration = duration - night_duration;
            started_at = iso(startEpoch, offset);
            ended_at = iso(startEpoch + duration, offset);
        }
    }

    /**
     * A tracked driving session. status: requested (waiting for the supervisor's start approval),
     * started, ending (end requested, waiting for the supervisor), completed, cancelled.
     */
    static final class Drive extends Entry {
        String supervisor_id, car_id, starts_at, ends_at, status;
        Integer meters_travelled, duration_adjustment, session_type = 1;
        Double average_speed;
        Boolean is_supervisor_approved_start = false, is_supervisor_approved_end = false;
        transient long touched;
        transient List<Coord> coords = new ArrayList<>();
    }

    static final class Coord {
        String id, driving_session_id;
        Double lat, lon, speed_mps;
    }

    /** A manual (paper logbook) entry, signed by its supervisor. */
    static final class Manual extends Entry {
        String date, started_time, ended_time, place_from, place_to, vehicle_registration_no,
                supervisor_last_name, supervisor_state, supervisor_license_no,
                supervisor_license_expiry_date, supervisor_licence_card_stock_no, supervisor_signature;
    }

    /** An uploaded file, served back under /files/{name}. */
    static final class Upload {
        final String fileName, type;
        final byte[] data;

        Upload(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type == null ? "application/octet-stream" : type;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Time

    /** The app's timestamp form, e.g. 2024-03-05T14:30:00+1000 (SimpleDateFormat and Joda read it). */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String iso(long epoch, int offset) {
        return OffsetDateTime.ofInstant(Instant.ofEpochSecond(epoch), ZoneOffset.ofTotalSeconds(offset)).format(STAMP);
    }

    /** Parses the app's timestamps (yyyy-MM-dd'T'HH:mm:ssZ, or ISO-8601); null if unreadable. */
    static OffsetDateTime stamp(String s) {
        try {
            return OffsetDateTime.parse(s, STAMP);
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(s);
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /** Parses yyyy-MM-dd; null if blank or unreadable. */
    static LocalDate day(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static final int NIGHT_ENDS = 6 * 3600, NIGHT_STARTS = 18 * 3600, DAY = 24 * 3600;

    /** Seconds of [start, start+seconds) that fall at night (18:00 to 06:00 local time). */
    static int nightSeconds(long start, int seconds, int offset) {
        int night = 0;
        long t = start, end = start + seconds;
        while (t < end) {
            long sod = Math.floorMod(t + offset, (long) DAY);
            long next = sod < NIGHT_ENDS ? NIGHT_ENDS : sod < NIGHT_STARTS ? NIGHT_STARTS : DAY + NIGHT_ENDS;
            long step = Math.min(end - t, next - sod);
            if (sod < NIGHT_ENDS || sod >= NIGHT_STARTS) {
                night += step;
            }
            t += step;
        }
        return night;
    }
}
