// Stand-in for the app's own API server (not available): the shop templates, in memory.
package standin.server.discover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.ApiException;

/**
 * The shop's templates by code, each a list of modules {module_code, data[{img_url, href}]} in
 * display order.
 */
public class ShopState {

    private final Map<String, List<Map<String, Object>>> templates = new HashMap<String, List<Map<String, Object>>>();

    /**
     * Appends a module with its entries, each given as {img_url, href}.
     */
    public synchronized void addModule(String templateCode, String moduleCode, String[]... entries) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (String[] entry : entries) {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("img_url", entry[0]);
            model.put("href", entry[1]);
            data.add(model);
        }
        Map<String, Object> module = new LinkedHashMap<String, Object>();
        module.put("module_code", moduleCode);
        module.put("data", data);
        List<Map<String, Object>> modules = templates.get(templateCode);
        if (modules == null) {
            modules = new ArrayList<Map<String, Object>>();
            templates.put(templateCode, modules);
        }
        modules.add(module);
    }

    synchronized Map<String, Object> template(String templateCode) throws ApiException {
        List<Map<String, Object>> modules = templates.get(templateCode);
        if (modules == null) {
            throw new ApiException(2, "no such template: " + templateCode);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("data", new ArrayList<Map<String, Object>>(modules));
        return body;
    }
}
