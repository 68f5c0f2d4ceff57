// Stand-in for the app's own API server (not available): the app's version check and APK download.
package standin.server.app;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.RawReply;
import standin.server.Route;

/**
 * /appForceUpdate (versionCode, phoneType): the newest release as the installed version sees it,
 * no body when none is published; /appDownload (versionCode): that release's APK. Open to all.
 */
public class AppArea implements Area {

    private final AppReleaseState releases;

    public AppArea(AppReleaseState releases) {
        this.releases = releases;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/appForceUpdate", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                request.requireParam("phoneType");
                int installed = number(request.requireParam("versionCode"), "versionCode");
                return releases.latestFor(installed, "http://" + request.header("Host") + "/appDownload");
            }
        });
        server.route("/appDownload", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                byte[] apk = releases.apk(number(request.requireParam("versionCode"), "versionCode"));
                if (apk == null) {
                    return new RawReply(404, "text/plain", new byte[0]);
                }
                return new RawReply(200, "application/vnd.android.package-archive", apk);
            }
        });
    }

    private static int number(String value, String name) throws ApiException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(1, name + " must be a number");
        }
    }
}
