// Part of the stand-in for the app's PHP backend: the memory-card licence server of offline study.
// It always refuses: it answers only an expiry date already past and deactivates nothing.
package stubserver;

import org.json.JSONObject;

import java.time.LocalDate;

final class OfflineRoutes {

    private OfflineRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        // The user's card licence expiry date ("yyyy-MM-dd"); "" when there is none or it is still running.
        s.route("functions.php?sdcard_validity", r -> {
            JSONObject licence = db.find("sdcard_licences", "userid", r.param("userid"));
            String expires = licence == null ? "" : licence.optString("expires");
            return expires.compareTo(LocalDate.now().toString()) < 0 ? expires : "";
        });
        s.route("functions.php?deactivatecode", r -> "No product is activated with the code " + r.param("pin"));
    }
}
