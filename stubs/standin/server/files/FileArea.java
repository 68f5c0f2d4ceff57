// Stand-in for the app's own API server (not available): the stored files the app downloads.
package standin.server.files;

import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.RawReply;
import standin.server.Route;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /file/download?path=… answers the bytes stored under that server path, or 404 when none
 * are. Files are stored with put (as an upload would).
 */
public class FileArea implements Area {

    public static final String DOWNLOAD_PATH = "/file/download";

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    public void put(String serverPath, byte[] bytes) {
        files.put(serverPath, bytes);
    }

    public boolean has(String serverPath) {
        return serverPath != null && files.containsKey(serverPath);
    }

    /** The address, on the server the request came to, that downloads the stored file. */
    public static String urlOf(ApiRequest request, String serverPath) {
        return "http://" + request.header("Host") + DOWNLOAD_PATH + "?path="
                + URLEncoder.encode(serverPath, StandardCharsets.UTF_8);
    }

    @Override
    public void register(ApiServer server) {
        server.route(DOWNLOAD_PATH, new Route() {
            @Override
            public Object handle(ApiRequest request) {
                byte[] bytes = files.get(String.valueOf(request.param("path")));
                if (bytes == null) {
                    return new RawReply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
                return new RawReply(200, "application/octet-stream", bytes);
            }
        });
    }
}
