// Stand-in for the time-series database service (POST /tsdbase/entry, put and query) on 127.0.0.1; keeps entries in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers the requests of com.brireria.tsdbase.postDataTsdbase: header X-Omni-Action PutEntries
 * (body {"schemaname", "entries": [{column: value}]}) or Query (body {"schemaname", "keyconditions":
 * [[column, "=", value] or [column, "BETWEEN", [from, to]]], "query_attributes": [column] or
 * "funcs": [[FUNC, column]]}), signed in the Authorization header with HMAC-SHA1 and the program
 * key. The reply carries X-Omni-Status ("0" with X-Omni-Status-Message, else X-Omni-Message) and
 * X-Omni-RequestId, and a query's body is {"entries": [...]}; funcs give one entry of FUNC_column.
 * Times are GMT "yyyy-MM-dd HH:mm:ss". ElectroHour, ElectroDay and ElectroMonth also hold the
 * Electro readings rolled up per hour, local day and local month.
 */
public class TsdbServer extends NanoHTTPD {

    private static final String[] ROLLUPS = {"ElectroHour", "ElectroDay", "ElectroMonth"};
    private static final String[] ROLLUP_SUMS = {"AttributeValue_HOUR_SUM", "AttributeValue_DAY_SUM", "AttributeValue_MONTH_SUM"};
    private static final String[] ROLLUP_KEYS = {"GatewayID", "EndDeviceMAC", "ClusterID", "AttributeID"};
    private static final String[] ROLLUP_FUNCS = {"MAX", "MIN", "AVG", "COUNT", "STDDEV_POP"};
    private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final String mProgKey;
    private final Map<String, List<Map<String, String>>> mEntries = new HashMap<String, List<Map<String, String>>>();
    private final List<String> mQueries = new ArrayList<String>();
    private final Gson mGson = new Gson();

    public TsdbServer(String progKey, int port) {
        super("127.0.0.1", port);
        mProgKey = progKey;
    }

    // Serves HTTPS with the key in this keystore; call before start()
    public void useKeyStore(File keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        makeSecure(makeSSLSocketFactory(ks, kmf), null);
    }

    /**
     * Puts one entry the way the gateway reports it: GatewayID and StartTime (time in GMT) and the
     * given column/value pairs, e.g. "EndDeviceMAC", mac, "ClusterID", "1794", "AttributeValue", "25".
     */
    public synchronized void put(String schema, String gatewayId, long time, String... fields) {
        Map<String, String> entry = new HashMap<String, String>();
        entry.put("GatewayID", gatewayId);
        entry.put("StartTime", format().format(time));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            entry.put(fields[i], fields[i + 1]);
        }
        stored(schema).add(entry);
    }

    // The bodies of the queries answered so far, oldest first
    public synchronized List<String> queries() {
        return new ArrayList<String>(mQueries);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        if (session.getMethod() != Method.POST || !session.getUri().equals("/tsdbase/entry")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, session.getUri());
        }
        try {
            byte[] body = new byte[Integer.parseInt(headers.get("content-length"))];
            new DataInputStream(session.getInputStream()).readFully(body);
            if (!signed(headers.get("authorization"))) {
                return reply("401", "Invalid signature", null);
            }
            String text = new String(body, "UTF-8");
            JsonObject request = mGson.fromJson(text, JsonObject.class);
            String schema = request.get("schemaname").getAsString();
            String action = headers.get("x-omni-action");
            if ("PutEntries".equals(action)) {
                for (JsonElement element : request.getAsJsonArray("entries")) {
                    Map<String, String> entry = new HashMap<String, String>();
                    for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                        entry.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
                    }
                    stored(schema).add(entry);
                }
                return reply("0", "OK", null);
            } else if ("Query".equals(action)) {
                mQueries.add(text);
                return reply("0", "OK", mGson.toJson(Collections.singletonMap("entries", query(schema, request))));
            }
            return reply("400", "Unknown action " + action, null);
        } catch (Exception e) {
            return reply("400", e.toString(), null);
        }
    }

    // Recomputes postDataTsdbase.composeAuthorizationHeader's signature from its nonce and timestamp
    private boolean signed(String authorization) {
        if (authorization == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        Matcher m = AUTH_PARAM.matcher(authorization);
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        if (!"HMAC-SHA1".equals(params.get("signature_method")) || params.get("signature") == null) {
            return false;
        }
        try {
            String baseString = URLEncoder.encode("nonce=" + params.get("nonce") + "&signature_method=HMAC-SHA1&timestamp="
                    + params.get("timestamp"), "UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mProgKey.getBytes("UTF-8"), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes("UTF-8")));
            return URLEncoder.encode(signature, "UTF-8").equals(params.get("signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private Response reply(String status, String message, String body) {
        Response response = newFixedLengthResponse(Response.Status.OK, "application/json", body == null ? "" : body);
        response.addHeader("X-Omni-Status", status);
        response.addHeader(status.equals("0") ? "X-Omni-Status-Message" : "X-Omni-Message", message);
        response.addHeader("X-Omni-RequestId", UUID.randomUUID().toString());
        return response;
    }

    private List<Map<String, String>> query(String schema, JsonObject request) throws ParseException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> entry : entries(schema)) {
            if (matches(entry, request.getAsJsonArray("keyconditions"))) {
                rows.add(entry);
            }
        }
        if (request.has("funcs")) {
            Map<String, String> result = new LinkedHashMap<String, String>();
            for (JsonElement element : request.getAsJsonArray("funcs")) {
                JsonArray func = element.getAsJsonArray();
                result.put(func.get(0).getAsString() + "_" + func.get(1).getAsString(),
                        aggregate(func.get(0).getAsString(), func.get(1).getAsString(), rows));
            }
            return Collections.singletonList(result);
        }
        if (!request.has("query_attributes")) {
            return rows;
        }
        List<Map<String, String>> projected = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            Map<String, String> attributes = new LinkedHashMap<String, String>();
            for (JsonElement name : request.getAsJsonArray("query_attributes")) {
                attributes.put(name.getAsString(), row.get(name.getAsString()));
            }
            projected.add(attributes);
        }
        return projected;
    }

    private static boolean matches(Map<String, String> entry, JsonArray conditions) throws ParseException {
        for (JsonElement element : conditions) {
            JsonArray condition = element.getAsJsonArray();
            String value = entry.get(condition.get(0).getAsString());
            String operator = condition.get(1).getAsString();
            if (value == null) {
                return false;
            } else if (operator.equals("=")) {
                if (!value.equals(condition.get(2).getAsString())) {
                    return false;
                }
            } else if (operator.equalsIgnoreCase("BETWEEN")) {
                JsonArray range = condition.get(2).getAsJsonArray();
                long time = format().parse(value).getTime();
                if (time < format().parse(range.get(0).getAsString()).getTime()
                        || time > format().parse(range.get(1).getAsString()).getTime()) {
                    return false;
                }
            } else {
                throw new IllegalArgumentException("Unsupported operator " + operator);
            }
        }
        return true;
    }

    // SQL-like COUNT, SUM, AVG, MAX, MIN, STDDEV_POP over the rows holding column; null when none does
    private static String aggregate(String func, String column, List<Map<String, String>> rows) {
        int count = 0;
        double sum = 0, squares = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (Map<String, String> row : rows) {
            if (column.equals("*")) {
                count++;
            } else if (row.get(column) != null) {
                double value = Double.parseDouble(row.get(column));
                count++;
                sum += value;
                squares += value * value;
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        String name = func.toUpperCase(Locale.US);
        if (name.equals("COUNT")) {
            return String.valueOf(count);
        } else if (count == 0) {
            return null;
        } else if (name.equals("SUM")) {
            return number(sum);
        } else if (name.equals("AVG")) {
            return number(sum / count);
        } else if (name.equals("MAX")) {
            return number(max);
        } else if (name.equals("MIN")) {
            return number(min);
        } else if (name.equals("STDDEV_POP")) {
            return number(Math.sqrt(Math.max(0, squares / count - (sum / count) * (sum / count))));
        }
        throw new IllegalArgumentException("Unsupported func " + func);
    }

    // Whole numbers without a fraction, so that Long.parseLong reads them
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private List<Map<String, String>> stored(String schema) {
        List<Map<String, String>> list = mEntries.get(schema);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            mEntries.put(schema, list);
        }
        return list;
    }

    private List<Map<String, String>> entries(String schema) throws ParseException {
        List<Map<String, String>> entries = new ArrayList<Map<String, String>>(stored(schema));
        for (int level = 0; level < ROLLUPS.length; level++) {
            if (ROLLUPS[level].equals(schema)) {
                entries.addAll(rollUp(level));
            }
        }
        return entries;
    }

    // The Electro readings grouped by hour (level 0), local day (1) or local month (2), device, cluster and attribute
    private List<Map<String, String>> rollUp(int level) throws ParseException {
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map<String, String> reading : stored("Electro")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format().parse(reading.get("StartTime")));
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (level > 0) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            }
            if (level > 1) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            String key = format().format(calendar.getTime());
            for (String column : ROLLUP_KEYS) {
                key += "|" + reading.get(column);
            }
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Map<String, String>>());
            }
            groups.get(key).add(reading);
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, List<Map<String, String>>> group : groups.entrySet()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("Time", group.getKey().substring(0, group.getKey().indexOf('|')));
            for (String column : ROLLUP_KEYS) {
                row.put(column, group.getValue().get(0).get(column));
            }
            for (String func : ROLLUP_FUNCS) {
                row.put("AttributeValue_" + func, aggregate(func, "AttributeValue", group.getValue()));
            }
            row.put(ROLLUP_SUMS[level], aggregate("SUM", "AttributeValue", group.getValue()));
            rows.add(row);
        }
        return rows;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
