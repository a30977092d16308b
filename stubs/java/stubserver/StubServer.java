// Stands in for the app's tracking server, which can't be had: a small HTTP server on the loopback
// address that reads its data from a JSON file (stubs/data/server-data.json) and answers each action
// the app posts (form field "action", see ApiService) by computing from that data and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class StubServer {

    private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    private static final long HOUR = 3600_000L;

    private final HttpServer http;
    private final JsonObject db;
    private final long started = System.currentTimeMillis();
    private final List<Map<String, String>> requests = new ArrayList<>();

    private StubServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the data file of system property stub.data. */
    public static StubServer start(int port) {
        try {
            JsonObject db;
            try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("stub.data", "stubs/data/server-data.json")))) {
                db = JsonParser.parseReader(reader).getAsJsonObject();
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer server = new StubServer(http, db);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes the data the server answers from, as its own users would (e.g. a vehicle's status). */
    public synchronized void edit(java.util.function.Consumer<JsonObject> change) {
        change.accept(db);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8089);
        System.out.println("Stub server listening at " + start(port).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), request);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), request);
        JsonObject reply;
        try {
            reply = answer(request);
        } catch (RuntimeException e) {
            reply = fail("Server error: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The fields of the latest request for the action, or null if none came. */
    public synchronized Map<String, String> lastRequest(String action) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (action.equals(requests.get(i).get("action"))) return requests.get(i);
        }
        return null;
    }

    private synchronized JsonObject answer(Map<String, String> q) {
        requests.add(q);
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "getToConnectStatus": return connectStatus(q);
            case "doLogin": return login(q);
            case "doLogout": return userById(q.get("userId")) != null ? ok(new JsonArray()) : fail("Unknown user");
            case "changePassword": return changePassword(q);
            case "setMobilesetting": return mobileSetting(q);
            case "getDashboardData": return dashboard(q);
            case "getVehicleList": return vehicleList(q);
            case "getStopPageSummary": return stopPageSummary(q);
            case "getTravelSummary": return travelSummary(q);
            case "getCompany": return companies(q);
            case "getBranch": return branches(q);
            case "getGroup": return groups(q);
            case "getDriverInfoFleetGraud": return drivers(q);
            case "getToolTipData": return toolTip(q);
            case "getGpsDeviceResellerDeviceModelVehicleModel": return deviceAddData(q);
            case "getGPSDeviceModel": return ok(deviceModels(q.get("resellerId")));
            case "getLocation": return locations(q);
            case "getUsers": return users(q);
            case "getVTSTheme": return themes(q);
            case "getPortSpecification": return portSpecification(q);
            case "getTimeZoneData": return ok(db.getAsJsonArray("timeZones").deepCopy());
            case "setAddDeviceData": return addDevice(q);
            default: return fail("Unknown action " + action);
        }
    }

    // ---- replies

    private static JsonObject reply(String status, String message) {
        JsonObject reply = row("status", status, "message", message, "language", "en");
        if (message != null) {
            reply.addProperty("localMessage", message);
            reply.addProperty("localizedMessage", message);
        }
        reply.add("data", new JsonArray());
        return reply;
    }

    private static JsonObject ok(JsonArray data) {
        JsonObject reply = reply("SUCCESS", null);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String message) {
        return reply("FAIL", message);
    }

    private static JsonObject row(Object... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) row.add(key, (JsonElement) value);
            else if (value instanceof Number) row.addProperty(key, (Number) value);
            else if (value instanceof Boolean) row.addProperty(key, (Boolean) value);
            else if (value != null) row.addProperty(key, value.toString());
        }
        return row;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    // ---- data access

    private List<JsonObject> list(String name) {
        List<JsonObject> rows = new ArrayList<>();
        db.getAsJsonArray(name).forEach(e -> rows.add(e.getAsJsonObject()));
        return rows;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private static int id(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Comma-separated ids without the "All" id 0; null when nothing is chosen (no filter). */
    private static Set<String> ids(String csv) {
        if (csv == null) return null;
        Set<String> ids = new HashSet<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals("0")) ids.add(id.trim());
        }
        return ids.isEmpty() ? null : ids;
    }

    private static boolean matches(Set<String> filter, int id) {
        return filter == null || filter.contains(String.valueOf(id));
    }

    private JsonObject byId(String table, int id) {
        for (JsonObject row : list(table)) if (id(row, "id") == id) return row;
        return null;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject row : list(table)) max = Math.max(max, id(row, "id"));
        return max + 1;
    }

    private JsonObject userById(String value) {
        for (JsonObject user : list("users")) if (str(user, "userId").equals(value)) return user;
        return null;
    }

    private JsonObject userByName(String value) {
        for (JsonObject user : list("users")) if (str(user, "userName").equalsIgnoreCase(value == null ? "" : value.trim())) return user;
        return null;
    }

    /** The user a request is for: field userId, else the first field whose value is a user's id or name. */
    private JsonObject user(Map<String, String> q) {
        JsonObject user = userById(q.get("userId"));
        for (String value : q.values()) {
            if (user == null) user = userById(value);
            if (user == null) user = userByName(value);
        }
        return user;
    }

    private List<JsonObject> companiesOf(JsonObject user) {
        List<JsonObject> companies = new ArrayList<>();
        for (JsonObject company : list("companies")) {
            boolean own = user.has("companyIds") && user.getAsJsonArray("companyIds").contains(company.get("id"));
            boolean resold = str(user, "userType").equals("reseller") && str(company, "resellerId").equals(str(user, "reSellerId"));
            if (str(user, "userType").equals("admin") || own || resold) companies.add(company);
        }
        return companies;
    }

    private List<JsonObject> vehiclesOf(JsonObject user) {
        Set<String> companyIds = new HashSet<>();
        companiesOf(user).forEach(c -> companyIds.add(str(c, "id")));
        List<JsonObject> vehicles = new ArrayList<>();
        for (JsonObject vehicle : list("vehicles")) if (companyIds.contains(str(vehicle, "companyId"))) vehicles.add(vehicle);
        return vehicles;
    }

    private static SimpleDateFormat dateFormat(JsonObject user) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        if (user != null && user.has("timeZone")) format.setTimeZone(TimeZone.getTimeZone(str(user, "timeZone")));
        return format;
    }

    private static String hoursMinutes(long millis) {
        long minutes = millis / 60_000L;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Current position: a RUNNING vehicle moves on at its speed and heading since the server started. */
    private double[] position(JsonObject vehicle) {
        double lat = num(vehicle, "lat");
        double lon = num(vehicle, "lon");
        if (str(vehicle, "status").equals("RUNNING")) {
            double km = num(vehicle, "speed") * (System.currentTimeMillis() - started) / HOUR;
            double heading = Math.toRadians(num(vehicle, "angle"));
            lat += km * Math.cos(heading) / 111.32;
            lon += km * Math.sin(heading) / (111.32 * Math.cos(Math.toRadians(lat)));
        }
        return new double[]{lat, lon};
    }

    // ---- actions

    private JsonObject connectStatus(Map<String, String> q) {
        String name = q.getOrDefault("serverName", "").trim();
        for (JsonObject server : list("servers")) {
            if (str(server, "name").equalsIgnoreCase(name)) {
                JsonObject row = row("SERVERNAME", str(server, "serverName"),
                        "IPADDRESS", http.getAddress().getAddress().getHostAddress(),
                        "SERVERURL", url() + str(server, "path"));
                if (server.has("senderId")) row.addProperty("SENDERID", str(server, "senderId"));
                JsonArray data = new JsonArray();
                data.add(row);
                return ok(data);
            }
        }
        return fail("Invalid server name");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? toInt(x[i]) : 0) - (i < y.length ? toInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject user = userByName(q.get("userName"));
        if (user == null || !str(user, "password").equals(q.get("password"))) {
            return fail("Invalid user name or password");
        }
        if (flag(user, "blocked")) {
            JsonObject reply = reply("BLOCK", "Your account has been blocked. Please contact your service provider.");
            reply.addProperty("title", "Account blocked");
            reply.addProperty("closeLabel", "Close");
            return reply;
        }
        if (user.has("minAppVersion") && compareVersions(q.getOrDefault("appVersion", "0"), str(user, "minAppVersion")) < 0) {
            JsonObject reply = reply("UPDATE", "Version " + str(user, "minAppVersion") + " or later is needed to sign in. Please update the app.");
            reply.addProperty("title", "Update available");
            reply.addProperty("updateLabel", "Update");
            return reply;
        }
        JsonArray screenInfo = user.getAsJsonArray("screenInfo");
        JsonObject detail = row("userId", str(user, "userId"), "userName", str(user, "userName"),
                "userType", str(user, "userType"), "userGroupId", str(user, "userGroupId"), "reSellerId", str(user, "reSellerId"),
                "timeZone", str(user, "timeZone"), "serverTime", dateFormat(user).format(new Date()),
                "timeFormate", str(user, "timeFormat"),
                "userRights", row("sUserDateFormate", str(user, "dateFormat"), "sUserLevelRights", str(user, "userType")),
                "privacyPolicyUrl", str(db, "privacyPolicyUrl"),
                "showChangePassword", screenInfo.contains(new JsonPrimitive("1824")),
                "smooth", true, "geofence", flag(user, "geofence"),
                "batteryVoltage", flag(user, "batteryVoltage"), "batteryPercentage", flag(user, "batteryPercentage"),
                "screenInfo", screenInfo.deepCopy(), "portInfo", str(user, "portInfo"),
                "maps", db.getAsJsonArray("maps").deepCopy(), "startupScreen", str(user, "startupScreen"), "acceptTerms", true);
        db.getAsJsonObject("support").entrySet().forEach(e -> detail.add(e.getKey(), e.getValue()));
        JsonArray data = new JsonArray();
        data.add(detail);
        JsonObject reply = ok(data);
        if (user.has("licenceExpiresInDays")) {
            int days = id(user, "licenceExpiresInDays");
            String message = "Your licence expires in " + days + (days == 1 ? " day" : " days") + ". Please renew it to keep tracking.";
            reply.addProperty("message", message);
            reply.addProperty("localMessage", message);
            reply.addProperty("localizedMessage", message);
        }
        return reply;
    }

    private JsonObject changePassword(Map<String, String> q) {
        JsonObject user = userByName(q.get("userName"));
        if (user == null) return fail("Unknown user");
        if (!str(user, "password").equals(q.get("oldPassword"))) return fail("Old password is not correct");
        String newPassword = q.getOrDefault("newPassword", "");
        if (newPassword.trim().isEmpty()) return fail("Enter a new password");
        user.addProperty("password", newPassword);
        return reply("SUCCESS", "Password changed");
    }

    private JsonObject mobileSetting(Map<String, String> q) {
        JsonObject user = userByName(q.get("userName"));
        if (user == null) return fail("Unknown user");
        String setting = q.getOrDefault("settingName", "");
        if (setting.equalsIgnoreCase("port_info")) user.addProperty("portInfo", q.getOrDefault("settingValue", ""));
        else if (setting.equalsIgnoreCase("startupscreen")) user.addProperty("startupScreen", q.getOrDefault("settingValue", ""));
        else return fail("Unknown setting " + setting);
        return reply("SUCCESS", "Setting saved");
    }

    private JsonObject dashboard(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        List<JsonObject> vehicles = vehiclesOf(user);
        String status = q.get("status");
        JsonArray data = new JsonArray();
        if (status == null || status.isEmpty()) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String s : Arrays.asList("TOTAL", "RUNNING", "STOP", "IDLE", "INACTIVE", "NODATA", "ALERTS")) counts.put(s, 0);
            long since = System.currentTimeMillis() - 24 * HOUR;
            for (JsonObject vehicle : vehicles) {
                counts.merge("TOTAL", 1, Integer::sum);
                counts.merge(str(vehicle, "status"), 1, Integer::sum);
                counts.merge("ALERTS", alertsSince(vehicle, since, System.currentTimeMillis()), Integer::sum);
            }
            JsonObject row = new JsonObject();
            counts.forEach(row::addProperty);
            data.add(row);
        } else {
            boolean temperature = "true".equals(q.get("tempReport"));
            for (JsonObject vehicle : vehicles) {
                if ((status.equalsIgnoreCase("TOTAL") || str(vehicle, "status").equalsIgnoreCase(status))
                        && (!temperature || vehicle.has("temperature"))) {
                    data.add(statusRow(vehicle, user));
                }
            }
        }
        return ok(data);
    }

    private int alertsSince(JsonObject vehicle, long from, long to) {
        int count = 0;
        if (vehicle.has("alerts")) {
            for (JsonElement alert : vehicle.getAsJsonArray("alerts")) {
                long at = System.currentTimeMillis() - (long) (num(alert.getAsJsonObject(), "hoursAgo") * HOUR);
                if (at >= from && at <= to) count++;
            }
        }
        return count;
    }

    private JsonObject statusRow(JsonObject vehicle, JsonObject user) {
        double[] position = position(vehicle);
        String received = vehicle.has("minutesSinceData")
                ? dateFormat(user).format(new Date(System.currentTimeMillis() - (long) num(vehicle, "minutesSinceData") * 60_000L)) : "--";
        JsonObject row = row("VEHICLE_ID", id(vehicle, "id"), "VEHICLE_NUMBER", str(vehicle, "number"),
                "VEHICLESTATUS", str(vehicle, "status"), "LOCATION", str(vehicle, "location"), "VEHICLETYPE", str(vehicle, "type"),
                "DATA_RECEIVED_TIME", received, "LAT", String.valueOf(position[0]), "LON", String.valueOf(position[1]),
                "IMEINO", str(vehicle, "imei"), "SPEED", id(vehicle, "speed") + " km/h", "UNIT", "C",
                "DURATION", hoursMinutes((long) num(vehicle, "minutesInStatus") * 60_000L));
        String[][] keys = {{"driverNo", "DRIVER_NO"}, {"ignition", "IGNITION"}, {"ac", "AC"}, {"power", "POWER"}, {"gps", "GPS"},
                {"fuel", "FUEL"}, {"door", "DOOR"}, {"battery", "BATTERYSTATUS"}, {"temperature", "TEMPERATURE"},
                {"internalBattery", "INTERNALBATTERYPERCENTAGE"}};
        for (String[] key : keys) if (vehicle.has(key[0])) row.addProperty(key[1], str(vehicle, key[0]));
        return row;
    }

    private JsonObject vehicleList(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        JsonArray data = new JsonArray();
        for (JsonObject vehicle : vehiclesOf(user)) {
            data.add(row("VEHICLEID", id(vehicle, "id"), "VEHICLENO", str(vehicle, "number"), "VEHICLETYPE", str(vehicle, "type")));
        }
        return ok(data);
    }

    /** Trips, stops and alerts of one vehicle inside a date range. */
    private static class Summary {
        JsonObject vehicle;
        double km;
        double maxSpeed;
        long running;
        long idle;
        long stopped;
        int stops;
        int alerts;
        boolean any;
    }

    /** Sums the trips and stops of the user's vehicles inside [from, to], filtered; null if the range is not valid. */
    private List<Summary> summarise(Map<String, String> q, JsonObject user) {
        long from;
        long to;
        try {
            from = dateFormat(user).parse(q.getOrDefault("fromDate", "")).getTime();
            to = dateFormat(user).parse(q.getOrDefault("toDate", "")).getTime();
        } catch (ParseException e) {
            return null;
        }
        if (to < from) return null;
        Set<String> companies = ids(q.get("companyIds"));
        Set<String> branches = ids(q.get("branchIds"));
        Set<String> groups = ids(q.get("groupIds"));
        Set<String> vehicleIds = ids(q.get("vehicleId"));
        String search = q.getOrDefault("filter", "");
        if (Arrays.asList("Open", "Reset", "Filter").contains(search)) search = "";
        long now = System.currentTimeMillis();
        List<Summary> summaries = new ArrayList<>();
        for (JsonObject vehicle : vehiclesOf(user)) {
            if (!matches(companies, id(vehicle, "companyId")) || !matches(branches, id(vehicle, "branchId"))
                    || !matches(groups, id(vehicle, "groupId")) || !matches(vehicleIds, id(vehicle, "id"))
                    || !str(vehicle, "number").toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) continue;
            Summary summary = new Summary();
            summary.vehicle = vehicle;
            for (JsonObject trip : list("trips")) {
                if (id(trip, "vehicleId") != id(vehicle, "id")) continue;
                long start = now - (long) (num(trip, "startHoursAgo") * HOUR);
                long end = now - (long) (num(trip, "endHoursAgo") * HOUR);
                long overlap = Math.min(end, to) - Math.max(start, from);
                if (overlap <= 0) continue;
                summary.any = true;
                summary.km += num(trip, "km") * overlap / (end - start);
                summary.running += overlap;
                summary.maxSpeed = Math.max(summary.maxSpeed, num(trip, "maxSpeed"));
            }
            for (JsonObject stop : list("stops")) {
                if (id(stop, "vehicleId") != id(vehicle, "id")) continue;
                long start = now - (long) (num(stop, "startHoursAgo") * HOUR);
                long end = now - (long) (num(stop, "endHoursAgo") * HOUR);
                long overlap = Math.min(end, to) - Math.max(start, from);
                if (overlap <= 0) continue;
                summary.any = true;
                if (str(stop, "type").equals("IDLE")) {
                    summary.idle += overlap;
                } else {
                    summary.stopped += overlap;
                    summary.stops++;
                }
            }
            summary.alerts = alertsSince(vehicle, from, to);
            if (summary.any) summaries.add(summary);
        }
        return summaries;
    }

    private static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static double averageSpeed(Summary summary) {
        return summary.running == 0 ? 0 : summary.km / ((double) summary.running / HOUR);
    }

    private String companyName(JsonObject vehicle) {
        JsonObject company = byId("companies", id(vehicle, "companyId"));
        return company == null ? "" : str(company, "name");
    }

    private JsonObject stopPageSummary(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        List<Summary> summaries = summarise(q, user);
        if (summaries == null) return fail("Invalid date range");
        List<JsonObject> rows = new ArrayList<>();
        for (Summary s : summaries) {
            JsonObject v = s.vehicle;
            if ("KMSummary".equals(q.get("reportType"))) {
                rows.add(row("VEHICLE_ID", id(v, "id"), "VEHICLE_NUMBER", str(v, "number"), "VEHICLE_TYPE", str(v, "type"),
                        "RUNNINGDISTANCE", oneDecimal(s.km), "DISTANCEUNIT", "km"));
            } else {
                rows.add(row("VEHICLE_ID", id(v, "id"), "COMPANY", companyName(v), "VEHICLE_NUMBER", str(v, "number"),
                        "VEHICLE_TYPE", str(v, "type"), "RUNNINGDISTANCE", oneDecimal(s.km), "RUNNINGTIME", hoursMinutes(s.running),
                        "IDELTIME", hoursMinutes(s.idle), "STOPTIME", hoursMinutes(s.stopped), "AVGSPEED", oneDecimal(averageSpeed(s)),
                        "MAXSPEED", oneDecimal(s.maxSpeed), "ALERT", String.valueOf(s.alerts), "TOTALSTOP", String.valueOf(s.stops)));
            }
        }
        return ok(array(rows));
    }

    private JsonObject travelSummary(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        List<Summary> summaries = summarise(q, user);
        if (summaries == null) return fail("Invalid date range");
        List<JsonObject> rows = new ArrayList<>();
        for (Summary s : summaries) {
            JsonObject v = s.vehicle;
            rows.add(row("vehicleId", id(v, "id"), "vehicleNumber", str(v, "number"), "vehicleType", str(v, "type"),
                    "company", companyName(v), "distance", oneDecimal(s.km), "distanceUnit", "km",
                    "runningTime", hoursMinutes(s.running), "idleTime", hoursMinutes(s.idle), "stopTime", hoursMinutes(s.stopped),
                    "avgSpeed", oneDecimal(averageSpeed(s)), "maxSpeed", oneDecimal(s.maxSpeed), "speedunit", "km/h",
                    "alerts", s.alerts));
        }
        return ok(array(rows));
    }

    private JsonObject companies(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        String reseller = q.get("resellerId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject company : companiesOf(user)) {
            if (reseller == null || reseller.equals("0") || str(company, "resellerId").equals(reseller)) {
                rows.add(row("COMPANYID", id(company, "id"), "COMPANYNAME", str(company, "name")));
            }
        }
        return ok(array(rows));
    }

    private JsonObject branches(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        Set<String> companies = ids(q.get("companyIds"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject company : companiesOf(user)) {
            if (!matches(companies, id(company, "id"))) continue;
            for (JsonObject branch : list("branches")) {
                if (id(branch, "companyId") == id(company, "id")) {
                    rows.add(row("branch_id", id(branch, "id"), "branch_name", str(branch, "name")));
                }
            }
        }
        return ok(array(rows));
    }

    private JsonObject groups(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        Set<String> companies = ids(q.get("companyIds"));
        Set<String> branches = ids(q.get("branchIds"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject company : companiesOf(user)) {
            if (!matches(companies, id(company, "id"))) continue;
            for (JsonObject group : list("groups")) {
                if (id(group, "companyId") == id(company, "id") && matches(branches, id(group, "branchId"))) {
                    rows.add(row("GROUPID", id(group, "id"), "GROUPNAME", str(group, "name")));
                }
            }
        }
        return ok(array(rows));
    }

    /** Drivers of the fleet: the vehicles of the user with that id, else of the company with that id. */
    private JsonObject drivers(Map<String, String> q) {
        String fleet = q.getOrDefault("fleetId", "");
        JsonObject user = userById(fleet);
        Set<Integer> vehicleIds = new HashSet<>();
        for (JsonObject vehicle : user != null ? vehiclesOf(user) : list("vehicles")) {
            if (user != null || str(vehicle, "companyId").equals(fleet)) vehicleIds.add(id(vehicle, "id"));
        }
        boolean activeOnly = "true".equals(q.get("activeOnly"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject driver : list("drivers")) {
            if (!vehicleIds.contains(id(driver, "vehicleId")) || (activeOnly && !flag(driver, "active"))) continue;
            rows.add(row("driverId", id(driver, "driverId"), "driverName", str(driver, "driverName"),
                    "contactNo1", str(driver, "contactNo1"), "licenseNo", str(driver, "licenseNo"),
                    "vehicleNumber", str(byId("vehicles", id(driver, "vehicleId")), "number")));
        }
        return ok(array(rows));
    }

    private JsonObject toolTip(Map<String, String> q) {
        JsonArray data = new JsonArray();
        JsonObject vehicle = byId("vehicles", toInt(q.getOrDefault("vehicleId", "")));
        if (vehicle != null) {
            double[] position = position(vehicle);
            data.add(row("VEHICLE_ID", id(vehicle, "id"), "VEHICLE_NUMBER", str(vehicle, "number"),
                    "LOCATION", str(vehicle, "location"), "LAT", position[0], "LON", position[1],
                    "VEHICLETYPE", str(vehicle, "type"), "VEHICLESTATUS", str(vehicle, "status"),
                    "ANGLE", num(vehicle, "angle"), "SPEED", id(vehicle, "speed")));
        }
        return ok(data);
    }

    private JsonArray deviceModels(String reseller) {
        JsonArray rows = new JsonArray();
        for (JsonObject model : list("deviceModels")) {
            if (reseller == null || str(model, "resellerId").equals(reseller)) {
                rows.add(row("DEVICEMODELID", id(model, "id"), "DEVICEMODEL", str(model, "name")));
            }
        }
        return rows;
    }

    private JsonObject deviceAddData(Map<String, String> q) {
        JsonObject user = user(q);
        if (user == null) return fail("Unknown user");
        boolean ownReseller = Arrays.asList("reseller", "company admin").contains(str(user, "userType"));
        JsonArray resellers = new JsonArray();
        for (JsonObject reseller : list("resellers")) {
            if (!ownReseller || str(reseller, "id").equals(str(user, "reSellerId"))) {
                resellers.add(row("RESELLERID", id(reseller, "id"), "RESELLERNAME", str(reseller, "name")));
            }
        }
        JsonArray vehicleModels = new JsonArray();
        for (JsonObject model : list("vehicleModels")) {
            vehicleModels.add(row("VEHICLEMODELID", id(model, "id"), "VEHICLEMODEL", str(model, "name")));
        }
        JsonArray companies = new JsonArray();
        for (JsonObject company : companiesOf(user)) {
            companies.add(row("COMPANYID", id(company, "id"), "COMPANYNAME", str(company, "name")));
        }
        JsonArray data = new JsonArray();
        data.add(row("DEVICEMODELDATA", deviceModels(ownReseller ? str(user, "reSellerId") : null), "RESELLERDATA", resellers,
                "VEHICLEMODELDATA", vehicleModels, "COMPANYDATA", companies));
        return ok(data);
    }

    private JsonObject locations(Map<String, String> q) {
        int company = toInt(q.getOrDefault("companyId", ""));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject branch : list("branches")) {
            if (id(branch, "companyId") == company) rows.add(row("LOCATIONID", id(branch, "id"), "LOCATIONNAME", str(branch, "name")));
        }
        return ok(array(rows));
    }

    private JsonObject users(Map<String, String> q) {
        int company = toInt(q.getOrDefault("companyId", ""));
        int branch = toInt(q.getOrDefault("branchId", ""));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : list("users")) {
            boolean inCompany = user.has("companyIds") && user.getAsJsonArray("companyIds").contains(new JsonPrimitive(company));
            if (inCompany && (branch == 0 || !user.has("branchId") || id(user, "branchId") == branch)) {
                rows.add(row("USERID", toInt(str(user, "userId")), "USERNAME", str(user, "userName")));
            }
        }
        return ok(array(rows));
    }

    /** The reseller's themes, then its user groups (rows with USERGROUPID) that a new login can be given. */
    private JsonObject themes(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject theme : list("themes")) {
            if (str(theme, "resellerId").equals(q.get("resellerId"))) rows.add(row("THEMEID", id(theme, "id"), "THEMENAME", str(theme, "name")));
        }
        for (JsonObject group : list("userGroups")) {
            if (str(group, "resellerId").equals(q.get("resellerId"))) rows.add(row("USERGROUPID", id(group, "id"), "USERGROUPNAME", str(group, "name")));
        }
        return ok(array(rows));
    }

    private JsonObject portSpecification(Map<String, String> q) {
        int model = toInt(q.getOrDefault("deviceModelId", ""));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject spec : list("portSpecifications")) {
            if (id(spec, "deviceModelId") != model) continue;
            JsonArray ports = new JsonArray();
            for (JsonElement port : spec.getAsJsonArray("ports")) {
                ports.add(row("PORTALLOCATIONID", id(port.getAsJsonObject(), "id"), "PORTNAME", str(port.getAsJsonObject(), "name")));
            }
            rows.add(row("MODELPORTSPECIFICATIONID", id(spec, "id"), "PROPERTYNAME", str(spec, "property"),
                    "PROPERTYCATEGORY", str(spec, "category"), "PORTALLOCATIONDATA", ports));
        }
        return ok(array(rows));
    }

    /** Saves a device: a new company, branch and login are created where named, and the device becomes a vehicle. */
    private JsonObject addDevice(Map<String, String> q) {
        int resellerId = toInt(q.getOrDefault("resellerId", ""));
        if (byId("resellers", resellerId) == null) return fail("Select a reseller");
        int companyId = toInt(q.getOrDefault("companyId", ""));
        JsonObject company = byId("companies", companyId);
        String companyName = q.getOrDefault("companyName", "").trim();
        if (company == null && companyName.isEmpty()) return fail("Select a company");
        int branchId = toInt(q.getOrDefault("branchId", ""));
        JsonObject branch = byId("branches", branchId);
        String branchName = q.getOrDefault("branchName", "").trim();
        if ((branch == null || id(branch, "companyId") != companyId) && branchName.isEmpty()) return fail("Select a branch");
        String userName = q.getOrDefault("userName", "").trim();
        if (toInt(q.getOrDefault("userId", "")) == 0 && !userName.isEmpty()) {
            if (userByName(userName) != null) return fail("Login id " + userName + " already exists");
            if (q.getOrDefault("password", "").isEmpty()) return fail("Enter a password for the new login");
        }
        String vehicleNo = q.getOrDefault("vehicleNo", "").trim();
        String imei = q.getOrDefault("imei", "").trim();
        for (JsonObject vehicle : list("vehicles")) {
            if (str(vehicle, "number").equalsIgnoreCase(vehicleNo)) return fail("Vehicle number " + vehicleNo + " already exists");
            if (str(vehicle, "imei").equals(imei)) return fail("IMEI " + imei + " is already registered");
        }
        if (vehicleNo.isEmpty() || imei.isEmpty()) return fail("Enter the vehicle number and IMEI");
        if (byId("deviceModels", toInt(q.getOrDefault("deviceModelId", ""))) == null) return fail("Select a device model");
        JsonObject vehicleModel = byId("vehicleModels", toInt(q.getOrDefault("vehicleModelId", "")));
        if (vehicleModel == null) return fail("Select a vehicle model");

        if (company == null) {
            companyId = nextId("companies");
            db.getAsJsonArray("companies").add(row("id", companyId, "name", companyName, "resellerId", resellerId));
        }
        if (branch == null || id(branch, "companyId") != companyId) {
            branchId = nextId("branches");
            db.getAsJsonArray("branches").add(row("id", branchId, "name", branchName, "companyId", companyId));
        }
        if (toInt(q.getOrDefault("userId", "")) == 0 && !userName.isEmpty()) {
            int userId = 0;
            for (JsonObject user : list("users")) userId = Math.max(userId, toInt(str(user, "userId")));
            JsonArray companyIds = new JsonArray();
            companyIds.add(companyId);
            JsonArray rights = new JsonArray();
            Arrays.asList("1258", "1475", "1243").forEach(rights::add);
            db.getAsJsonArray("users").add(row("userId", String.valueOf(userId + 1), "userName", userName,
                    "password", q.get("password"), "mobileNo", q.get("mobileNo"), "userType", "user",
                    "userGroupId", toInt(q.getOrDefault("userGroupId", "")) > 0 ? q.get("userGroupId") : "2",
                    "reSellerId", String.valueOf(resellerId), "companyIds", companyIds, "branchId", branchId, "startupScreen", "",
                    "timeZone", "Asia/Kolkata", "dateFormat", "dd-MM-yyyy", "timeFormat", "HH:mm:ss", "portInfo", "IGNITION",
                    "screenInfo", rights));
        }
        db.getAsJsonArray("vehicles").add(row("id", nextId("vehicles"), "number", vehicleNo, "type", str(vehicleModel, "type"),
                "status", "NODATA", "lat", 0, "lon", 0, "location", "", "imei", imei, "simNo", q.get("simNo"),
                "deviceModelId", toInt(q.getOrDefault("deviceModelId", "")), "companyId", companyId, "branchId", branchId,
                "groupId", 0, "expireDate", q.get("expireDate"), "portAllocation", q.get("portAllocation"),
                "timeZoneId", q.get("timeZoneId"), "alerts", new JsonArray()));
        return reply("SUCCESS", "Device added");
    }
}
