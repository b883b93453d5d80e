// Part of the stand-in for the app's PHP backend: language sections and their lessons (the languagesubtopics
// table, each with the instructor's file), each account's voice note per lesson (voicenotes), and the audio files.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class LanguageRoutes {
    private static final String GONE = "This lesson no longer exists";

    private LanguageRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        JSONArray lessons = db.table("languagesubtopics");
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.optJSONObject(i);
            // Each AUDIO lesson's file starts as the same tenth of a second of silence rather than
            // a real recording, until updatelanguageaudio stores an upload under a new name.
            if ("AUDIO".equals(lesson.optString("type"))) db.putUpload(lesson.optString("file"), silentWav());
        }
        s.route("functions.php?getlanguagesubtopics", r -> list(db, r.param("id"), r.param("myid")));
        s.route("functions.php?renamelanguagelesson", r -> {
            JSONObject lesson = db.find("languagesubtopics", "id", r.param("sid"));
            if (lesson == null) return GONE;
            if (r.param("name").trim().isEmpty()) return "Enter the lesson's title";
            lesson.put("title", r.param("name").trim());
            return "OK";
        });
        s.route("functions.php?deletelanguagelesson", r -> {
            if (db.find("languagesubtopics", "id", r.param("sid")) == null) return GONE;
            remove(db.table("languagesubtopics"), "id", r.param("sid"), null);
            remove(db.table("voicenotes"), "sid", r.param("sid"), null);
            return "OK";
        });
        s.route("functions.php?updatelanguageaudio", r -> {
            Request.Upload file = r.file("file");
            if (file == null) return "No audio was sent";
            JSONObject lesson = db.find("languagesubtopics", "id", r.param("sid"));
            if (lesson == null) return GONE;
            String name = "lesson" + lesson.getString("id") + "_" + file.fileName;
            db.putUpload(name, file.bytes);
            lesson.put("file", name).put("type", "AUDIO");
            return "Lesson audio updated";
        });
        s.route("functions.php?uploadvoicerecording", r -> {
            Request.Upload file = r.file("file");
            if (file == null) return "No recording was sent";
            if (db.find("languagesubtopics", "id", r.param("sid")) == null) return GONE;
            remove(db.table("voicenotes"), "sid", r.param("sid"), r.param("myid"));
            String id = db.nextId("voicenotes");
            String name = "voicenote" + id + "_" + file.fileName;
            db.putUpload(name, file.bytes);
            db.add("voicenotes", new JSONObject().put("id", id).put("sid", r.param("sid")).put("userid", r.param("myid"))
                    .put("sectionid", r.param("sectionid")).put("file", name));
            return "OK";
        });
    }

    /** The section's lessons, each with the account's voice note ("" when none). */
    private static String list(Store db, String sectionId, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray lessons = db.table("languagesubtopics");
        JSONArray notes = db.table("voicenotes");
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = new JSONObject(lessons.getJSONObject(i).toString());
            if (!lesson.getString("sectionid").equals(sectionId)) continue;
            String note = "";
            for (int j = 0; j < notes.length(); j++) {
                JSONObject row = notes.getJSONObject(j);
                if (row.getString("sid").equals(lesson.getString("id")) && row.getString("userid").equals(userId)) note = row.getString("file");
            }
            out.put(lesson.put("voice_note", note));
        }
        return out.toString();
    }

    /** Removes the rows whose key is value (and, when userId is given, whose userid is it). */
    private static void remove(JSONArray rows, String key, String value, String userId) {
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (value.equals(row.optString(key)) && (userId == null || userId.equals(row.optString("userid")))) rows.remove(i);
        }
    }

    /** A tenth of a second of silence: 8 kHz, 8-bit mono WAV. */
    private static byte[] silentWav() {
        int samples = 800;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) wav.put((byte) 0x80);
        return wav.array();
    }
}
