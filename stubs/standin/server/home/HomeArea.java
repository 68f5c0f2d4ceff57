// Stand-in for the app's own API server (not available): the home screen's paths.
package standin.server.home;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;

/**
 * /sessionTopList: the home-top adverts, {vernum, list[{id, name, type, content, url,
 * isDelete}]}; open to all (the app asks right after its login).
 */
public class HomeArea implements Area {

    private final AdvertState adverts;

    public HomeArea(AdvertState adverts) {
        this.adverts = adverts;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/sessionTopList", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return adverts.topList();
            }
        });
    }
}
