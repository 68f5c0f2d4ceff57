// Stand-in for the app's own API server (not available): the mail theme remark paths.
package standin.server.mail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;

/**
 * Remark names of mail themes, shared by everyone in the theme. /secret/uploadEmailTheme (tid,
 * theme, rname) sets the remark of a theme and gives it the next version number;
 * /secret/findThemeByTid (tid) answers {tid, email, rname} (no body for an unknown theme);
 * /secret/findEmailThemeList (vernum) answers {isupdate, vernum, list} with the remarks set after
 * that version (all of them for an empty vernum), isupdate 0 when there are none.
 */
public class ThemeArea implements Area {

    private static final class Remark {
        String tid;
        String theme;
        String email;
        String rname;
        long version;
    }

    private final Map<String, Remark> remarks = new LinkedHashMap<String, Remark>();
    private long version;

    /** Sets a theme's remark as the user email would through /secret/uploadEmailTheme. */
    public synchronized void setRemark(String tid, String theme, String email, String rname) {
        Remark remark = remarks.remove(tid);
        if (remark == null) {
            remark = new Remark();
            remark.tid = tid;
        }
        remark.theme = theme;
        remark.email = email;
        remark.rname = rname;
        remark.version = ++version;
        // Kept in the order of their versions.
        remarks.put(tid, remark);
    }

    /** The remark name of a theme, or null. */
    public synchronized String remark(String tid) {
        Remark remark = remarks.get(tid);
        return remark == null ? null : remark.rname;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/secret/uploadEmailTheme", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                setRemark(request.requireParam("tid"), request.param("theme"), request.account().getEmail(),
                        request.param("rname") == null ? "" : request.param("rname"));
                return null;
            }
        });
        server.route("/secret/findThemeByTid", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                String tid = request.requireParam("tid");
                synchronized (ThemeArea.this) {
                    Remark remark = remarks.get(tid);
                    return remark == null ? null : toJson(remark);
                }
            }
        });
        server.route("/secret/findEmailThemeList", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                long since = 0;
                String vernum = request.param("vernum");
                if (vernum != null && !vernum.trim().isEmpty()) {
                    try {
                        since = Long.parseLong(vernum.trim());
                    } catch (NumberFormatException e) {
                        throw new ApiException(1, "vernum is not a number");
                    }
                }
                JsonObject body = new JsonObject();
                JsonArray list = new JsonArray();
                synchronized (ThemeArea.this) {
                    for (Remark remark : remarks.values()) {
                        if (remark.version > since) {
                            list.add(toJson(remark));
                        }
                    }
                    body.addProperty("isupdate", list.size() == 0 ? 0 : 1);
                    body.addProperty("vernum", String.valueOf(Math.max(since, version)));
                }
                body.add("list", list);
                return body;
            }
        });
    }

    private static JsonObject toJson(Remark remark) {
        JsonObject json = new JsonObject();
        json.addProperty("tid", remark.tid);
        json.addProperty("email", remark.email);
        json.addProperty("rname", remark.rname);
        return json;
    }
}
