// Part of the stand-in for the app's PHP backend: the in-memory data that replaces its database,
// loaded from seed.json (tables of rows plus the school object) and the uploaded files.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Store {

    private final JSONObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();

    public Store(String seedPath) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad seed " + seedPath + ": " + e.getMessage(), e);
        }
    }

    public JSONObject school() {
        return data.optJSONObject("school");
    }

    /** The table's rows; an absent table is created empty. */
    public JSONArray table(String name) {
        JSONArray t = data.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            put(name, t);
        }
        return t;
    }

    /** The first row whose key equals value, or null. */
    public JSONObject find(String table, String key, String value) {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (row != null && value.equals(row.optString(key, null))) {
                return row;
            }
        }
        return null;
    }

    /** Max numeric id of the table + 1, as a string ("1" for an empty table). */
    public String nextId(String table) {
        JSONArray t = table(table);
        long max = 0;
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            try {
                max = Math.max(max, Long.parseLong(row == null ? "" : row.optString("id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids don't count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Appends the row to the table and returns it. */
    public JSONObject add(String table, JSONObject row) {
        table(table).put(row);
        return row;
    }

    public void putUpload(String name, byte[] bytes) {
        uploads.put(name, bytes);
    }

    /** Bytes of an uploaded file, or null. */
    public byte[] upload(String name) {
        return uploads.get(name);
    }

    private void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
