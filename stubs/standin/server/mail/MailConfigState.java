// Stand-in for the app's own API server (not available): the mail server configs it hands out.
package standin.server.mail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The mail server config of each mail domain (the fields of the app's model.ServerConfig) and
 * the configs the app reported for its addresses. A reported config in ServerConfig form (a
 * manual setup) becomes its domain's config when the domain has none yet.
 */
public class MailConfigState {

    private final Map<String, JsonObject> byDomain = new HashMap<String, JsonObject>();
    private final Map<String, String> reported = new HashMap<String, String>();
    private int version;

    /**
     * Sets the config handed out for addresses at domain; its "sername" is the domain.
     */
    public synchronized void putConfig(String domain, JsonObject config) {
        config.addProperty("sername", domain.toLowerCase(Locale.ROOT));
        byDomain.put(domain.toLowerCase(Locale.ROOT), config);
        version++;
    }

    /**
     * The older line's config file (/app/configuration/find): every domain's config in a JSON
     * array, as the app's server.json, and a version that changes with each config put.
     */
    public synchronized Map<String, Object> configFile() {
        JsonArray content = new JsonArray();
        for (JsonObject config : byDomain.values()) {
            content.add(config);
        }
        Map<String, Object> file = new HashMap<String, Object>();
        file.put("version", version);
        file.put("content", content.toString());
        return file;
    }

    /**
     * The config for the address's domain, or null.
     */
    public synchronized JsonObject configFor(String email) {
        return byDomain.get(domainOf(email));
    }

    public synchronized void report(String email, String config, JsonObject asServerConfig) {
        reported.put(email.toLowerCase(Locale.ROOT), config);
        String domain = domainOf(email);
        if (asServerConfig != null && asServerConfig.has("smtp") && !byDomain.containsKey(domain)) {
            putConfig(domain, asServerConfig);
        }
    }

    /**
     * The config last reported for the address, as the app sent it, or null.
     */
    public synchronized String reportedConfig(String email) {
        return reported.get(email.toLowerCase(Locale.ROOT));
    }

    private static String domainOf(String email) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        return key.substring(key.indexOf('@') + 1);
    }
}
