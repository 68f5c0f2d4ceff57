// Stand-in for the app's own API server (not available): the window links of the older line.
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
 */
public class WindowLinkArea implements Area {

    public static final String PREFIX = "/app/winlink";

    private final Map<Integer, Map<String, Object>> links = new LinkedHashMap<Integer, Map<String, Object>>();
    private final Map<Integer, Set<String>> likes = new LinkedHashMap<Integer, Set<String>>();

    /** Puts up a link. */
    public synchronized void add(int winId, String title, String url) {
        Map<String, Object> link = new LinkedHashMap<String, Object>();
        link.put("winId", winId);
        link.put("title", title);
        link.put("url", url);
        links.put(winId, link);
        likes.put(winId, new HashSet<String>());
    }

    /** The emails that like the link. */
    public synchronized Set<String> likesOf(int winId) {
        return new HashSet<String>(likes.get(winId));
    }

    @Override
    public void register(ApiServer server) {
        server.route(PREFIX + "/queryLink", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                String email = request.requireParam("email");
                String title = request.requireParam("title");
                synchronized (WindowLinkArea.this) {
                    List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> link : links.values()) {
                        if (((String) link.get("title")).contains(title)) {
                            Set<String> who = likes.get(link.get("winId"));
                            Map<String, Object> row = new LinkedHashMap<String, Object>(link);
                            row.put("likeCount", who.size());
                            row.put("islike", who.contains(email) ? 1 : 0);
                            found.add(row);
                        }
                    }
                    return found;
                }
            }
        });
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

    private synchronized Set<String> likers(ApiRequest request) throws ApiException {
        Set<String> who = likes.get(Integer.valueOf(request.requireParam("winId")));
        if (who == null) {
            throw new ApiException(404, "no such link");
        }
        return who;
    }
}
