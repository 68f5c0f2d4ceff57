// Stand-in for the app's own API server (not available): the start-page image.
package standin.server.home;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.RawReply;
import standin.server.Route;

/**
 * /startPageImg: {androidStartImg: {vernum, img}}, the start-page image's version (0 when there
 * is none) and its address; /startPageImage serves the image itself. Each new image raises the
 * version.
 */
public class StartPageArea implements Area {

    private ApiServer server;
    private byte[] image;
    private int version;
    private int lastVersion;

    /** Puts up a new start-page image (JPEG bytes) under a new version. */
    public synchronized void setImage(byte[] jpeg) {
        image = jpeg;
        version = ++lastVersion;
    }

    /** Takes the image down: the version becomes 0. */
    public synchronized void clearImage() {
        image = null;
        version = 0;
    }

    @Override
    public void register(ApiServer server) {
        this.server = server;
        server.route("/startPageImg", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                synchronized (StartPageArea.this) {
                    Map<String, Object> startImg = new LinkedHashMap<String, Object>();
                    startImg.put("vernum", version);
                    startImg.put("img", image == null ? "" : StartPageArea.this.server.baseUrl()
                            + "/startPageImage?vernum=" + version);
                    Map<String, Object> body = new LinkedHashMap<String, Object>();
                    body.put("androidStartImg", startImg);
                    return body;
                }
            }
        });
        server.route("/startPageImage", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                synchronized (StartPageArea.this) {
                    if (image == null) {
                        return new RawReply(404, "text/plain", new byte[0]);
                    }
                    return new RawReply(200, "image/jpeg", image);
                }
            }
        });
    }
}
