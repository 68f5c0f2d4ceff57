// Stand-in for the ad host and the public-IP service the web tab calls (not available): in memory.
package standin.server.web;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.RawReply;

/**
 * /getip.aspx answers the caller's address as {"ip": …}; /adver hands out the ad pages in turn,
 * one a request, and keeps what each request told about the device (os, model, ip, conn …).
 */
public class AdArea implements Area {

    private final List<String> pages = new ArrayList<String>();
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    private int next;

    /** An ad page (its address) to hand out. */
    public synchronized void addPage(String url) {
        pages.add(url);
    }

    /** The device details of each /adver request so far, oldest first. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/getip.aspx", r -> new RawReply(200, "application/json",
                ("{\"ip\":\"" + r.remoteAddress() + "\"}").getBytes(StandardCharsets.UTF_8)));
        server.route("/adver", this::advert);
    }

    private synchronized String advert(ApiRequest request) throws ApiException {
        Map<String, String> device = new LinkedHashMap<String, String>();
        for (String name : new String[]{"os", "osv", "model", "make", "sw", "sh", "devicetype", "ip", "conn"}) {
            device.put(name, request.requireParam(name));
        }
        requests.add(device);
        if (pages.isEmpty()) {
            throw new ApiException(2, "no ad to show");
        }
        String page = pages.get(next % pages.size());
        next++;
        return page;
    }
}
