// Stand-in for the app's own API server (not available): the mail server config paths.
package standin.server.mail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;

/**
 * /getEmailConfig (email) answers the config of the address's domain; /uploadEmailConf (email,
 * emailconfig) keeps the config the app logged in with; the older line's /app/configuration/find
 * answers all the configs as one file with its version.
 */
public class MailConfigArea implements Area {

    /** No config is known for the address's domain. */
    public static final int CODE_NO_CONFIG = 404;

    private final MailConfigState configs;

    public MailConfigArea(MailConfigState configs) {
        this.configs = configs;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/getEmailConfig", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                String email = requireEmail(request);
                JsonObject config = configs.configFor(email);
                if (config == null) {
                    throw new ApiException(CODE_NO_CONFIG, "没有该邮箱的配置信息");
                }
                return config;
            }
        });
        server.route("/uploadEmailConf", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                String email = requireEmail(request);
                String config = request.requireParam("emailconfig");
                JsonObject parsed;
                try {
                    parsed = new JsonParser().parse(config).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiException(1, "emailconfig is not a JSON object");
                }
                configs.report(email, config, parsed);
                return null;
            }
        });
        server.route("/app/configuration/find", new Route() {
            @Override
            public Object handle(ApiRequest request) {
                return configs.configFile();
            }
        });
    }

    private static String requireEmail(ApiRequest request) throws ApiException {
        String email = request.requireParam("email").trim();
        if (email.indexOf('@') <= 0) {
            throw new ApiException(1, "email is not an address");
        }
        return email;
    }
}
