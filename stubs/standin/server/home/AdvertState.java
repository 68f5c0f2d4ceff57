// Stand-in for the app's own API server (not available): the adverts shown at the top of the
// app's home screen.
package standin.server.home;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home-top adverts and their version, which goes up with every change (the app re-saves
 * its cached list only when the version differs).
 */
public class AdvertState {

    private final List<Map<String, Object>> adverts = new ArrayList<Map<String, Object>>();
    private int version;
    private int nextId = 1;

    /**
     * Adds an advert and returns its id. type is how the app shows it; content its text; url where
     * a tap leads.
     */
    public synchronized String add(String name, String type, String content, String url) {
        Map<String, Object> advert = new LinkedHashMap<String, Object>();
        String id = String.valueOf(nextId++);
        advert.put("id", id);
        advert.put("name", name);
        advert.put("type", type);
        advert.put("content", content);
        advert.put("url", url);
        advert.put("isDelete", false);
        adverts.add(advert);
        version++;
        return id;
    }

    /**
     * Removes the advert; false when there is none with this id.
     */
    public synchronized boolean remove(String id) {
        for (int i = 0; i < adverts.size(); i++) {
            if (id.equals(adverts.get(i).get("id"))) {
                adverts.remove(i);
                version++;
                return true;
            }
        }
        return false;
    }

    /**
     * {vernum, list} as /sessionTopList answers.
     */
    synchronized Map<String, Object> topList() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("vernum", String.valueOf(version));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> advert : adverts) {
            list.add(new LinkedHashMap<String, Object>(advert));
        }
        body.put("list", list);
        return body;
    }
}
