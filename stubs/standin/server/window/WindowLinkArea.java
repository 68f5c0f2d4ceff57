// Stand-in for the app's own API server (not available): the window links (link portal).
package standin.server.window;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;

/**
 * The older line's window links under /app/winlink/: queryLink (email, title) lists the links
 * whose title holds the text, each with likeCount and islike (1 when that email likes it);
 * addLikeLink and delLikeLink (email, winId) set and clear one email's like. An unknown winId
 * gets code 404.
 * <p>
 * The main line's portal under /secret/ (token needed): updateWinLinkAll (localVersion) answers
 * {isupdate, version, winlinkAll} with every link (menus have pwinId 0) when the version differs;
 * queryItemList (email, title) searches as queryLink does; findLikeList (email) lists the links
 * the email likes; addLikeLink and delLikeLink (email, winId) answer {likeCount}.
 */
public class WindowLinkArea implements Area {

    public static final String PREFIX = "/app/winlink";

    private final Map<Integer, Map<String, Object>> links = new LinkedHashMap<Integer, Map<String, Object>>();
    private final Map<Integer, Set<String>> likes = new LinkedHashMap<Integer, Set<String>>();

    private int version;

    /** Puts up a link. */
    public synchronized void add(int winId, String title, String url) {
        add(winId, 0, title, url);
    }

    /** Puts up a link under a menu (pwinId 0: the link is a menu); each change is a new version. */
    public synchronized void add(int winId, int pwinId, String title, String url) {
        Map<String, Object> link = new LinkedHashMap<String, Object>();
        link.put("winId", winId);
        link.put("pwinId", pwinId);
        link.put("title", title);
        link.put("url", url);
        link.put("sort", String.valueOf(winId));
        link.put("isdeleted", "0");
        links.put(winId, link);
        likes.put(winId, new HashSet<String>());
        version++;
    }

    /** The emails that like the link. */
    public synchronized Set<String> likesOf(int winId) {
        return new HashSet<String>(likes.get(winId));
    }

    @Override
    public void register(ApiServer server) {
        Route query = r -> find(r.requireParam("email"), r.requireParam("title"), false);
        server.route(PREFIX + "/queryLink", query);
        server.route("/secret/queryItemList", query);
        server.route("/secret/findLikeList", r -> find(r.requireParam("email"), "", true));
        server.route("/secret/updateWinLinkAll", r -> {
            synchronized (WindowLinkArea.this) {
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                boolean changed = !String.valueOf(version).equals(r.param("localVersion"));
                body.put("isupdate", changed ? 1 : 0);
                body.put("version", String.valueOf(version));
                body.put("winlinkAll", changed ? find("", "", false) : new ArrayList<Object>());
                return body;
            }
        });
        server.route("/secret/addLikeLink", r -> like(r, true));
        server.route("/secret/delLikeLink", r -> like(r, false));
        server.route(PREFIX + "/addLikeLink", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                likers(request).add(request.requireParam("email"));
                return null;
            }
        });
        server.route(PREFIX + "/delLikeLink", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                likers(request).remove(request.requireParam("email"));
                return null;
            }
        });
    }

    /** The links whose title holds the text (only those the email likes, if so asked), with likeCount and islike. */
    private synchronized List<Map<String, Object>> find(String email, String title, boolean likedOnly) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> link : links.values()) {
            Set<String> who = likes.get(link.get("winId"));
            if (((String) link.get("title")).contains(title) && (!likedOnly || who.contains(email))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(link);
                row.put("likeCount", who.size());
                row.put("islike", who.contains(email) ? 1 : 0);
                found.add(row);
            }
        }
        return found;
    }

    private synchronized Map<String, Object> like(ApiRequest request, boolean on) throws ApiException {
        Set<String> who = likers(request);
        if (on) {
            who.add(request.requireParam("email"));
        } else {
            who.remove(request.requireParam("email"));
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("likeCount", who.size());
        return body;
    }

    private synchronized Set<String> likers(ApiRequest request) throws ApiException {
        Set<String> who = likes.get(Integer.valueOf(request.requireParam("winId")));
        if (who == null) {
            throw new ApiException(404, "no such link");
        }
        return who;
    }
}
