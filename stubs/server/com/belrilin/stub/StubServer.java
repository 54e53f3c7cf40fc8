/*
 * A stand-in for the app's backend, for running and testing the app here (not part of the app).
 * A small HTTP server on 127.0.0.1 that answers every call of Utils/ApiClient, POST /api/<methodName>
 * with a JSON body, and serves the sensor-type icons and floor images, GET /images/<file>. Every answer
 * is computed from the seed data (stubs/data/seed.json) held in memory: sessions and tokens, per-customer
 * data, rows joined from device, host and reading, searches by sensor and time window, and the writes,
 * which later reads show. Each start begins afresh from the seed. Readings are made at start: one per
 * device every 15 minutes for the last three days, from each sensor type's rule in the seed.
 *
 * Seeded logins (account number, username, password):
 *   1001, admin / admin123  - admin (roleId 2): all three host sites and every sensor, the settings screens
 *   1001, user  / user123   - plain user (roleId 1): two host sites, only the sensors assigned to them
 * The customer's user limit is 5 (two users are seeded).
 *
 * Run alone (127.0.0.1:8080): main. From tests: StubServer.start(port), restart(port), stop().
 */
package com.belrilin.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {
    // The running HttpServer is kept in the system properties, so that a restart made from another
    // class loader (each Robolectric sandbox loads this class anew) still finds and stops it.
    private static final String RUNNING = "com.belrilin.stub.StubServer.running";
    // Methods that reply in shape B (alertCounts, sensorCounts, logoutReason, loginId, userStatus beside
    // status and message); saveUserProfile does so for loadedFrom 24.
    private static final Set<String> SHAPE_B = new HashSet<>(Arrays.asList("validate", "logout", "updateAutoRefresh",
            "saveSensorDefault", "updateExceptionAlert", "submitReportRequest", "sendReportNow", "updateUserSensors",
            "updateUserAlerts", "saveAlertContact"));
    private static final String[] USER_FIELDS = {"userId", "user", "password", "customerId", "roleId", "honorific",
            "firstName", "lastName", "email", "mobileNo", "alternateMobileNo", "phoneNo", "address", "cityId",
            "userZoneId", "createdBy", "autoRefreshOn", "autoRefreshMin"};
    // Body key of saveUserProfile -> UserInfo field
    private static final String[] PROFILE_KEYS = {"username", "user", "password", "password", "honorific", "honorific",
            "firstname", "firstName", "lastname", "lastName", "email", "email", "mobileno", "mobileNo",
            "alertmobileno", "alternateMobileNo", "phoneno", "phoneNo", "address", "address"};
    private static final String[] DEVICE_FIELDS = {"aUniqueId", "deviceName", "model", "installedDateTime",
            "deviceLocation", "floorDetails", "communicationMethod", "communicator", "communicatorIdValue",
            "gateWayName", "gateWayDescription", "simNo"};
    private static final String[] HOST_FIELDS = {"hostId", "customerId", "description", "hTypeId", "type",
            "locationCode", "locationLatitude", "locationLongitude", "locationZipCode", "locationGrl",
            "locationGovCode", "floorNo", "gridNo", "cabin", "imgX", "imgY", "photo", "cityId"};

    private static class Reading {
        final long time;
        final double value;  // the value the bounds apply to (PM: pm2.5)
        final String data;   // as shown (PM: "pm1,pm2.5,pm10")

        Reading(long time, double value, String data) {
            this.time = time;
            this.value = value;
            this.data = data;
        }
    }

    private static class Session {
        final String token = UUID.randomUUID().toString();
        final JsonObject user;
        boolean live = true;
        String reason = "";

        Session(JsonObject user) {
            this.user = user;
        }
    }

    private final Gson gson = new Gson();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final JsonObject db;                                           // the seed, changed in place by the writes
    private final long step;                                               // time between two readings of a device
    private final Map<Integer, List<Reading>> readings = new HashMap<>();  // by deviceId, newest first
    private final List<JsonObject> events = new ArrayList<>();             // alert events, newest first
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Integer> listedType = new HashMap<>();      // userId -> sensor type last listed by getUserSensors

    public static synchronized void start(int port) throws IOException {
        final StubServer stub = new StubServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", stub::handle);
        http.start();
        System.getProperties().put(RUNNING, http);
    }

    public static synchronized void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof HttpServer)
            ((HttpServer) running).stop(0);
    }

    /** Stops a running server and starts a fresh one from the seed. */
    public static void restart(int port) throws IOException {
        stop();
        start(port);
    }

    public static void main(String[] args) throws IOException {
        start(8080);
        System.out.println("Backend stand-in on http://127.0.0.1:8080/ (account 1001: admin/admin123, user/user123)");
    }

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        format.setLenient(false);
        long now = System.currentTimeMillis() / 60000 * 60000;
        JsonObject rule = db.getAsJsonObject("readings");
        step = num(rule, "minutes") * 60000L;
        makeReadings(now - now % step, num(rule, "days") * 24 * 3600000L / step, num(rule, "spikeEvery"));
        for (JsonObject c : all("alertContacts")) {
            c.addProperty("createdAt", now - num(c, "hoursAgo") * 3600000L);
            c.addProperty("editedAt", now - num(c, "hoursAgo") * 3600000L);
        }
        for (JsonObject r : all("reports")) {
            r.addProperty("startDateTime", time(now - num(r, "fromHoursAgo") * 3600000L));
            r.addProperty("endDateTime", time(now - num(r, "toHoursAgo") * 3600000L));
        }
    }

    /**
     * Readings of every device, newest at last: base + amplitude over the day + a small wobble, and every
     * spikeEvery-th reading (from the device's spikePhase) a spike, up and down in turn. The bounds rows
     * (exceptionAlerts) are made from the sensor types' bounds, and each reading outside them is an alert event.
     */
    private void makeReadings(long last, long count, int spikeEvery) {
        JsonArray bounds = new JsonArray();
        db.add("exceptionAlerts", bounds);
        Calendar calendar = Calendar.getInstance();
        for (JsonObject d : all("devices")) {
            JsonObject type = find("sensorTypes", "id", num(d, "typeId"));
            JsonObject rule = type.getAsJsonObject("rule");
            for (JsonElement b : type.getAsJsonArray("bounds"))
                bounds.add(obj("exceptionAlertId", bounds.size() + 1, "deviceId", num(d, "deviceId"),
                        "alertId", num(b.getAsJsonObject(), "alertId"), "lBound", num(b.getAsJsonObject(), "lBound"),
                        "uBound", num(b.getAsJsonObject(), "uBound")));
            List<Reading> list = new ArrayList<>();
            for (int k = 0; k < count; k++) {
                calendar.setTimeInMillis(last - k * step);
                double hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
                double v = dbl(rule, "base") + dbl(rule, "amplitude") * (Math.sin(2 * Math.PI * (hour - 9) / 24)
                        + 0.15 * Math.sin(k * 1.7 + num(d, "deviceId")));
                if (k % spikeEvery == num(d, "spikePhase"))
                    v += (k / spikeEvery % 2 == 0 ? 1 : -1) * dbl(rule, "spike");
                double scale = Math.pow(10, num(rule, "decimals"));
                v = Math.max(0, Math.round(v * scale) / scale);
                String data = num(rule, "decimals") == 0 ? String.valueOf((long) v) : String.valueOf(v);
                if (rule.has("parts")) {
                    StringBuilder parts = new StringBuilder();
                    for (JsonElement p : rule.getAsJsonArray("parts"))
                        parts.append(parts.length() > 0 ? "," : "").append(Math.round(v * p.getAsDouble()));
                    data = parts.toString();
                }
                Reading r = new Reading(last - k * step, v, data);
                list.add(r);
                for (JsonObject b : boundsOf(num(d, "deviceId")))
                    if (r.value < num(b, "lBound") || r.value > num(b, "uBound"))
                        events.add(obj("id", 0, "deviceId", num(d, "deviceId"), "alertId", num(b, "alertId"),
                                "time", r.time, "sensorData", r.data));
            }
            readings.put(num(d, "deviceId"), list);
        }
        events.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        for (int i = 0; i < events.size(); i++)
            events.get(i).addProperty("id", i + 1);
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            if (path.startsWith("/api/") && exchange.getRequestMethod().equals("POST")) {
                JsonObject reply;
                try (InputStream in = exchange.getRequestBody()) {
                    JsonElement body = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                    reply = call(path.substring(5), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), base);
                } catch (RuntimeException e) {
                    reply = reply(0, "Unreadable request", null);
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && !path.contains("..") && exchange.getRequestMethod().equals("GET")
                    && StubServer.class.getResource(path) != null) {
                try (InputStream in = StubServer.class.getResourceAsStream(path)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; )
                        bytes.write(buffer, 0, n);
                    send(exchange, 200, "image/png", bytes.toByteArray());
                }
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Checks the token (all but login), runs the method and adds the session fields to shape-B replies. */
    private JsonObject call(String method, JsonObject body, String base) {
        Session session = method.equals("login") ? null : sessions.get(str(body, "accessToken"));
        JsonObject reply;
        try {
            if (method.equals("login"))
                reply = login(body);
            else if (session == null)
                reply = reply(-4, "Invalid session. Please log in again.", null);
            else if (!session.live)
                reply = reply(-4, "Your session has ended: " + session.reason + ".", null);
            else
                reply = run(method, session, body, base);
        } catch (ParseException e) {
            reply = reply(0, "Invalid date: " + e.getMessage(), null);
        } catch (NumberFormatException e) {
            reply = reply(0, "Invalid number: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            reply = reply(0, e.getMessage() != null ? e.getMessage() : e.toString(), null);
        }
        if (SHAPE_B.contains(method) || (method.equals("saveUserProfile") && num(body, "loadedFrom") == 24)) {
            boolean known = session != null;
            reply.addProperty("alertCounts", known ? String.valueOf(currentAlerts(session.user, base).size()) : "0");
            reply.addProperty("sensorCounts", known ? String.valueOf(visible(session.user).size()) : "0");
            reply.addProperty("logoutReason", known ? session.reason : "");
            reply.addProperty("loginId", known ? str(session.user, "user") : "");
            reply.addProperty("userStatus", known ? (session.live ? "Active" : "Inactive") : "");
        }
        return reply;
    }

    private JsonObject login(JsonObject b) {
        JsonObject customer = find("customers", "accountNo", num(b, "accountNo"));
        if (customer == null)
            return reply(0, "Invalid account number", null);
        JsonObject user = userNamed(num(customer, "customerId"), str(b, "username"));
        if (user == null)
            return reply(0, "Invalid username", null);
        if (!str(user, "password").equals(str(b, "password")))
            return reply(0, "Invalid password", null);
        List<Session> live = new ArrayList<>();
        for (Session s : sessions.values())
            if (s.live && s.user == user)
                live.add(s);
        if (!live.isEmpty() && !(b.has("forceRemote") && b.get("forceRemote").getAsBoolean()))
            return reply(-2, "This user is already logged in on another device.", null);
        for (Session s : live) {
            s.live = false;
            s.reason = "logged in on another device";
        }
        Session session = new Session(user);
        sessions.put(session.token, session);
        return reply(1, "Login successful", userInfo(user, session.token));
    }

    private JsonObject run(String method, Session s, JsonObject b, String base) throws ParseException {
        JsonObject user = s.user;
        int customerId = num(user, "customerId");
        switch (method) {
            // Session and user
            case "validate":
                return reply(2, "Session is active", null);
            case "logout":
                s.live = false;
                s.reason = "logged out";
                return reply(1, "Logged out", null);
            case "fetchUserProfile":
                return ok(userInfo(user, s.token));
            case "saveUserProfile":
                return saveUserProfile(s, b);
            case "updateAutoRefresh":
                user.addProperty("autoRefreshMin", Integer.parseInt(str(b, "minutes").trim()));
                user.addProperty("autoRefreshOn", num(b, "enabled") == 1);
                return reply(1, "Auto refresh updated", null);

            // Lists
            case "getUserHosts": {
                JsonArray rows = new JsonArray();
                for (JsonObject h : hostsOf(user))
                    rows.add(obj("id", num(h, "hostId"), "description", str(h, "description")));
                return ok(rows);
            }
            case "getHosts": {
                JsonArray rows = new JsonArray();
                for (JsonObject h : all("hosts"))
                    if (num(h, "customerId") == customerId) {
                        JsonObject row = pick(h, HOST_FIELDS);
                        JsonObject city = find("cities", "cityId", num(h, "cityId"));
                        JsonObject state = find("states", "stateId", num(city, "stateId"));
                        JsonObject country = find("countries", "countryId", num(state, "countryId"));
                        row.addProperty("city", str(city, "cityName"));
                        row.addProperty("stateId", num(state, "stateId"));
                        row.addProperty("state", str(state, "stateName"));
                        row.addProperty("countryId", num(country, "countryId"));
                        row.addProperty("country", str(country, "countryName"));
                        rows.add(row);
                    }
                return ok(rows);
            }
            case "getLocations": {
                JsonArray rows = new JsonArray();
                Set<Integer> cityIds = new LinkedHashSet<>();
                for (JsonObject h : hostsOf(user))
                    cityIds.add(num(h, "cityId"));
                for (int cityId : cityIds)
                    rows.add(obj("locationId", cityId, "locationCity", str(find("cities", "cityId", cityId), "cityName")));
                return ok(rows);
            }
            case "getSensors": {
                JsonArray rows = new JsonArray();
                for (JsonObject t : all("sensorTypes"))
                    rows.add(sensorType(t, "", base));
                return ok(rows);
            }
            case "getSensorList": {
                // Each sensor type the user sees, with the latest reading of its default device (or of
                // the first device the user sees, when the default is not one of them).
                JsonArray rows = new JsonArray();
                List<JsonObject> devices = visible(user);
                for (JsonObject t : all("sensorTypes")) {
                    JsonObject pick = null;
                    for (JsonObject d : devices)
                        if (num(d, "typeId") == num(t, "id") && (pick == null || num(d, "deviceId") == defaultDevice(customerId, num(t, "id"))))
                            pick = d;
                    if (pick != null)
                        rows.add(sensorType(t, latest(pick).data, base));
                }
                return ok(rows);
            }
            case "getQuickOptions":
                return ok(list("quickOptions", null, 0, "quickOptionId", "quickOptionSearchMode"));
            case "getAlertTypes":
                return ok(list("alertTypes", null, 0, "id", "name"));
            case "getTimeZones":
                return ok(list("timeZones", null, 0, "zoneId", "zoneName", "zoneCode"));
            case "getUserRoles":
                return ok(list("userRoles", null, 0, "userRoleId", "userRoleName"));
            case "getReportTypes":
                return ok(list("reportTypes", null, 0, "reportTypeId", "reportName"));
            case "getReportFrequencies":
                return ok(list("reportFrequencies", null, 0, "reportFrequencyId", "reportFrequency"));
            case "getReportExportTypes":
                return ok(list("reportExportTypes", null, 0, "reportExportTypeId", "reportExportType"));
            case "getCountries":
                return ok(list("countries", null, 0, "countryId", "countryName"));
            case "getStates":
                return ok(list("states", "countryId", num(b, "countryId"), "stateId", "stateName", "countryId"));
            case "getCities":
                // Without a state: every city (the locations screen); with one: that state's cities.
                return ok(list("cities", b.has("stateId") ? "stateId" : null, num(b, "stateId"), "cityId", "cityName"));

            // Sensors
            case "getSensorDetails":
                if (b.has("deviceId")) {
                    JsonObject d = deviceOf(visible(user), num(b, "deviceId"));
                    return d == null ? reply(0, "Unknown sensor", null) : ok(row(d, base));
                }
                // fall through: the list form (host ids only)
            case "getSensorDetailsList": {
                JsonArray rows = new JsonArray();
                Set<Integer> hostIds = csv(str(b, "hostIdsCsv"));
                for (JsonObject d : visible(user))
                    if (hostIds.contains(num(d, "hostId")) && (num(b, "sensorTypeId") == 0 || num(d, "typeId") == num(b, "sensorTypeId")))
                        rows.add(row(d, base));
                return ok(rows);
            }
            case "saveSensorDefault": {
                JsonObject d = deviceOf(visible(user), num(b, "deviceId"));
                if (d == null || num(d, "typeId") != num(b, "sensorTypeId"))
                    return reply(0, "Unknown sensor", null);
                for (JsonObject def : all("defaults"))
                    if (num(def, "customerId") == customerId && num(def, "typeId") == num(d, "typeId"))
                        db.getAsJsonArray("defaults").remove(def);
                db.getAsJsonArray("defaults").add(obj("customerId", customerId, "typeId", num(d, "typeId"), "deviceId", num(d, "deviceId")));
                return reply(1, str(d, "aUniqueId") + " is now the default sensor", null);
            }

            // Alerts and history
            case "getAlerts":
                return ok(currentAlerts(user, base));
            case "fetchExceptionAlerts": {
                JsonArray rows = new JsonArray();
                for (JsonObject d : visible(user))
                    for (JsonObject bound : boundsOf(num(d, "deviceId"))) {
                        double v = latest(d).value;
                        rows.add(obj("exceptionAlertId", num(bound, "exceptionAlertId"), "aUniqueId", str(d, "aUniqueId"),
                                "deviceId", num(d, "deviceId"), "typeId", num(d, "typeId"), "alertId", num(bound, "alertId"),
                                "alertName", str(find("alertTypes", "id", num(bound, "alertId")), "name"),
                                "lBound", num(bound, "lBound"), "uBound", num(bound, "uBound"),
                                "nState", v < num(bound, "lBound") || v > num(bound, "uBound") ? 1 : 0));
                    }
                return ok(rows);
            }
            case "updateExceptionAlert": {
                JsonObject bound = find("exceptionAlerts", "exceptionAlertId", num(b, "exceptionAlertId"));
                if (bound == null || deviceOf(visible(user), num(bound, "deviceId")) == null)
                    return reply(0, "Unknown exception alert", null);
                bound.addProperty("uBound", num(b, "uBound"));
                bound.addProperty("lBound", num(b, "lBound"));
                return reply(1, "Exception alert updated", null);
            }
            case "searchHistory": {
                long[] window = window(b);
                JsonArray rows = new JsonArray();
                for (JsonObject d : selected(user, b))
                    for (Reading r : readings.get(num(d, "deviceId")))
                        if (r.time >= window[0] && r.time <= window[1])
                            rows.add(obj("aUniqueId", str(d, "aUniqueId"), "customerName", str(customerOf(user), "customerName"),
                                    "hostDescription", str(hostOf(d), "description"), "city", str(find("cities", "cityId", num(hostOf(d), "cityId")), "cityName"),
                                    "dateTime", time(r.time), "typeId", num(d, "typeId"), "sensorData", r.data,
                                    "temperature", num(d, "typeId") == 1 ? r.value : 0, "humidity", num(d, "typeId") == 2 ? r.value : 0));
                return ok(rows);
            }
            case "searchAlertHistory": {
                long[] window = window(b);
                JsonArray rows = new JsonArray();
                for (JsonObject e : eventsOf(selected(user, b), num(b, "alertId"), window))
                    rows.add(obj("id", num(e, "id"), "aUniqueId", str(deviceOf(all("devices"), num(e, "deviceId")), "aUniqueId"),
                            "dateTime", time(e.get("time").getAsLong()), "sensorData", str(e, "sensorData"),
                            "alertName", str(find("alertTypes", "id", num(e, "alertId")), "name")));
                return ok(rows);
            }

            // Reports
            case "getReportsHistory": {
                // The user's own requests, newest first
                JsonArray rows = new JsonArray();
                List<JsonObject> reports = all("reports");
                for (int i = reports.size() - 1; i >= 0; i--)
                    if (num(reports.get(i), "userId") == num(user, "userId"))
                        rows.add(obj("reportName", str(find("reportTypes", "reportTypeId", num(reports.get(i), "reportTypeId")), "reportName"),
                                "frequency", str(find("reportFrequencies", "reportFrequencyId", num(reports.get(i), "reportFrequencyId")), "reportFrequency"),
                                "startDateTime", str(reports.get(i), "startDateTime"), "endDateTime", str(reports.get(i), "endDateTime")));
                return ok(rows);
            }
            case "submitReportRequest":
            case "sendReportNow":
                return report(method.equals("sendReportNow"), user, b);

            // Settings
            case "getUsers": {
                JsonArray rows = new JsonArray();
                for (JsonObject u : all("users"))
                    if (num(u, "customerId") == customerId)
                        rows.add(userInfo(u, null));
                return ok(rows);
            }
            case "getUserSensors": {
                JsonObject target = userOf(customerId, num(b, "userId"));
                if (target == null)
                    return reply(0, "Unknown user", null);
                listedType.put(num(target, "userId"), num(b, "sensorTypeId"));
                JsonArray rows = new JsonArray();
                for (JsonObject d : devicesOf(customerId))
                    if (num(d, "typeId") == num(b, "sensorTypeId")) {
                        JsonObject row = row(d, base);
                        row.addProperty("userId", num(target, "userId"));
                        row.addProperty("userName", str(target, "user"));
                        row.addProperty("isAssigned", ids(target, "assigned").contains(num(d, "deviceId")));
                        row.addProperty("isEmailEnabled", ids(target, "emailAlerts").contains(num(d, "deviceId")));
                        row.addProperty("isSmsEnabled", ids(target, "smsAlerts").contains(num(d, "deviceId")));
                        rows.add(row);
                    }
                return ok(rows);
            }
            case "updateUserSensors": {
                // The user's assigned sensors of that type become the listed ones.
                JsonObject target = userOf(customerId, num(b, "userId"));
                if (target == null)
                    return reply(0, "Unknown user", null);
                Set<Integer> types = new HashSet<>(Arrays.asList(num(b, "sensorTypeId")));
                replaceIds(target, "assigned", customerId, types, csv(str(b, "sensorIdsCsv")));
                return reply(1, "Sensors assigned", null);
            }
            case "updateUserAlerts": {
                // The body names no sensor type: the flags are replaced for the types of the listed
                // sensors and the type last listed for this user (the screen lists before it saves).
                JsonObject target = userOf(customerId, num(b, "userId"));
                if (target == null)
                    return reply(0, "Unknown user", null);
                Set<Integer> email = csv(str(b, "emailSensorIdsCsv")), sms = csv(str(b, "smsSensorIdsCsv"));
                Set<Integer> types = new HashSet<>();
                if (listedType.containsKey(num(target, "userId")))
                    types.add(listedType.get(num(target, "userId")));
                for (JsonObject d : devicesOf(customerId))
                    if (email.contains(num(d, "deviceId")) || sms.contains(num(d, "deviceId")))
                        types.add(num(d, "typeId"));
                replaceIds(target, "emailAlerts", customerId, types, email);
                replaceIds(target, "smsAlerts", customerId, types, sms);
                return reply(1, "Alert settings saved", null);
            }
            case "getAlertContacts": {
                JsonArray rows = new JsonArray();
                for (JsonObject c : all("alertContacts"))
                    if (num(c, "customerId") == customerId && (num(b, "sensorTypeId") == 0 || num(c, "sensorTypeId") == num(b, "sensorTypeId"))
                            && (num(b, "alertId") == 0 || num(c, "alertId") == num(b, "alertId"))) {
                        JsonArray links = c.getAsJsonArray("sensors");
                        if (links.size() == 0)
                            rows.add(contactRow(c, null, rows.size() + 1));
                        for (JsonElement link : links)
                            rows.add(contactRow(c, link.getAsJsonObject(), rows.size() + 1));
                    }
                return ok(rows);
            }
            case "saveAlertContact":
                return saveAlertContact(user, b);
            default:
                return reply(0, "Unknown method " + method, null);
        }
    }

    private JsonObject saveUserProfile(Session s, JsonObject b) {
        int loadedFrom = num(b, "loadedFrom");
        int customerId = num(s.user, "customerId");
        JsonObject target = s.user;
        if (loadedFrom != 24) {
            int id = b.has("Id") ? num(b, "Id") : -1;
            target = id > 0 ? userOf(customerId, id) : null;
            if (loadedFrom == 2 && !b.has("Id"))  // an edit without an Id: the user of that username
                target = userNamed(customerId, str(b, "username"));
            if (id > 0 && target == null)
                return reply(0, "Unknown user", null);
            for (JsonObject u : all("users"))
                if (u != target && ((num(u, "customerId") == customerId && str(u, "user").equalsIgnoreCase(str(b, "username")))
                        || str(u, "email").equalsIgnoreCase(str(b, "email"))))
                    return reply(-2, "User already exists", null);
            if (target == null) {
                int count = 0, maxId = 0;
                for (JsonObject u : all("users")) {
                    count += num(u, "customerId") == customerId ? 1 : 0;
                    maxId = Math.max(maxId, num(u, "userId"));
                }
                if (count >= num(customerOf(s.user), "userLimit"))
                    return reply(-3, "User count exceeded", null);
                JsonArray hostIds = new JsonArray();
                for (JsonObject h : all("hosts"))
                    if (num(h, "customerId") == customerId)
                        hostIds.add(num(h, "hostId"));
                target = obj("userId", maxId + 1, "customerId", customerId, "roleId", 1, "createdBy", num(s.user, "userId"),
                        "autoRefreshOn", false, "autoRefreshMin", 10, "hostIds", hostIds, "assigned", new JsonArray(),
                        "emailAlerts", new JsonArray(), "smsAlerts", new JsonArray());
                db.getAsJsonArray("users").add(target);
            }
        }
        for (int i = 0; i < PROFILE_KEYS.length; i += 2)
            if (b.has(PROFILE_KEYS[i]))
                target.addProperty(PROFILE_KEYS[i + 1], str(b, PROFILE_KEYS[i]));
        if (b.has("zoneId"))
            target.addProperty("userZoneId", num(b, "zoneId"));
        if (b.has("cityId"))
            target.addProperty("cityId", num(b, "cityId"));
        return loadedFrom == 24 ? reply(1, "Profile updated", null) : reply(1, "User saved", userInfo(target, null));
    }

    private JsonObject saveAlertContact(JsonObject user, JsonObject b) {
        int customerId = num(user, "customerId");
        JsonObject contact = null;
        int maxId = 0;
        for (JsonObject c : all("alertContacts")) {
            maxId = Math.max(maxId, num(c, "contactId"));
            if (num(c, "contactId") == num(b, "Id") && num(c, "customerId") == customerId)
                contact = c;
        }
        if (num(b, "Id") > 0 && contact == null)
            return reply(0, "Unknown alert contact", null);
        long now = System.currentTimeMillis();
        if (contact == null) {
            contact = obj("contactId", maxId + 1, "customerId", customerId, "createdBy", num(user, "userId"), "createdAt", now);
            db.getAsJsonArray("alertContacts").add(contact);
        }
        contact.addProperty("firstName", str(b, "firstName"));
        contact.addProperty("middleName", str(b, "middleName"));
        contact.addProperty("lastName", str(b, "lastName"));
        contact.addProperty("emailId", str(b, "emailid"));
        contact.addProperty("smsNo", str(b, "smsno"));
        contact.addProperty("sensorTypeId", num(b, "sensorTypeId"));
        contact.addProperty("alertId", num(b, "alertId"));
        contact.addProperty("editedAt", now);
        Set<Integer> email = csv(str(b, "emailsensorIds")), sms = csv(str(b, "smssensorIds"));
        JsonArray links = new JsonArray();
        for (JsonObject d : devicesOf(customerId))
            if (email.contains(num(d, "deviceId")) || sms.contains(num(d, "deviceId")))
                links.add(obj("deviceId", num(d, "deviceId"), "sendEmail", email.contains(num(d, "deviceId")),
                        "sendSms", sms.contains(num(d, "deviceId"))));
        contact.add("sensors", links);
        return reply(1, "Alert contact saved", null);
    }

    /**
     * submitReportRequest stores the request; sendReportNow builds the report from the readings (report
     * type 1) or alert events (2) the body selects and records it as sent, completing the user's pending
     * "Now" request if there is one.
     */
    private JsonObject report(boolean now, JsonObject user, JsonObject b) throws ParseException {
        JsonObject type = find("reportTypes", "reportTypeId", num(b, "reportId"));
        JsonObject frequency = now ? null : find("reportFrequencies", "reportFrequencyId", num(b, "reportFreqId"));
        if (type == null)
            return reply(0, "Unknown report type", null);
        if (!now && frequency == null)
            return reply(0, "Unknown report frequency", null);
        if (find("reportExportTypes", "reportExportTypeId", num(b, "exportTypeId")) == null)
            return reply(0, "Unknown export type", null);
        long[] window = window(b);
        JsonObject entry = null;
        if (now) {
            for (JsonObject r : all("reports"))
                if (num(r, "userId") == num(user, "userId") && !r.get("sent").getAsBoolean()
                        && str(find("reportFrequencies", "reportFrequencyId", num(r, "reportFrequencyId")), "reportFrequency").equals("Now"))
                    entry = r;
            for (JsonObject f : all("reportFrequencies"))
                if (str(f, "reportFrequency").equals("Now"))
                    frequency = f;
        }
        if (entry == null) {
            entry = new JsonObject();
            db.getAsJsonArray("reports").add(entry);
        }
        entry.addProperty("customerId", num(user, "customerId"));
        entry.addProperty("userId", num(user, "userId"));
        entry.addProperty("reportTypeId", num(type, "reportTypeId"));
        entry.addProperty("reportFrequencyId", num(frequency, "reportFrequencyId"));
        entry.addProperty("startDateTime", time(window[0]));
        entry.addProperty("endDateTime", time(window[1]));
        entry.addProperty("sent", now);
        if (!now)
            return reply(1, "Report request saved", null);
        List<JsonObject> devices = selected(user, b);
        int count = 0;
        if (num(type, "reportTypeId") == 2)
            count = eventsOf(devices, 0, window).size();
        else
            for (JsonObject d : devices)
                for (Reading r : readings.get(num(d, "deviceId")))
                    count += r.time >= window[0] && r.time <= window[1] ? 1 : 0;
        return reply(1, str(type, "reportName") + " report sent to " + str(b, "emailIds") + ": " + count
                + (num(type, "reportTypeId") == 2 ? " alert events" : " readings"), null);
    }

    // Rows

    private JsonObject userInfo(JsonObject u, String token) {
        JsonObject info = pick(u, USER_FIELDS);
        JsonObject city = find("cities", "cityId", num(u, "cityId"));
        JsonObject state = find("states", "stateId", num(city, "stateId"));
        JsonObject country = find("countries", "countryId", num(state, "countryId"));
        info.addProperty("accountNo", num(customerOf(u), "accountNo"));
        info.addProperty("roleName", str(find("userRoles", "userRoleId", num(u, "roleId")), "userRoleName"));
        info.addProperty("city", str(city, "cityName"));
        info.addProperty("stateId", num(state, "stateId"));
        info.addProperty("state", str(state, "stateName"));
        info.addProperty("countryId", num(country, "countryId"));
        info.addProperty("country", str(country, "countryName"));
        info.addProperty("userZone", str(find("timeZones", "zoneId", num(u, "userZoneId")), "zoneName"));
        if (token != null)
            info.addProperty("accessToken", token);
        return info;
    }

    private JsonObject sensorType(JsonObject t, String defaultValue, String base) {
        return obj("id", num(t, "id"), "typeId", num(t, "id"), "type", str(t, "type"), "description", str(t, "description"),
                "icon", base + "/images/" + str(t, "icon"), "defaultValue", defaultValue);
    }

    /** A device joined with its host, customer and readings (SensorDetailsInfo). */
    private JsonObject row(JsonObject d, String base) {
        JsonObject host = hostOf(d);
        Reading last = latest(d);
        double max = last.value, min = last.value;
        for (Reading r : readings.get(num(d, "deviceId"))) {
            max = Math.max(max, r.value);
            min = Math.min(min, r.value);
        }
        JsonObject row = pick(d, DEVICE_FIELDS);
        JsonObject rest = obj("id", num(d, "deviceId"), "deviceId", num(d, "deviceId"), "sensorId", num(d, "deviceId"),
                "sensorTypeId", num(d, "typeId"), "locationId", num(host, "hostId"), "customerId", num(host, "customerId"),
                "customerName", str(find("customers", "customerId", num(host, "customerId")), "customerName"),
                "hostDescription", str(host, "description"), "dateTime", time(last.time), "sensorData", last.data,
                "temperatureInDegree", last.data, "currentValue", last.value, "currentValueTime", time(last.time),
                "maxValue", Math.round(max), "minValue", Math.round(min), "isActive", true, "statusNo", alertLevel(d),
                "floorImageUrl", base + "/images/" + str(host, "floorImage"),
                "locLatitude", str(host, "locationLatitude"), "locLongitude", str(host, "locationLongitude"));
        for (Map.Entry<String, JsonElement> e : rest.entrySet())
            row.add(e.getKey(), e.getValue());
        return row;
    }

    private JsonObject contactRow(JsonObject c, JsonObject link, int id) {
        return obj("id", id, "contactId", num(c, "contactId"), "alertId", num(c, "alertId"), "sensorTypeId", num(c, "sensorTypeId"),
                "firstName", str(c, "firstName"), "middleName", str(c, "middleName"), "lastName", str(c, "lastName"),
                "emailId", str(c, "emailId"), "smsNo", str(c, "smsNo"), "customerId", num(c, "customerId"),
                "customerName", str(find("customers", "customerId", num(c, "customerId")), "customerName"),
                "createdBy", num(c, "createdBy"), "createdUser", str(find("users", "userId", num(c, "createdBy")), "user"),
                "dateTime", c.get("createdAt").getAsLong(), "dateTimeUtc", c.get("createdAt").getAsLong(),
                "eDateTime", c.get("editedAt").getAsLong(), "eDateTimeUtc", c.get("editedAt").getAsLong(),
                "aUniqueId", link == null ? "" : str(deviceOf(all("devices"), num(link, "deviceId")), "aUniqueId"),
                "sendEmail", link != null && link.get("sendEmail").getAsBoolean(),
                "sendSms", link != null && link.get("sendSms").getAsBoolean());
    }

    /** Current alerts: the devices the user sees whose latest reading is outside their bounds now. */
    private JsonArray currentAlerts(JsonObject user, String base) {
        JsonArray rows = new JsonArray();
        for (JsonObject d : visible(user))
            if (alertLevel(d) > 0)
                rows.add(row(d, base));
        return rows;
    }

    /** The highest alert id whose bounds the device's latest reading is outside, 0 for none. */
    private int alertLevel(JsonObject d) {
        int level = 0;
        double v = latest(d).value;
        for (JsonObject b : boundsOf(num(d, "deviceId")))
            if (v < num(b, "lBound") || v > num(b, "uBound"))
                level = Math.max(level, num(b, "alertId"));
        return level;
    }

    // Selections

    /** The customer's devices on the user's host sites: all of them for an admin, the assigned ones for a user. */
    private List<JsonObject> visible(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        Set<Integer> hostIds = ids(user, "hostIds"), assigned = ids(user, "assigned");
        for (JsonObject d : devicesOf(num(user, "customerId")))
            if (hostIds.contains(num(d, "hostId")) && (num(user, "roleId") == 2 || assigned.contains(num(d, "deviceId"))))
                out.add(d);
        return out;
    }

    private List<JsonObject> devicesOf(int customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : all("devices"))
            if (num(hostOf(d), "customerId") == customerId)
                out.add(d);
        return out;
    }

    private List<JsonObject> hostsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : all("hosts"))
            if (num(h, "customerId") == num(user, "customerId") && ids(user, "hostIds").contains(num(h, "hostId")))
                out.add(h);
        return out;
    }

    /** The devices a search or report body selects: sensor type, location (city), host site and unique id, 0 or "" for any. */
    private List<JsonObject> selected(JsonObject user, JsonObject b) {
        int typeId = b.has("typeId") ? num(b, "typeId") : num(b, "sensorTypeId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : visible(user))
            if ((typeId == 0 || num(d, "typeId") == typeId)
                    && (num(b, "locationId") == 0 || num(hostOf(d), "cityId") == num(b, "locationId"))
                    && (num(b, "hostSiteId") == 0 || num(d, "hostId") == num(b, "hostSiteId"))
                    && (str(b, "auniqueId").isEmpty() || str(d, "aUniqueId").equals(str(b, "auniqueId"))))
                out.add(d);
        return out;
    }

    private List<JsonObject> eventsOf(List<JsonObject> devices, int alertId, long[] window) {
        Set<Integer> deviceIds = new HashSet<>();
        for (JsonObject d : devices)
            deviceIds.add(num(d, "deviceId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events)
            if (deviceIds.contains(num(e, "deviceId")) && (alertId == 0 || num(e, "alertId") == alertId)
                    && e.get("time").getAsLong() >= window[0] && e.get("time").getAsLong() <= window[1])
                out.add(e);
        return out;
    }

    /**
     * The time window of a search (both ends included): searchMode 1 the reading step that ends at fromDate
     * (one reading per device), 2 the quick option's minutes up to now, 3 fromDate to toDate.
     */
    private long[] window(JsonObject b) throws ParseException {
        long now = System.currentTimeMillis();
        switch (num(b, "searchMode")) {
            case 1:
                long at = format.parse(str(b, "fromDate")).getTime();
                return new long[]{at - step + 1, at};
            case 2:
                JsonObject option = find("quickOptions", "quickOptionId", num(b, "quickOption"));
                if (option == null)
                    throw new IllegalArgumentException("Unknown quick option");
                return new long[]{now - num(option, "minutes") * 60000L, now};
            case 3:
                return new long[]{format.parse(str(b, "fromDate")).getTime(), format.parse(str(b, "toDate")).getTime()};
            default:
                throw new IllegalArgumentException("Unknown search mode");
        }
    }

    /** The ids in the user's list that are not the customer's devices of those types, plus the given ones of them. */
    private void replaceIds(JsonObject user, String key, int customerId, Set<Integer> types, Set<Integer> given) {
        Set<Integer> kept = ids(user, key);
        JsonArray out = new JsonArray();
        for (JsonObject d : devicesOf(customerId))
            if (types.contains(num(d, "typeId"))) {
                kept.remove(num(d, "deviceId"));
                if (given.contains(num(d, "deviceId")))
                    kept.add(num(d, "deviceId"));
            }
        for (int id : kept)
            out.add(id);
        user.add(key, out);
    }

    // Lookups

    private Reading latest(JsonObject d) {
        return readings.get(num(d, "deviceId")).get(0);
    }

    private List<JsonObject> boundsOf(int deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : all("exceptionAlerts"))
            if (num(b, "deviceId") == deviceId)
                out.add(b);
        return out;
    }

    private int defaultDevice(int customerId, int typeId) {
        for (JsonObject def : all("defaults"))
            if (num(def, "customerId") == customerId && num(def, "typeId") == typeId)
                return num(def, "deviceId");
        return 0;
    }

    private JsonObject hostOf(JsonObject device) {
        return find("hosts", "hostId", num(device, "hostId"));
    }

    private JsonObject customerOf(JsonObject user) {
        return find("customers", "customerId", num(user, "customerId"));
    }

    private JsonObject userOf(int customerId, int userId) {
        JsonObject u = find("users", "userId", userId);
        return u != null && num(u, "customerId") == customerId ? u : null;
    }

    private JsonObject userNamed(int customerId, String name) {
        JsonObject user = null;
        for (JsonObject u : all("users"))
            if (num(u, "customerId") == customerId && str(u, "user").equals(name))
                user = u;
        return user;
    }

    private static JsonObject deviceOf(List<JsonObject> devices, int deviceId) {
        for (JsonObject d : devices)
            if (num(d, "deviceId") == deviceId)
                return d;
        return null;
    }

    private JsonObject find(String table, String key, int id) {
        for (JsonObject o : all(table))
            if (num(o, key) == id)
                return o;
        return null;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table))
            out.add(e.getAsJsonObject());
        return out;
    }

    /** The table's rows (those whose filterKey equals value, when filterKey is given) with only the given keys. */
    private JsonArray list(String table, String filterKey, int value, String... keys) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : all(table))
            if (filterKey == null || num(o, filterKey) == value)
                rows.add(pick(o, keys));
        return rows;
    }

    // JSON helpers

    private JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = obj("status", status, "message", message);
        if (data != null)
            reply.add("data", data);
        return reply;
    }

    private JsonObject ok(JsonElement data) {
        return reply(1, "Success", data);
    }

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], keysAndValues[i + 1] instanceof JsonElement
                    ? (JsonElement) keysAndValues[i + 1] : gson.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys)
            if (o.has(key))
                out.add(key, o.get(key));
        return out;
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? 0 : (int) Math.round(e.getAsDouble());
    }

    private static double dbl(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Set<Integer> ids(JsonObject o, String key) {
        Set<Integer> out = new LinkedHashSet<>();
        if (o.has(key))
            for (JsonElement e : o.getAsJsonArray(key))
                out.add(e.getAsInt());
        return out;
    }

    private static Set<Integer> csv(String text) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String part : text.split(","))
            if (!part.trim().isEmpty())
                out.add(Integer.parseInt(part.trim()));
        return out;
    }

    private String time(long millis) {
        return format.format(new Date(millis));
    }
}
