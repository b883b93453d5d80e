// Part of the stand-in for the app's own backend: its live-class socket. A TCP listener on the HTTP port + 1
// that reads one JSON object per line ({"type": ..., other params}) and answers each with one JSON line
// {"type": ..., "extra_data": ...}. ALL_LIVE answers the groups that are live now (the live table) as a
// JSON array text of {gid, name, image, live_title}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class LiveSocket {

    private final ServerSocket listener;

    LiveSocket(Store db, int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accepter = new Thread(() -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    Thread t = new Thread(() -> serve(db, client));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "live-socket");
        accepter.setDaemon(true);
        accepter.start();
    }

    static boolean isLive(Store db, String groupId) {
        return db.find("live", "gid", groupId) != null;
    }

    void close() throws IOException {
        listener.close();
    }

    private static void serve(Store db, Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = c.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                String answer;
                synchronized (db) {
                    answer = answer(db, new JSONObject(line));
                }
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | JSONException e) {
            // the app went away or sent no JSON: drop the connection
        }
    }

    private static String answer(Store db, JSONObject message) throws JSONException {
        String type = message.optString("type");
        JSONObject reply = new JSONObject().put("type", type);
        if (!type.equals("ALL_LIVE")) {
            return reply.put("extra_data", "Unknown message type").toString();
        }
        JSONArray live = db.table("live");
        JSONArray groups = new JSONArray();
        for (int i = 0; i < live.length(); i++) {
            JSONObject row = live.getJSONObject(i);
            JSONObject group = db.find("groups", "id", row.optString("gid"));
            if (group != null) {
                groups.put(new JSONObject().put("gid", row.optString("gid")).put("name", group.optString("name"))
                        .put("image", group.optString("image")).put("live_title", row.optString("live_title")));
            }
        }
        return reply.put("extra_data", groups.toString()).toString();
    }
}
