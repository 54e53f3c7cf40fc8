/*
 * Runs each backend call as a background task. A public method records the endpoint name, the
 * reply shape and the Gson type of the payload, and send builds the JSON body and starts the task.
 * doInBackground posts the body through the app's shared OkHttp client, parses the reply with Gson
 * and packs it into an Object array laid out by shape. onPostExecute then passes that array, or
 * the caught exception, to the listener. The fields that send sets carry the request from the
 * caller to the background step, so they must all be set before execute runs.
 */
package com.belrilin.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Models.AlertContactInfo;
import com.belrilin.Models.AlertHistoryInfo;
import com.belrilin.Models.AlertInfo;
import com.belrilin.Models.CityInfo;
import com.belrilin.Models.CountryInfo;
import com.belrilin.Models.ExceptionAlertsInfo;
import com.belrilin.Models.HistoryInfo;
import com.belrilin.Models.HostInfo;
import com.belrilin.Models.LocationInfo;
import com.belrilin.Models.QuickOptionInfo;
import com.belrilin.Models.ReportExportTypeInfo;
import com.belrilin.Models.ReportFreqInfo;
import com.belrilin.Models.ReportInfo;
import com.belrilin.Models.ReportTypeInfo;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Models.StateInfo;
import com.belrilin.Models.TimeZoneInfo;
import com.belrilin.Models.UserHostInfo;
import com.belrilin.Models.UserInfo;
import com.belrilin.Models.UserRoleInfo;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's client of its backend. Each method sends POST <api_base_url>api/<method> with a JSON body of
 * its named arguments and calls the listener on the main thread:
 * reply shape A: onResponse(code, status, message, payload), a list payload never null;
 * reply shape B: onResponse(code, alertCounts, sensorCounts, logoutReason, loginId, userStatus, status, message);
 * no connection or an unreadable reply: onError(e).
 * One instance runs one request; requests run one after another, in the order they are made. With no
 * method set (execute("") alone) it does nothing.
 */
public class ApiClient extends AsyncTask<String, Void, Object[]> {
    /**
     * These select which branch of doInBackground runs and therefore the layout of the result
     * array the listener receives.
     */
    private static final int SHAPE_A = 0;
    private static final int SHAPE_B = 1;
    private static final int IMAGE = 2;
    /**
     * This is the Content-Type of every POST body, and the body string is encoded as UTF-8 when
     * the request is built.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One Gson instance is shared by every client. It turns arguments and models into JSON trees
     * and maps each reply's data member to the payload type.
     */
    private static final Gson gson = new Gson();

    private final String baseUrl;
    /**
     * method stays null until send or downloadImage sets it. While it is null, both doInBackground
     * and onPostExecute return without doing anything.
     */
    private String method = null;
    private String imageUrl;
    private JsonObject body;
    /**
     * payloadType is null for calls whose data member is not read, and the payload slot of a
     * shape-A result is then null.
     */
    private Type payloadType;
    private int shape;
    private ResponseListener listener;
    /**
     * error is set only by the catch in doInBackground. onPostExecute checks it first, so a failed
     * request reaches onError and never onResponse.
     */
    private Exception error;

    public ApiClient(Context context) {
        // The base URL is resolved when the client is built. Every endpoint URL is this value plus
        // "api/" plus the method name, so the resource must end with a slash.
        this.baseUrl = context.getString(R.string.api_base_url);
    }

    // Session and user

    public void login(String username, String password, int accountNo, boolean forceRemote, ResponseListener listener) {
        // The reply's data is mapped to a UserInfo. accountNo is sent as a JSON number and
        // forceRemote as a JSON boolean, because toJsonTree keeps each argument's Java type.
        send("login", SHAPE_A, UserInfo.class, null, listener, "username", username, "password", password,
                "accountNo", accountNo, "forceRemote", forceRemote);
    }

    public void validate(String accessToken, ResponseListener listener) {
        send("validate", SHAPE_B, null, null, listener, "accessToken", accessToken);
    }

    public void logout(ResponseListener listener) {
        // Unlike the other calls, this reads the token from GlobalApp's current user instead of
        // taking it as an argument, so a current user must exist when it is called.
        send("logout", SHAPE_B, null, null, listener,
                "accessToken", GlobalApp.getInstance().getCurrentUser().getAccessToken());
    }

    /**
     * On status 1 the fetched user becomes the current user, keeping the current accessToken.
     */
    public void fetchUserProfile(String accessToken, ResponseListener listener) {
        send("fetchUserProfile", SHAPE_A, UserInfo.class, null, listener, "accessToken", accessToken);
    }

    /**
     * loadedFrom 24 (own profile) replies in shape B, 51 (new user) and 2 (edit user) in shape A.
     */
    public void saveUserProfile(int loadedFrom, String accessToken, JSONObject params, ResponseListener listener) {
        // params supplies the profile fields. accessToken and loadedFrom are added afterwards and
        // replace any keys of the same name in params. payloadType is null, so a shape-A reply for
        // loadedFrom 51 or 2 has a null payload.
        send("saveUserProfile", loadedFrom == 24 ? SHAPE_B : SHAPE_A, null, params, listener,
                "accessToken", accessToken, "loadedFrom", loadedFrom);
    }

    public void updateAutoRefresh(String accessToken, String minutes, int enabled, ResponseListener listener) {
        // minutes is sent as a JSON string and enabled as a JSON number, exactly as their Java
        // types are passed in.
        send("updateAutoRefresh", SHAPE_B, null, null, listener, "accessToken", accessToken, "minutes", minutes,
                "enabled", enabled);
    }

    // Lists loaded by GlobalApp.refreshAll

    public void getUserHosts(String accessToken, ResponseListener listener) {
        send("getUserHosts", SHAPE_A, list(UserHostInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getSensorDetails(String accessToken, String hostIdsCsv, ResponseListener listener) {
        // This shares the getSensorDetails endpoint with the single-device overload below but
        // expects a list. If the reply's data is an object rather than an array, Gson throws and
        // the listener gets onError.
        send("getSensorDetails", SHAPE_A, list(SensorDetailsInfo.class), null, listener, "accessToken", accessToken,
                "hostIdsCsv", hostIdsCsv);
    }

    public void getLocations(String accessToken, int customerId, ResponseListener listener) {
        send("getLocations", SHAPE_A, list(LocationInfo.class), null, listener, "accessToken", accessToken,
                "customerId", customerId);
    }

    public void getQuickOptions(String accessToken, ResponseListener listener) {
        send("getQuickOptions", SHAPE_A, list(QuickOptionInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getAlertTypes(String accessToken, ResponseListener listener) {
        send("getAlertTypes", SHAPE_A, list(AlertInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getTimeZones(String accessToken, ResponseListener listener) {
        send("getTimeZones", SHAPE_A, list(TimeZoneInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getUserRoles(String accessToken, ResponseListener listener) {
        send("getUserRoles", SHAPE_A, list(UserRoleInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getCities(String accessToken, ResponseListener listener) {
        // Both getCities overloads post to the same endpoint. This one sends only the token, while
        // the other also sends countryId and stateId.
        send("getCities", SHAPE_A, list(CityInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getSensors(String accessToken, ResponseListener listener) {
        send("getSensors", SHAPE_A, list(SensorInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getHosts(String accessToken, int customerId, ResponseListener listener) {
        send("getHosts", SHAPE_A, list(HostInfo.class), null, listener, "accessToken", accessToken,
                "customerId", customerId);
    }

    public void getReportTypes(String accessToken, ResponseListener listener) {
        send("getReportTypes", SHAPE_A, list(ReportTypeInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getReportFrequencies(String accessToken, ResponseListener listener) {
        send("getReportFrequencies", SHAPE_A, list(ReportFreqInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getReportExportTypes(String accessToken, ResponseListener listener) {
        send("getReportExportTypes", SHAPE_A, list(ReportExportTypeInfo.class), null, listener,
                "accessToken", accessToken);
    }

    public void getSensorList(String accessToken, ResponseListener listener) {
        send("getSensorList", SHAPE_A, list(SensorInfo.class), null, listener, "accessToken", accessToken);
    }

    // Sensors

    public void getSensorDetailsList(String accessToken, int sensorTypeId, String hostIdsCsv, ResponseListener listener) {
        send("getSensorDetailsList", SHAPE_A, list(SensorDetailsInfo.class), null, listener, "accessToken", accessToken,
                "sensorTypeId", sensorTypeId, "hostIdsCsv", hostIdsCsv);
    }

    public void getSensorDetails(String accessToken, int sensorTypeId, int deviceId, ResponseListener listener) {
        // This posts to the same endpoint as the hostIdsCsv overload but sends sensorTypeId and
        // deviceId. Its payload is a single SensorDetailsInfo, which is null when data is missing,
        // because only list payloads are replaced with an empty list.
        send("getSensorDetails", SHAPE_A, SensorDetailsInfo.class, null, listener, "accessToken", accessToken,
                "sensorTypeId", sensorTypeId, "deviceId", deviceId);
    }

    public void saveSensorDefault(String accessToken, int deviceId, int sensorTypeId, ResponseListener listener) {
        send("saveSensorDefault", SHAPE_B, null, null, listener, "accessToken", accessToken, "deviceId", deviceId,
                "sensorTypeId", sensorTypeId);
    }

    /**
     * GETs the url and answers onResponse(code, Bitmap), the Bitmap null when it can't be decoded.
     */
    public void downloadImage(String url, ResponseListener listener) {
        // This skips send, so no body is built and payloadType is left as it is. The IMAGE branch
        // of doInBackground reads only imageUrl.
        this.method = "downloadImage";
        this.imageUrl = url;
        this.shape = IMAGE;
        this.listener = listener;
        // doInBackground ignores the string passed to execute, because all the request data is
        // already in the fields.
        execute("");
    }

    // Alerts and history

    public void getAlerts(String accessToken, ResponseListener listener) {
        send("getAlerts", SHAPE_A, list(SensorDetailsInfo.class), null, listener, "accessToken", accessToken);
    }

    public void fetchExceptionAlerts(String accessToken, ResponseListener listener) {
        send("fetchExceptionAlerts", SHAPE_A, list(ExceptionAlertsInfo.class), null, listener, "accessToken", accessToken);
    }

    /**
     * Sends the row at index (its fields as the model names them) to be saved.
     */
    public void updateExceptionAlert(String accessToken, ArrayList<ExceptionAlertsInfo> alerts, int index, ResponseListener listener) {
        // The row is serialized with Gson, so the body keys are the model's field names and
        // accessToken is added on top. alerts must contain a row at index, otherwise get throws on
        // the calling thread before any request starts.
        send("updateExceptionAlert", SHAPE_B, null, alerts.get(index), listener, "accessToken", accessToken);
    }

    public void searchHistory(String accessToken, JSONObject params, ResponseListener listener) {
        send("searchHistory", SHAPE_A, list(HistoryInfo.class), params, listener, "accessToken", accessToken);
    }

    public void searchAlertHistory(String accessToken, JSONObject params, ResponseListener listener) {
        send("searchAlertHistory", SHAPE_A, list(AlertHistoryInfo.class), params, listener, "accessToken", accessToken);
    }

    // Reports

    public void getReportsHistory(String accessToken, ResponseListener listener) {
        send("getReportsHistory", SHAPE_A, list(ReportInfo.class), null, listener, "accessToken", accessToken);
    }

    public void submitReportRequest(String accessToken, JSONObject params, ResponseListener listener) {
        send("submitReportRequest", SHAPE_B, null, params, listener, "accessToken", accessToken);
    }

    public void sendReportNow(String accessToken, JSONObject params, ResponseListener listener) {
        send("sendReportNow", SHAPE_B, null, params, listener, "accessToken", accessToken);
    }

    // Settings

    public void getUsers(String accessToken, ResponseListener listener) {
        send("getUsers", SHAPE_A, list(UserInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getUserSensors(String accessToken, int sensorTypeId, int userId, ResponseListener listener) {
        send("getUserSensors", SHAPE_A, list(SensorDetailsInfo.class), null, listener, "accessToken", accessToken,
                "sensorTypeId", sensorTypeId, "userId", userId);
    }

    public void updateUserSensors(String accessToken, int sensorTypeId, String sensorIdsCsv, int userId, ResponseListener listener) {
        send("updateUserSensors", SHAPE_B, null, null, listener, "accessToken", accessToken,
                "sensorTypeId", sensorTypeId, "sensorIdsCsv", sensorIdsCsv, "userId", userId);
    }

    public void updateUserAlerts(String accessToken, int userId, String emailSensorIdsCsv, String smsSensorIdsCsv, ResponseListener listener) {
        send("updateUserAlerts", SHAPE_B, null, null, listener, "accessToken", accessToken, "userId", userId,
                "emailSensorIdsCsv", emailSensorIdsCsv, "smsSensorIdsCsv", smsSensorIdsCsv);
    }

    /**
     * The boxed ids may be null. toJsonTree turns null into JsonNull, so the key is still sent,
     * with a JSON null value.
     */
    public void getAlertContacts(String accessToken, Integer sensorTypeId, Integer alertId, ResponseListener listener) {
        send("getAlertContacts", SHAPE_A, list(AlertContactInfo.class), null, listener, "accessToken", accessToken,
                "sensorTypeId", sensorTypeId, "alertId", alertId);
    }

    public void saveAlertContact(String accessToken, JSONObject params, ResponseListener listener) {
        send("saveAlertContact", SHAPE_B, null, params, listener, "accessToken", accessToken);
    }

    public void getCountries(String accessToken, ResponseListener listener) {
        send("getCountries", SHAPE_A, list(CountryInfo.class), null, listener, "accessToken", accessToken);
    }

    public void getStates(String accessToken, int countryId, ResponseListener listener) {
        send("getStates", SHAPE_A, list(StateInfo.class), null, listener, "accessToken", accessToken,
                "countryId", countryId);
    }

    public void getCities(String accessToken, int countryId, int stateId, ResponseListener listener) {
        send("getCities", SHAPE_A, list(CityInfo.class), null, listener, "accessToken", accessToken,
                "countryId", countryId, "stateId", stateId);
    }

    // The one request path

    private static Type list(Class<?> model) {
        // This builds the runtime Type for ArrayList of model. With a raw ArrayList class, Gson
        // would fill the list with maps instead of model objects.
        return TypeToken.getParameterized(ArrayList.class, model).getType();
    }

    /**
     * Records the request and starts it. The body holds the keys of fields (a caller's JSONObject, or a
     * model's fields) as they are, if given, then the named arguments given as name, value pairs.
     */
    private void send(String method, int shape, Type payloadType, Object fields, ResponseListener listener,
                      Object... namedArgs) {
        // A JSONObject is reparsed from its string form, and any other object is converted by
        // Gson, so either way the result is a Gson JsonObject. Fields that do not serialize to a
        // JSON object make getAsJsonObject throw on the calling thread.
        body = (fields == null) ? new JsonObject() : new JsonParser().parse(
                fields instanceof JSONObject ? fields.toString() : gson.toJson(fields)).getAsJsonObject();
        // namedArgs are read as alternating name and value, so an odd count throws on the last
        // name, and a repeated name replaces its earlier value. For example, ("accessToken", "t",
        // "customerId", 7) adds accessToken "t" and customerId 7.
        for (int i = 0; i < namedArgs.length; i += 2)
            body.add((String) namedArgs[i], gson.toJsonTree(namedArgs[i + 1]));
        this.method = method;
        this.shape = shape;
        this.payloadType = payloadType;
        this.listener = listener;
        // execute runs last so that the background step sees the complete request: method, shape,
        // payloadType, listener and body.
        execute("");
    }

    @Override
    protected Object[] doInBackground(String... strings) {
        // If no method was recorded, this returns without touching the network, and onPostExecute
        // makes the same check.
        if (method == null)
            return null;
        try {
            if (shape == IMAGE) {
                Request request = new Request.Builder().url(imageUrl).build();
                // try-with-resources closes the response, and its body stream with it, after
                // decoding. decodeStream returns null for bytes it cannot read as an image, and
                // that null is what the listener receives.
                try (Response response = GlobalApp.getInstance().getHttpClient().newCall(request).execute()) {
                    return new Object[]{BitmapFactory.decodeStream(response.body().byteStream())};
                }
            }
            // With method "getHosts", for example, the URL is the base URL followed by
            // api/getHosts, and the JSON body string becomes the POST body.
            Request request = new Request.Builder().url(baseUrl + "api/" + method)
                    .post(RequestBody.create(JSON, body.toString())).build();
            String text;
            try (Response response = GlobalApp.getInstance().getHttpClient().newCall(request).execute()) {
                // The body is read in full inside the try while the response is still open. Once
                // the block closes it, only this string remains.
                text = response.body().string();
            }
            // A reply that is not a JSON object, or that has no status member, throws here or on
            // the next line, and the catch below sends it to onError.
            JsonObject reply = new JsonParser().parse(text).getAsJsonObject();
            Integer status = reply.get("status").getAsInt();
            String message = string(reply, "message");
            if (shape == SHAPE_B) {
                // The result order is fixed: indexes 0 to 4 hold the five reply strings, 5 holds
                // status and 6 holds message, and listeners read them by position.
                return new Object[]{string(reply, "alertCounts"), string(reply, "sensorCounts"),
                        string(reply, "logoutReason"), string(reply, "loginId"), string(reply, "userStatus"),
                        status, message};
            }
            Object payload = null;
            if (payloadType != null) {
                // A missing data member gives a null payload here, and so does a JSON null.
                payload = gson.fromJson(reply.get("data"), payloadType);
                // Only list types are replaced with an empty ArrayList, so list callers can
                // iterate without a null check while a single-model payload can still be null. For
                // example, getHosts with no data yields an empty list.
                if (payload == null && TypeToken.get(payloadType).getRawType() == ArrayList.class)
                    payload = new ArrayList<>();
            }
            return new Object[]{status, message, payload};
        } catch (Exception e) {
            // doInBackground cannot call the listener, so the exception is kept in a field.
            // Returning null marks the failure for onPostExecute, which reads the field.
            error = e;
            return null;
        }
    }

    /**
     * A missing key and a JSON null both become Java null. Any other primitive comes back in
     * string form, so the number 5 gives "5", while an object or array throws and ends in onError.
     */
    private static String string(JsonObject reply, String key) {
        JsonElement value = reply.get(key);
        return (value == null || value.isJsonNull()) ? null : value.getAsString();
    }

    @Override
    protected void onPostExecute(Object[] result) {
        // This mirrors the early return in doInBackground: with no method recorded, no listener
        // was set either.
        if (method == null)
            return;
        if (error != null) {
            listener.onError(error);
            return;
        }
        // result[0] is the status of a shape-A reply. The current user is replaced before the
        // listener runs, so a listener that reads GlobalApp's current user already sees the
        // fetched profile with the old token.
        if (method.equals("fetchUserProfile") && (Integer) result[0] == 1 && result[2] != null) {
            UserInfo user = (UserInfo) result[2];
            user.setAccessToken(GlobalApp.getInstance().getCurrentUser().getAccessToken());
            GlobalApp.getInstance().setCurrentUser(user);
        }
        // The first argument is always 0, so listeners tell replies apart by the layout of the
        // result array.
        listener.onResponse(0, result);
    }
}
