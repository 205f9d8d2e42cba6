/*
 * A stand-in for the L2P app's API server, for running and testing the app on this machine:
 * every endpoint of co.l2p.app2.api.AppService, with its rules, over the state of one server.
 *
 * Answers have the shapes the screens read: the models' @SerializedName fields, and for raw
 * bodies the keys the screens parse (success, message, ...). A refusal is an ApiError, which
 * ApiServer writes as {success:false, status_code, error, description, message}. ApiServer calls
 * the handlers under this object's lock.
 */
package co.l2p.stub;

import co.l2p.stub.ApiServer.ApiError;
import co.l2p.stub.ApiServer.Reply;
import co.l2p.stub.ApiServer.Req;
import co.l2p.stub.Records.Car;
import co.l2p.stub.Records.Coord;
import co.l2p.stub.Records.Drive;
import co.l2p.stub.Records.Entry;
import co.l2p.stub.Records.Link;
import co.l2p.stub.Records.Manual;
import co.l2p.stub.Records.Upload;
import co.l2p.stub.Records.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static co.l2p.stub.Records.day;
import static co.l2p.stub.Records.iso;
import static co.l2p.stub.Records.now;

final class Api {
    /** 120 logged hours, 20 of them at night; the course opens at 50 hours and credits 20. */
    static final int HOURS = 120, NIGHT_HOURS = 20, COURSE_OPENS = 50, COURSE_CREDIT = 20;
    /** The first 10 hours with an instructor count three times. */
    static final int INSTRUCTOR_TRIPLE = 10 * 3600;
    static final List<String> COURSES = Arrays.asList("Safer Drivers Course (classroom and in-vehicle coaching)",
            "Safer Drivers Course (online module and in-vehicle coaching)");

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private int seq;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Link> links = new LinkedHashMap<>();
    final Map<String, Drive> drives = new LinkedHashMap<>();
    final Map<String, Manual> manuals = new LinkedHashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final Map<String, JsonObject> declarations = new HashMap<>(), courses = new HashMap<>();
    /** The catalogue as served ("1".."N" -> {category, goals}). */
    final JsonObject catalogue = new JsonObject();
    /** The operator's notice asking learners to update the app (none when null). */
    volatile String updateNotice;
    /** Each goal of the catalogue by id. */
    final Map<String, JsonObject> goals = new LinkedHashMap<>();

    Api() {
        JsonObject all = new JsonParser().parse(new InputStreamReader(
                Api.class.getResourceAsStream("learning-goals.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> group : all.entrySet()) {
            if (!group.getValue().isJsonObject()) continue; // the "_about" line
            JsonObject g = group.getValue().getAsJsonObject();
            catalogue.add(group.getKey(), g);
            for (JsonElement goal : g.getAsJsonArray("goals")) {
                goal.getAsJsonObject().add("category", g.get("category"));
                goals.put(goal.getAsJsonObject().get("id").getAsString(), goal.getAsJsonObject());
            }
        }
    }

    void register(ApiServer s) {
        s.on("POST", "/users/sign-in", this::signIn);
        s.on("GET", "/users/access-token", r -> signInAnswer(auth(r), r.header("Authorization").substring(4).trim()));
        s.on("POST", "/users/update-device-token", this::updateDeviceToken);
        s.on("POST", "/users/resend-confirmation-email", r -> emailAction(r, "We have sent another confirmation email to "));
        s.on("POST", "/users/send-password-reset-email", r -> emailAction(r, "We have sent a password reset link to "));
        s.on("POST", "/users/sign-up/{type}", this::signUp);
        s.on("GET", "/users/{id}/cars", r -> obj("cars", carsOf(me(r, 0).id)));
        s.on("POST", "/users/{id}/cars", this::addCar);
        s.on("DELETE", "/users/{id}/cars/{carId}", this::deleteCar);
        s.on("GET", "/users/{id}", r -> obj("user", me(r, 0)));
        s.on("POST", "/users/{id}", this::updateUser);

        s.on("GET", "/learners/{id}/supervisors", r -> obj("supervisors", linksOf(me(r, 1), false)));
        s.on("POST", "/learners/{id}/supervisors", this::addSupervisor);
        s.on("DELETE", "/learners/{id}/learner-supervisors/{linkId}", r -> deleteLink(r, 1));
        s.on("GET", "/supervisors/{id}/learners", r -> obj("learners", linksOf(me(r, 2), false)));
        s.on("PUT", "/supervisors/{id}/learner-supervisors/{linkId}/approve", this::approveLink);
        s.on("DELETE", "/supervisors/{id}/learner-supervisors/{linkId}", r -> deleteLink(r, 2));

        s.on("GET", "/learners/{id}/pre-ride-info", this::prerideInfo);
        s.on("POST", "/learners/{id}/driving-sessions", this::startRequest);
        s.on("GET", "/supervisors/{id}/pending-session", this::pendingSession);
        s.on("PUT", "/supervisors/{id}/driving-sessions/{sid}/start_requested", r -> supervisorApproves(r, true));
        s.on("PUT", "/supervisors/{id}/driving-sessions/{sid}/end_requested", r -> supervisorApproves(r, false));
        s.on("GET", "/learners/{id}/driving-sessions/{sid}/approval/{action}", this::approval);
        s.on("PUT", "/learners/{id}/driving-sessions/{sid}/start_approved", this::startApproved);
        s.on("POST", "/learners/{id}/driving-sessions/{sid}/driving_session_coordinates", this::logCoordinate);
        s.on("PUT", "/learners/{id}/driving-sessions/{sid}/end_request", this::endRequest);
        s.on("PUT", "/learners/{id}/driving-sessions/{sid}/end_approved", this::endApproved);

        s.on("GET", "/learners/{id}/dashboard", this::dashboard);
        s.on("GET", "/learners/{id}/completed-sessions", this::logbook);
        s.on("GET", "/learners/{id}/completed-sessions/{sid}", this::logbookSession);
        s.on("GET", "/learners/{id}/export", this::export);
        s.on("GET", "/learners/{id}/learning-goals", r -> obj("goals", catalogue, "user_goals", ledger(me(r, 1).id).userGoals));
        s.on("GET", "/supervisors/{id}/learning-goals", r -> obj("goals", catalogue, "user_goals", noGoals(me(r, 2))));

        s.on("GET", "/learners/{id}/external-sessions", this::manualList);
        s.on("GET", "/learners/{id}/external-sessions/{eid}", this::manualRead);
        s.on("POST", "/learners/{id}/external-sessions", this::manualSave);
        s.on("DELETE", "/learners/{id}/external-sessions/{eid}", this::manualDelete);

        s.on("GET", "/learners/{id}/submit-record-completion", this::declarationRead);
        s.on("POST", "/learners/{id}/submit-record-completion", this::declarationSubmit);
        s.on("GET", "/learners/{id}/safer-drivers-course", this::courseRead);
        s.on("POST", "/learners/{id}/safer-drivers-course", this::courseSave);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private String nextId() {
        return Integer.toString(++seq);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String salt, String password) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    /** A JSON object from key/value pairs; null values are left out. */
    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static ApiError fail(int status, String message) {
        return new ApiError(status, message);
    }

    /** Refuses the request with the status and message unless ok. */
    private static void check(boolean ok, int status, String message) {
        if (!ok) throw fail(status, message);
    }

    private static Reply created(JsonObject body) {
        return new Reply(201, body);
    }

    /** The user of the "Authorization: L2P <access_token>" header, or 401. */
    private User auth(Req r) {
        String h = r.header("Authorization");
        String token = h != null && h.regionMatches(true, 0, "L2P ", 0, 4) ? h.substring(4).trim() : "";
        User u = users.get(tokens.get(token));
        if (u == null) throw new ApiError(401, "Unauthorized", token.isEmpty()
                ? "Please sign in: the access token is missing." : "Your session has expired. Please sign in again.");
        return u;
    }

    /** The signed-in user, who must be the {id} of the path and, unless type is 0, of that type. */
    private User me(Req r, int type) {
        User u = auth(r);
        check(u.id.equals(r.p.get("id")), 403, "You can only use your own account.");
        check(type == 0 || u.user_type == type, 403, type == 1 ? "Only learners can do this." : "Only supervisors can do this.");
        return u;
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** Keeps an upload and gives the name it is served under, /files/{name}. */
    private String store(Upload up) {
        String ext = up.fileName != null && up.fileName.lastIndexOf('.') > 0 ? up.fileName.substring(up.fileName.lastIndexOf('.'))
                : up.type.startsWith("image/") ? "." + up.type.substring(6) : "";
        String name = "f" + nextId() + "-" + randomHex(6) + ext.replaceAll("[^.\\w]", "");
        files.put(name, up);
        return name;
    }

    /** The labels of the fields (key, label, key, label...) that are blank. */
    private static List<String> missing(Req r, String... keyLabels) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < keyLabels.length; i += 2) if (r.text(keyLabels[i]).isEmpty()) out.add(keyLabels[i + 1]);
        return out;
    }

    private static void complete(List<String> missing) {
        check(missing.isEmpty(), 400, "Please fill in: " + String.join(", ", missing) + ".");
    }

    private static LocalDate dateField(Req r, String key, String label, boolean notInFuture) {
        LocalDate d = day(r.text(key));
        check(d != null, 400, "The " + label + " must be a date (yyyy-MM-dd).");
        check(!notInFuture || !d.isAfter(LocalDate.now()), 400, "The " + label + " cannot be in the future.");
        return d;
    }

    // ---------------------------------------------------------------------------------------
    // Users

    private static final List<String> PROFILE = Arrays.asList("first_name", "last_name", "gsm", "date_of_birth",
            "state", "licence_card_stock_no", "licence_grace_period_issue_date", "permit_no", "permit_expiry_date",
            "license_class", "license_no", "license_expiry_date");

    /** Copies the profile form's fields (those sent; "" clears) and photo onto the user. */
    private void applyProfile(User u, Req r) throws Exception {
        for (String key : Arrays.asList("permit_expiry_date", "license_expiry_date", "licence_grace_period_issue_date")) {
            if (!r.text(key).isEmpty()) dateField(r, key, key.replace('_', ' '), false);
        }
        for (String key : PROFILE) {
            if (r.str(key) != null) User.class.getDeclaredField(key).set(u, r.text(key).isEmpty() ? null : r.text(key));
        }
        // the form asks for the year of birth only; it is kept as a date, as the profile reads it
        if (u.date_of_birth != null && u.date_of_birth.matches("\\d{4}")) u.date_of_birth += "-01-01";
        if (r.str("is_temporary_licence") != null) u.is_licence_in_grace_period = Boolean.parseBoolean(r.text("is_temporary_licence"));
        u.name = ((u.first_name == null ? "" : u.first_name) + " " + (u.last_name == null ? "" : u.last_name)).trim();
        if (!r.files.isEmpty()) u.photo_profile = store(r.files.values().iterator().next());
    }

    private Object signUp(Req r) throws Exception {
        String type = r.p.get("type").toLowerCase();
        int userType = Arrays.asList("learner", "1").contains(type) ? 1
                : Arrays.asList("supervisor", "2", "instructor").contains(type) ? 2 : 0;
        check(userType != 0, 404, "Unknown user type '" + type + "': use learner, supervisor or instructor.");
        String email = r.text("email"), password = r.str("password") == null ? "" : r.str("password");
        check(!email.isEmpty() && !password.isEmpty(), 400, "Please enter your email address and a password.");
        check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400, "Please enter a valid email address.");
        check(password.equals(r.str("confirm_password")), 400, "The passwords do not match.");
        check(byEmail(email) == null, 409, "An account with the email address " + email + " already exists.");
        check("true".equalsIgnoreCase(r.text("is_tnc_accepted")), 400, "Please accept the terms and conditions.");
        User u = new User();
        u.id = nextId();
        u.email = u.username = email;
        u.user_type = userType;
        u.is_supervisor_instructor = type.equals("instructor");
        u.salt = randomHex(8);
        u.passwordHash = hash(u.salt, password);
        u.prefToken = randomHex(24);
        applyProfile(u, r);
        users.put(u.id, u);
        return created(obj("success", true, "message", "Thank you for registering. You can now sign in with " + email + ".", "user", u));
    }

    private Object signIn(Req r) throws Exception {
        String email = r.text("username").isEmpty() ? r.text("email") : r.text("username");
        String password = r.str("password") == null ? "" : r.str("password");
        User u = byEmail(email);
        if (email.isEmpty() || password.isEmpty() || u == null || !u.passwordHash.equals(hash(u.salt, password))) {
            throw new ApiError(401, "Sign in failed", email.isEmpty() || password.isEmpty()
                    ? "Please enter your email address and password." : "The email address or password is incorrect.");
        }
        String device = r.header("Device"); // the app sends its push token here
        if (device != null && !device.trim().isEmpty()) u.device_token = device.trim();
        String token = randomHex(24);
        tokens.put(token, u.id);
        return signInAnswer(u, token);
    }

    /** Also access-token's answer: the app keeps its token after that call, so the same one comes back. */
    private JsonObject signInAnswer(User u, String token) {
        return obj("access_token", token, "pref_token", u.prefToken, "user", u);
    }

    /** Keeps the Device header's token, or clears the device token when it is empty (the app's sign-out). */
    private Object updateDeviceToken(Req r) {
        User u = auth(r);
        String device = r.header("Device");
        u.device_token = device == null || device.trim().isEmpty() ? null : device.trim();
        return obj("success", true, "message", u.device_token == null ? "Device token cleared." : "Device token saved.");
    }

    private Object emailAction(Req r, String done) {
        String email = r.text("email");
        check(!email.isEmpty(), 400, "Please enter your email address.");
        check(byEmail(email) != null, 404, "We could not find an account with the email address " + email + ".");
        return obj("success", true, "message", done + email + ".");
    }

    private Object updateUser(Req r) throws Exception {
        User u = me(r, 0);
        if (r.str("email") != null) {
            String email = r.text("email");
            check(!email.isEmpty(), 400, "Please enter your email address.");
            User other = byEmail(email);
            check(other == null || other == u, 409, "An account with the email address " + email + " already exists.");
            u.email = u.username = email;
        }
        String password = r.str("password");
        if (password != null && !password.isEmpty()) { // the profile form sends "" when not changing it
            check(password.equals(r.str("confirm_password")), 400, "The passwords do not match.");
            u.passwordHash = hash(u.salt, password);
        }
        applyProfile(u, r);
        return obj("success", true, "message", "Your profile has been updated.", "user", u);
    }

    // ---------------------------------------------------------------------------------------
    // Cars

    private List<Car> carsOf(String userId) {
        return cars.values().stream().filter(c -> c.user_id.equals(userId) && c.is_deleted == 0).collect(Collectors.toList());
    }

    private Object addCar(Req r) {
        User u = me(r, 0);
        check(missing(r, "name", "", "registration_no", "").isEmpty(), 400, "Please enter the car's name and registration number.");
        Car c = new Car();
        c.id = nextId();
        c.user_id = u.id;
        c.name = r.text("name");
        c.registration_no = r.text("registration_no").toUpperCase();
        cars.put(c.id, c);
        return created(obj("success", true, "message", "Car added.", "car", c));
    }

    private Object deleteCar(Req r) {
        User u = me(r, 0);
        Car c = cars.get(r.p.get("carId"));
        check(c != null && c.user_id.equals(u.id) && c.is_deleted == 0, 404, "Car not found.");
        c.is_deleted = 1;
        return obj("success", true, "message", "Car deleted.");
    }

    // ---------------------------------------------------------------------------------------
    // Links between learners and supervisors

    /** The user's links, each with both users nested ("learner", "supervisor"). */
    private JsonArray linksOf(User u, boolean approvedOnly) {
        JsonArray out = new JsonArray();
        for (Link l : links.values()) {
            if (!l.is_deleted && u.id.equals(u.user_type == 1 ? l.learner_id : l.supervisor_id)
                    && (!approvedOnly || l.is_ok4_supervisor)) out.add(linkView(l));
        }
        return out;
    }

    private JsonObject linkView(Link l) {
        JsonObject o = gson.toJsonTree(l).getAsJsonObject();
        o.add("learner", gson.toJsonTree(users.get(l.learner_id)));
        o.add("supervisor", gson.toJsonTree(users.get(l.supervisor_id)));
        return o;
    }

    private Link link(String learnerId, String supervisorId) {
        return links.values().stream().filter(l -> !l.is_deleted && l.learner_id.equals(learnerId)
                && l.supervisor_id.equals(supervisorId)).findFirst().orElse(null);
    }

    /** The supervisor of the learner's approved link, or a refusal. */
    private User approvedSupervisor(User learner, String supervisorId) {
        check(supervisorId != null && !supervisorId.trim().isEmpty(), 400, "Please choose a supervisor.");
        Link l = link(learner.id, supervisorId.trim());
        check(l != null, 404, "This supervisor is not linked to you.");
        check(l.is_ok4_supervisor, 403, "This supervisor has not approved your request yet.");
        return users.get(l.supervisor_id);
    }

    private Object addSupervisor(Req r) {
        User u = me(r, 1);
        String lic = r.text("license_no").isEmpty() ? r.text("licence_no") : r.text("license_no");
        check(!lic.isEmpty(), 400, "Please enter the supervisor's licence number.");
        User s = users.values().stream().filter(x -> x.user_type == 2 && x.license_no != null
                && x.license_no.trim().equalsIgnoreCase(lic)).findFirst().orElse(null);
        check(s != null, 404, "No supervisor is registered with the licence number " + lic + ".");
        Link old = link(u.id, s.id);
        check(old == null, 409, old != null && old.is_ok4_supervisor ? "This supervisor is already linked to you."
                : "Your request is already waiting for this supervisor's approval.");
        Link l = new Link();
        l.id = nextId();
        l.learner_id = u.id;
        l.supervisor_id = s.id;
        links.put(l.id, l);
        return created(obj("success", true, "message", "Request sent. It is waiting for " + s.name + "'s approval.",
                "learner_supervisor", linkView(l)));
    }

    private Object approveLink(Req r) {
        User u = me(r, 2);
        Link l = links.get(r.p.get("linkId"));
        check(l != null && !l.is_deleted && l.supervisor_id.equals(u.id), 404, "Link not found.");
        l.is_ok4_supervisor = true;
        return obj("success", true, "message", "Learner approved.", "learner_supervisor", linkView(l));
    }

    private Object deleteLink(Req r, int type) {
        User u = me(r, type);
        Link l = links.get(r.p.get("linkId"));
        check(l != null && !l.is_deleted && u.id.equals(type == 1 ? l.learner_id : l.supervisor_id), 404, "Link not found.");
        l.is_deleted = true;
        return obj("success", true, "message", "Link removed.");
    }

    // ---------------------------------------------------------------------------------------
    // Driving sessions

    private Integer lastOdometer(String carId) {
        return drives.values().stream().filter(d -> carId.equals(d.car_id) && "completed".equals(d.status))
                .max(Comparator.comparingLong(d -> d.start)).map(d -> d.odometer_end).orElse(null);
    }

    /** A goal as the app's UserLearningGoal: the goal, and the entry that reached it. */
    private JsonObject userGoal(Entry e, String gid, boolean withEntry) {
        boolean drive = e instanceof Drive;
        return obj("id", e.id + "-" + gid, "user_id", e.learner_id, "learning_goal_id", gid, "learning_goal", goals.get(gid),
                drive ? "driving_session_id" : "external_session_id", e.id, "is_deleted", false,
                "driving_session", withEntry ? gson.toJsonTree(e) : null);
    }

    private JsonObject driveView(Drive d) {
        if ("completed".equals(d.status)) ledger(d.learner_id);
        JsonObject o = gson.toJsonTree(d).getAsJsonObject();
        o.add("learner", gson.toJsonTree(users.get(d.learner_id)));
        o.add("supervisor", gson.toJsonTree(users.get(d.supervisor_id)));
        if (cars.containsKey(d.car_id)) o.add("car", gson.toJsonTree(cars.get(d.car_id)));
        JsonArray g = new JsonArray();
        for (String gid : d.goalIds) g.add(userGoal(d, gid, false));
        o.add("learning_goals", g);
        return o;
    }

    /** The learning_goals ids of the body (JSON array, or a field holding one); null if absent. */
    private List<String> goalIds(Req r) {
        List<String> ids = r.list("learning_goals");
        if (ids == null) return null;
        for (String id : ids) check(goals.containsKey(id), 400, "Unknown learning goal: " + id + ".");
        return ids.stream().distinct().collect(Collectors.toList());
    }

    private Object prerideInfo(Req r) {
        User u = me(r, 1), s = approvedSupervisor(u, r.query.get("supervisor_id"));
        LocalDate supExpiry = day(s.license_expiry_date), permitExpiry = day(u.permit_expiry_date);
        boolean supValid = supExpiry != null && !supExpiry.isBefore(LocalDate.now());
        boolean learnerValid = permitExpiry != null && !permitExpiry.isBefore(LocalDate.now());
        List<String> problems = new ArrayList<>();
        if (!supValid) problems.add(s.name + (supExpiry == null ? " has not entered a licence expiry date." : "'s licence expired on " + supExpiry + "."));
        if (!learnerValid) problems.add(permitExpiry == null ? "Please enter your learner licence expiry date in your profile."
                : "Your learner licence expired on " + permitExpiry + ". Please update your profile.");
        List<Car> both = carsOf(u.id);
        both.addAll(carsOf(s.id));
        JsonObject odometers = new JsonObject();
        for (Car c : both) {
            Integer last = lastOdometer(c.id);
            if (last != null) odometers.add(c.id, obj("car_id", c.id, "odometer_end", last));
        }
        return obj("supervisor", s, "is_supervisor_valid", supValid, "is_learner_valid", learnerValid,
                "message", problems.isEmpty() ? null : String.join(" ", problems), "cars", both, "car_odometers", odometers);
    }

    private Object startRequest(Req r) {
        User u = me(r, 1), s = approvedSupervisor(u, r.text("supervisor_id"));
        check(!r.text("car_id").isEmpty(), 400, "Please choose a car.");
        Car car = cars.get(r.text("car_id"));
        check(car != null && car.is_deleted == 0 && (car.user_id.equals(u.id) || car.user_id.equals(s.id)), 400,
                "This car belongs neither to you nor to your supervisor.");
        Integer odometer = r.integer("odometer_start", "odometer reading"), last = lastOdometer(car.id);
        check(odometer != null, 400, "Please enter the odometer reading.");
        check(last == null || odometer >= last, 400, "Odometer value cannot be lower than the last read: " + last);
        for (Drive old : drives.values()) { // a new request replaces the learner's unfinished session
            if (old.learner_id.equals(u.id) && !"completed".equals(old.status)) old.status = "cancelled";
        }
        Drive d = new Drive();
        d.id = nextId();
        d.learner_id = u.id;
        d.supervisor_id = s.id;
        d.car_id = car.id;
        d.odometer_start = odometer;
        Integer tz = r.integer("tz_local_seconds_from_gmt", "time zone offset");
        d.tz_local_seconds_from_gmt = tz == null ? 0 : tz;
        d.tz_local_identifier = r.text("tz_local_identifier").isEmpty() ? "UTC" : r.text("tz_local_identifier");
        d.is_supervisor_instructor = s.is_supervisor_instructor;
        d.status = "requested";
        d.starts_at = iso(now(), d.tz_local_seconds_from_gmt);
        d.touched = System.nanoTime();
        drives.put(d.id, d);
        return created(obj("driving_session", driveView(d)));
    }

    /** The newest of the supervisor's sessions that waits for a start or an end approval. */
    private Object pendingSession(Req r) {
        User u = me(r, 2);
        Drive p = drives.values().stream().filter(d -> u.id.equals(d.supervisor_id) && link(d.learner_id, u.id) != null
                && ("requested".equals(d.status) && !d.is_supervisor_approved_start || "ending".equals(d.status) && !d.is_supervisor_approved_end))
                .max(Comparator.comparingLong(d -> d.touched)).orElse(null);
        return p == null ? obj() : obj("approval_type", "requested".equals(p.status) ? "start" : "end", "session", driveView(p));
    }

    /** The session {sid} of the path, which must be the user's (as learner or supervisor). */
    private Drive drive(Req r, User u) {
        Drive d = drives.get(r.p.get("sid"));
        check(d != null && !"cancelled".equals(d.status) && u.id.equals(u.user_type == 1 ? d.learner_id : d.supervisor_id),
                404, "Driving session not found.");
        String s = r.text("supervisor_id");
        check(s.isEmpty() || s.equals(d.supervisor_id), 400, "This session is with another supervisor.");
        return d;
    }

    private Object supervisorApproves(Req r, boolean start) {
        Drive d = drive(r, me(r, 2));
        check((start ? "requested" : "ending").equals(d.status), 409, "This session is not waiting for " + (start ? "a start" : "an end") + " approval.");
        if (start) d.is_supervisor_approved_start = true;
        else d.is_supervisor_approved_end = true;
        d.touched = System.nanoTime();
        return obj("driving_session", driveView(d));
    }

    /** Polled by the learner: 200 whatever the drive's state (a screen reads the body unchecked), success true once approved. */
    private Object approval(Req r) {
        User u = me(r, 1);
        String action = r.p.get("action"), supervisor = r.query.get("supervisor_id"), message;
        check(action.equals("start") || action.equals("end"), 400, "The approval is either start or end.");
        Drive d = drives.get(r.p.get("sid"));
        boolean ok = false;
        if (d == null || !u.id.equals(d.learner_id) || "cancelled".equals(d.status)) {
            message = "Driving session not found.";
        } else if (supervisor != null && !supervisor.equals(d.supervisor_id)) {
            message = "This session is with another supervisor.";
        } else {
            ok = action.equals("start") ? d.is_supervisor_approved_start : d.is_supervisor_approved_end;
            message = (ok ? "Your supervisor has approved the " : "Waiting for your supervisor to approve the ") + action + " of the session.";
        }
        return obj("success", ok, "approval_type", action, "message", message);
    }

    private Object startApproved(Req r) {
        Drive d = drive(r, me(r, 1));
        if ("requested".equals(d.status)) {
            check(d.is_supervisor_approved_start, 409, "Your supervisor has not approved the start yet.");
            d.status = "started";
            d.start = now();
            d.started_at = iso(d.start, d.tz_local_seconds_from_gmt);
        }
        check("started".equals(d.status), 409, "This session has already been started.");
        return obj("driving_session", driveView(d));
    }

    private Object logCoordinate(Req r) {
        Drive d = drive(r, me(r, 1));
        check("started".equals(d.status), 409, "This session is not in progress.");
        Coord c = new Coord();
        c.lat = r.number("lat");
        c.lon = r.number("lon");
        check(c.lat != null && c.lon != null, 400, "A coordinate needs lat and lon.");
        c.speed_mps = r.number("speed_mps") == null ? 0.0 : r.number("speed_mps");
        c.id = nextId();
        c.driving_session_id = d.id;
        d.coords.add(c);
        return created(obj("success", true, "coordinate", c));
    }

    private Object endRequest(Req r) {
        Drive d = drive(r, me(r, 1));
        check("started".equals(d.status) || "ending".equals(d.status) && !d.is_supervisor_approved_end, 409,
                "requested".equals(d.status) ? "This session has not started." : "Your supervisor has already approved the end of this session.");
        Integer duration = r.integer("duration", "duration"), odometer = r.integer("odometer_end", "odometer reading");
        check(duration != null, 400, "The duration of the drive is missing.");
        check(odometer != null, 400, "Please enter the odometer reading at the end of the drive.");
        check(odometer >= d.odometer_start, 400, "The odometer at the end cannot be lower than at the start: " + d.odometer_start);
        Integer adjustment = r.integer("duration_adjustment", "time adjustment"), meters = r.integer("meters_travelled", "distance");
        List<String> ids = goalIds(r);
        d.duration_adjustment = adjustment == null ? 0 : adjustment;
        d.span(d.start, duration + d.duration_adjustment, d.tz_local_seconds_from_gmt);
        d.ends_at = d.ended_at;
        d.odometer_end = odometer;
        d.meters_travelled = meters == null ? 0 : Math.max(0, meters);
        Double speed = r.number("average_speed");
        d.average_speed = speed != null ? speed : d.duration == 0 ? 0.0 : d.meters_travelled * 3.6 / d.duration;
        d.conditions(r.list("road_conditions"), r.list("weather_conditions"), r.list("traffic_conditions"));
        d.goalIds = ids == null ? new ArrayList<>() : ids;
        d.status = "ending";
        d.touched = System.nanoTime();
        return obj("driving_session", driveView(d));
    }

    /** The learner's last step: the approved end completes the session and records its goals. */
    private Object endApproved(Req r) {
        Drive d = drive(r, me(r, 1));
        if ("ending".equals(d.status)) {
            check(d.is_supervisor_approved_end, 409, "Your supervisor has not approved the end yet.");
            List<String> ids = goalIds(r);
            if (ids != null) d.goalIds = ids;
            d.status = "completed";
        }
        check("completed".equals(d.status), 409, "The end of this session has not been requested.");
        return obj("driving_session", driveView(d));
    }

    // ---------------------------------------------------------------------------------------
    // What is recorded: completed drives and manual entries, in order

    static final class Ledger {
        int dayEff, nightEff, extDay, extNight, count, dayCount, nightCount;
        final List<Entry> entries = new ArrayList<>();
        final JsonObject userGoals = new JsonObject();

        int hours() {
            return (dayEff + nightEff) / 3600;
        }
    }

    /**
     * Walks the learner's completed drives and manual entries from the oldest, crediting the
     * first 10 instructor hours three times (the *_effective durations), and keeps each goal
     * where it was first reached (the user's goals, keyed by goal id).
     */
    Ledger ledger(String learnerId) {
        Ledger l = new Ledger();
        for (Drive d : drives.values()) if (d.learner_id.equals(learnerId) && "completed".equals(d.status)) l.entries.add(d);
        for (Manual m : manuals.values()) if (m.learner_id.equals(learnerId) && !m.is_deleted) l.entries.add(m);
        l.entries.sort(Comparator.comparingLong(e -> e.start));
        int instructorLeft = INSTRUCTOR_TRIPLE;
        for (Entry e : l.entries) {
            int credited = e.is_supervisor_instructor ? Math.min(e.duration, instructorLeft) : 0;
            instructorLeft -= credited;
            e.day_duration_effective = e.day_duration + (e.duration == 0 ? 0 : (int) (2L * credited * e.day_duration / e.duration));
            e.night_duration_effective = e.duration + 2 * credited - e.day_duration_effective;
            l.dayEff += e.day_duration_effective;
            l.nightEff += e.night_duration_effective;
            if (e instanceof Manual) {
                l.extDay += e.day_duration_effective;
                l.extNight += e.night_duration_effective;
            }
            l.count++;
            l.dayCount += e.day_duration > 0 ? 1 : 0;
            l.nightCount += e.night_duration > 0 ? 1 : 0;
            for (String gid : e.goalIds) if (!l.userGoals.has(gid)) l.userGoals.add(gid, userGoal(e, gid, true));
        }
        return l;
    }

    /** Totals for the dashboard; angle is degrees of a circle that 120 hours fill. */
    private JsonObject totals(int hours, int needed, int count, String what) {
        return obj("hours", hours, "angle", Math.min(needed, hours) * 360 / HOURS, "detail", hours + " of " + needed + " " + what,
                "session_count", count, "delta", hours >= needed ? "Done" : (needed - hours) + " " + what + " to go");
    }

    private Object dashboard(Req r) {
        User u = me(r, 1);
        Ledger l = ledger(u.id);
        boolean courseDone = courses.containsKey(u.id), submitted = declarations.containsKey(u.id);
        int hours = l.hours() + (courseDone ? COURSE_CREDIT : 0), night = l.nightEff / 3600;
        boolean submittable = !submitted && hours >= HOURS && night >= NIGHT_HOURS;
        String update = updateNotice;
        return obj("is_app_update_required", update != null, "app_update_message", update == null ? "" : update,
                "is_record_completion_submittable", submittable,
                "is_record_completion_submitted", submitted,
                "is_learner_safer_driver_course_available", !courseDone && l.hours() >= COURSE_OPENS,
                "is_learner_safer_driver_course_done", courseDone, "total_learning_goals", l.userGoals.size(),
                "noti_1", submitted ? "Your declaration of completion has been submitted."
                        : submittable ? "You have logged all the hours you need. You can now submit your declaration of completion."
                        : String.format("%d of %d hours logged, including %d of %d night hours.", hours, HOURS, night, NIGHT_HOURS),
                "all", totals(hours, HOURS, l.count, "hours"),
                "day", totals(hours - night, HOURS - NIGHT_HOURS, l.dayCount, "day hours"),
                "night", totals(night, NIGHT_HOURS, l.nightCount, "night hours"),
                "external", obj("day", l.extDay / 3600, "night", l.extNight / 3600));
    }

    /** A supervisor reads the catalogue; goals are reached by learners. */
    private JsonObject noGoals(User supervisor) {
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------
    // Logbook

    private Object logbook(Req r) {
        User u = me(r, 1);
        JsonArray out = new JsonArray();
        drives.values().stream().filter(d -> d.learner_id.equals(u.id) && "completed".equals(d.status))
                .sorted(Comparator.comparingLong((Drive d) -> d.start).reversed()).forEach(d -> out.add(driveView(d)));
        return obj("sessions", out);
    }

    private Object logbookSession(Req r) {
        User u = me(r, 1);
        Drive d = drives.get(r.p.get("sid"));
        check(d != null && d.learner_id.equals(u.id) && "completed".equals(d.status), 404, "Driving session not found.");
        return obj("session", driveView(d), "coordinates", d.coords,
                "coordinate_by_max_speed", d.coords.stream().max(Comparator.comparingDouble(c -> c.speed_mps)).orElse(null));
    }

    private static String csv(Object... cells) {
        return Arrays.stream(cells).map(c -> c == null ? "" : c.toString())
                .map(s -> s.matches("(?s).*[,\"\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s)
                .collect(Collectors.joining(",", "", "\n"));
    }

    /** Writes the logbook as a CSV file, kept under /files/, in the device's local time. */
    private Object export(Req r) {
        User u = me(r, 1);
        int offset;
        try {
            offset = (int) Math.round(Double.parseDouble(r.query.getOrDefault("secondsFromGMT", "0")));
        } catch (NumberFormatException e) {
            throw fail(400, "secondsFromGMT must be a number of seconds.");
        }
        Ledger l = ledger(u.id);
        StringBuilder sb = new StringBuilder(csv("Kind", "Start", "End", "Supervisor", "Car", "Odometer start", "Odometer end",
                "Minutes", "Day minutes", "Night minutes", "Credited day minutes", "Credited night minutes",
                "Road", "Weather", "Traffic", "Learning goals"));
        for (Entry e : l.entries) {
            Drive d = e instanceof Drive ? (Drive) e : null;
            Manual m = d == null ? (Manual) e : null;
            sb.append(csv(d != null ? "Tracked" : "Manual", iso(e.start, offset), iso(e.start + e.duration, offset),
                    d != null ? users.get(d.supervisor_id).name : m.supervisor_last_name,
                    d != null ? cars.get(d.car_id).registration_no : m.vehicle_registration_no, e.odometer_start, e.odometer_end,
                    e.duration / 60, e.day_duration / 60, e.night_duration / 60, e.day_duration_effective / 60,
                    e.night_duration_effective / 60, e.road_condition, e.weather_condition, e.traffic_condition,
                    e.goalIds.stream().map(id -> goals.get(id).get("title").getAsString()).collect(Collectors.joining("; "))));
        }
        String name = store(new Upload("logbook.csv", "text/csv; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8)));
        return obj("success", true, "file", name, "message", "Your logbook has been exported with " + l.entries.size()
                + (l.entries.size() == 1 ? " entry." : " entries."));
    }

    // ---------------------------------------------------------------------------------------
    // Manual entries

    private Manual manual(User u, String id) {
        Manual m = manuals.get(id);
        check(m != null && !m.is_deleted && m.learner_id.equals(u.id), 404, "Manual entry not found.");
        return m;
    }

    private Object manualList(Req r) {
        User u = me(r, 1);
        ledger(u.id);
        return obj("sessions", manuals.values().stream().filter(m -> m.learner_id.equals(u.id) && !m.is_deleted)
                .sorted(Comparator.comparingLong((Manual m) -> m.start).reversed()).collect(Collectors.toList()));
    }

    /** One entry, or "new": the form's choices (cars, approved supervisors) and the entry's goal ids. */
    private Object manualRead(Req r) {
        User u = me(r, 1);
        Manual m = r.p.get("eid").equals("new") ? null : manual(u, r.p.get("eid"));
        ledger(u.id);
        return obj("session", m, "cars", carsOf(u.id), "supervisors", linksOf(u, true),
                "learning_goals_ids", m == null ? new ArrayList<String>() : m.goalIds);
    }

    /** Creates an entry, or updates the one named by external_session_id; file1 is the signature. */
    private Object manualSave(Req r) {
        User u = me(r, 1);
        String id = r.text("external_session_id");
        Manual m = id.isEmpty() ? new Manual() : manual(u, id);
        List<String> missing = missing(r, "supervisor_last_name", "supervisor's last name", "supervisor_state", "supervisor's state",
                "supervisor_license_no", "supervisor's licence number", "supervisor_license_expiry_date", "supervisor's licence expiry date",
                "vehicle_registration_no", "vehicle registration", "odometer_start", "odometer at the start",
                "odometer_end", "odometer at the end", "place_from", "start place", "place_to", "end place",
                "date", "date", "started_time", "start time", "ended_time", "end time");
        for (String c : Arrays.asList("road", "weather", "traffic")) {
            List<String> given = r.list(c + "_conditions");
            if (given == null || given.isEmpty()) missing.add(c + " conditions");
        }
        Upload signature = r.files.containsKey("file1") || r.files.isEmpty() ? r.files.get("file1") : r.files.values().iterator().next();
        if (signature == null && m.supervisor_signature == null) missing.add("supervisor's signature");
        complete(missing);

        Integer odoStart = r.integer("odometer_start", "odometer at the start"), odoEnd = r.integer("odometer_end", "odometer at the end");
        check(odoEnd >= odoStart, 400, "The odometer at the end cannot be lower than at the start.");
        OffsetDateTime date = Records.stamp(r.text("date")), from = Records.stamp(r.text("started_time")), to = Records.stamp(r.text("ended_time"));
        check(date != null && from != null && to != null, 400, "The date and times must be timestamps (yyyy-MM-dd'T'HH:mm:ssZ).");
        // The day comes from "date", the hours and minutes from the two times (the app sends today's date in them).
        OffsetDateTime start = date.toLocalDate().atTime(from.getHour(), from.getMinute()).atOffset(from.getOffset());
        OffsetDateTime end = date.toLocalDate().atTime(to.getHour(), to.getMinute()).atOffset(to.getOffset());
        check(end.isAfter(start), 400, "The end time must be after the start time.");
        check(start.toEpochSecond() <= now() + 3600, 400, "The drive cannot be in the future.");
        LocalDate expiry = dateField(r, "supervisor_license_expiry_date", "supervisor's licence expiry date", false);
        check(!expiry.isBefore(start.toLocalDate()), 400, "The supervisor's licence had expired on the day of the drive.");
        List<String> ids = goalIds(r);

        if (m.id == null) {
            m.id = nextId();
            m.learner_id = u.id;
            manuals.put(m.id, m);
        }
        if (signature != null) m.supervisor_signature = store(signature);
        m.supervisor_last_name = r.text("supervisor_last_name");
        m.supervisor_state = r.text("supervisor_state");
        m.supervisor_license_no = r.text("supervisor_license_no");
        m.supervisor_license_expiry_date = expiry.toString();
        m.supervisor_licence_card_stock_no = r.str("supervisor_licence_card_stock_no");
        m.vehicle_registration_no = r.text("vehicle_registration_no").toUpperCase();
        m.odometer_start = odoStart;
        m.odometer_end = odoEnd;
        m.place_from = r.text("place_from");
        m.place_to = r.text("place_to");
        m.date = r.text("date");
        m.started_time = r.text("started_time");
        m.ended_time = r.text("ended_time");
        m.tz_local_seconds_from_gmt = from.getOffset().getTotalSeconds();
        m.tz_local_identifier = r.str("tz_local_identifier");
        m.is_supervisor_instructor = Boolean.parseBoolean(r.text("is_supervisor_instructor"));
        m.conditions(r.list("road_conditions"), r.list("weather_conditions"), r.list("traffic_conditions"));
        m.span(start.toEpochSecond(), (int) (end.toEpochSecond() - start.toEpochSecond()), m.tz_local_seconds_from_gmt);
        m.goalIds = ids == null ? new ArrayList<>() : ids;
        ledger(u.id);
        // No "message" on success: the screen shows any message under "Please try again".
        return new Reply(id.isEmpty() ? 201 : 200, obj("success", true, "session", m));
    }

    private Object manualDelete(Req r) {
        manual(me(r, 1), r.p.get("eid")).is_deleted = true;
        return obj("success", true, "message", "Manual entry deleted.");
    }

    // ---------------------------------------------------------------------------------------
    // Declaration of completion and safer drivers course

    private void checkDeclarationOpen(User u) {
        check(!declarations.containsKey(u.id), 409, "You have already submitted your declaration of completion.");
        Ledger l = ledger(u.id);
        check(l.hours() + (courses.containsKey(u.id) ? COURSE_CREDIT : 0) >= HOURS && l.nightEff / 3600 >= NIGHT_HOURS, 403,
                "You can submit the declaration of completion once you have logged " + HOURS + " hours, including "
                        + NIGHT_HOURS + " night hours.");
    }

    private Object declarationRead(Req r) {
        User u = me(r, 1);
        checkDeclarationOpen(u);
        LocalDate first = day(u.firstIssueDate);
        return obj("first_issue_date", first == null ? "" : first.toString(),
                "is_completed_one_year", first != null && !first.plusYears(1).isAfter(LocalDate.now()),
                "supervisors", linksOf(u, true));
    }

    private Object declarationSubmit(Req r) {
        User u = me(r, 1);
        checkDeclarationOpen(u);
        if (day(r.text("licence_issue_date")) != null) u.firstIssueDate = r.text("licence_issue_date");
        List<String> missing = missing(r, "supervisor_id", "your supervisor", "licence_issue_date", "the date your learner licence was first issued");
        if (!r.files.containsKey("file1")) missing.add("your signature");
        if (!r.files.containsKey("file2")) missing.add("your supervisor's signature");
        complete(missing);
        User s = approvedSupervisor(u, r.text("supervisor_id"));
        LocalDate issued = dateField(r, "licence_issue_date", "licence issue date", true);
        check(!issued.plusYears(1).isAfter(LocalDate.now()), 400, "You need to have held your learner licence for at least 12 months.");
        declarations.put(u.id, obj("supervisor_id", s.id, "licence_issue_date", issued.toString(),
                "learner_signature", store(r.files.get("file1")), "supervisor_signature", store(r.files.get("file2")),
                "submitted_at", iso(now(), 0)));
        return obj("success", true, "message", "Thank you. Your declaration of completion has been submitted.");
    }

    private User courseLearner(Req r) {
        User u = me(r, 1);
        check(courses.containsKey(u.id) || ledger(u.id).hours() >= COURSE_OPENS, 403,
                "The safer drivers course becomes available once you have logged " + COURSE_OPENS + " hours.");
        return u;
    }

    private Object courseRead(Req r) {
        return obj("courses", COURSES, "completed_course_details", courses.get(courseLearner(r).id));
    }

    /** file1 and file2 are the facilitators' signatures; a saved one is kept when none comes. */
    private Object courseSave(Req r) {
        User u = courseLearner(r);
        JsonObject saved = courses.get(u.id), c = new JsonObject();
        List<String> missing = missing(r, "course_name", "course name", "course_location", "course location",
                "classroom_completed_at", "classroom completion date", "classroom_facilitator_name", "classroom facilitator",
                "in_vehicle_completed_at", "in-vehicle completion date", "in_vehicle_facilitator_name", "in-vehicle facilitator",
                "in_vehicle_facilitator_licence_no", "in-vehicle facilitator's licence number");
        String[][] signatures = {{"file1", "classroom_facilitator_signature", "classroom"}, {"file2", "in_vehicle_facilitator_signature", "in-vehicle"}};
        for (String[] sig : signatures) if (!r.files.containsKey(sig[0]) && saved == null) missing.add(sig[2] + " facilitator's signature");
        complete(missing);
        LocalDate classroom = dateField(r, "classroom_completed_at", "classroom completion date", true);
        LocalDate inVehicle = dateField(r, "in_vehicle_completed_at", "in-vehicle completion date", true);
        check(!inVehicle.isBefore(classroom), 400, "The in-vehicle coaching comes after the classroom module.");
        for (String key : Arrays.asList("course_name", "course_location", "classroom_facilitator_name",
                "in_vehicle_facilitator_name", "in_vehicle_facilitator_licence_no")) c.addProperty(key, r.text(key));
        c.addProperty("classroom_completed_at", classroom.toString());
        c.addProperty("in_vehicle_completed_at", inVehicle.toString());
        for (String[] sig : signatures) {
            c.addProperty(sig[1], r.files.containsKey(sig[0]) ? store(r.files.get(sig[0])) : saved.get(sig[1]).getAsString());
        }
        courses.put(u.id, c);
        return obj("success", true, "message", saved == null ? "Your safer drivers course has been recorded and "
                + COURSE_CREDIT + " hours have been added to your log." : "Your safer drivers course details have been updated.");
    }
}
