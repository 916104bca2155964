// The backend stand-in's small JSON and lookup helpers, shared by its scripts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class J {

    static final SecureRandom RANDOM = new SecureRandom();

    private J() {
    }

    /** An object from key, value pairs; values may be JsonElements, numbers, booleans or text. */
    static JsonObject obj(Object... pairs) {
        JsonObject result = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) result.add(String.valueOf(pairs[i]), el(pairs[i + 1]));
        return result;
    }

    static JsonElement el(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(String.valueOf(value));
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) result.add(item);
        return result;
    }

    /** A field as text ("" when missing or null). */
    static String s(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) return "";
        JsonElement value = row.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static int i(JsonObject row, String key) {
        try {
            return (int) Double.parseDouble(s(row, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A result flag with a message: {key: value, message: name}. */
    static String flag(String key, String value, String message) {
        JsonObject result = obj(key, value);
        if (message != null) result.addProperty("message", message);
        return result.toString();
    }

    /** Text sent as JSON (an array or object); anything else gives an empty array. */
    static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    static JsonArray parseArray(String text) {
        JsonElement parsed = parse(text);
        return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
    }

    static String now() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    static String today() {
        return format("yyyy-MM-dd", new Date());
    }

    static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static Date parseDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text.trim());
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static long unixNow() {
        return System.currentTimeMillis() / 1000;
    }

    /** A random code of the given number of digits. */
    static String code(int digits) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits; i++) result.append(RANDOM.nextInt(10));
        return result.toString();
    }

    /** Copies the named request parameters that were sent into the row. */
    static void put(JsonObject row, Backend.Request request, String... keys) {
        for (String key : keys) {
            if (request.params.containsKey(key)) row.addProperty(key, request.get(key));
        }
    }

    static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether a comma list (or JSON array text) holds the value. */
    static boolean inList(JsonObject row, String key, String value) {
        JsonElement list = row == null ? null : row.get(key);
        if (list == null) return false;
        if (list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) if (item.getAsString().equals(value)) return true;
            return false;
        }
        for (String item : list.getAsString().split(",")) if (item.trim().equals(value)) return true;
        return false;
    }

    /** Adds or removes the value in a row's JSON array field. */
    static void setInList(JsonObject row, String key, String value, boolean present) {
        if (!row.has(key) || !row.get(key).isJsonArray()) row.add(key, new JsonArray());
        JsonArray list = row.getAsJsonArray(key);
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).getAsString().equals(value)) list.remove(i);
        if (present) list.add(value);
    }
}
