// The backend stand-in's data: started from stubs/server/data.json, kept in memory, changed by the writes it is sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    private final JsonObject data;
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    private final List<Backend.Request> requests = Collections.synchronizedList(new ArrayList<>());

    Store(JsonObject data) {
        this.data = data;
    }

    static Store load() throws Exception {
        File file = new File(System.getProperty("backend.data", "stubs/server/data.json"));
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** A table of the data file (an array of objects), made empty when the file has none. */
    public synchronized JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The rows of a table whose field equals the value, compared as text. */
    public synchronized List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has(field) && object.get(field).getAsString().equals(value)) found.add(object);
        }
        return found;
    }

    public synchronized JsonObject row(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The next free id of a table's id field. */
    public synchronized int nextId(String table, String field) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has(field)) {
                try {
                    max = Math.max(max, Integer.parseInt(object.get(field).getAsString()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max + 1;
    }

    /** The rows of a table that the test accepts. */
    public synchronized List<JsonObject> rows(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (test.test(row.getAsJsonObject())) found.add(row.getAsJsonObject());
        }
        return found;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public synchronized void remove(String table, JsonObject row) {
        if (row != null) table(table).remove(row);
    }

    /** Removes the rows whose field equals the value; returns how many went. */
    public synchronized int delete(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        for (JsonObject row : found) table(table).remove(row);
        return found.size();
    }

    /** A single object of the data file (e.g. "market"), made empty when the file has none. */
    public synchronized JsonObject object(String name) {
        if (!data.has(name) || !data.get(name).isJsonObject()) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    /** A copy of a row as it is sent: the table's default fields (data.json "defaults") under the row's own. */
    public synchronized JsonObject out(String table, JsonObject row) {
        JsonObject result = new JsonObject();
        JsonObject defaults = object("defaults");
        if (defaults.has(table)) {
            for (Map.Entry<String, JsonElement> field : defaults.getAsJsonObject(table).entrySet()) result.add(field.getKey(), field.getValue().deepCopy());
        }
        for (Map.Entry<String, JsonElement> field : row.entrySet()) result.add(field.getKey(), field.getValue().deepCopy());
        return result;
    }

    public synchronized JsonArray out(String table, List<JsonObject> rows) {
        JsonArray result = new JsonArray();
        for (JsonObject row : rows) result.add(out(table, row));
        return result;
    }

    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    byte[] file(String path) {
        return files.get(path);
    }

    void log(Backend.Request request) {
        requests.add(request);
    }

    /** Every request received so far, oldest first. */
    public List<Backend.Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
