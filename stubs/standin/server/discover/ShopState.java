// Stand-in for the app's own API server (not available): the shop templates, in memory.
package standin.server.discover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.nio.charset.StandardCharsets;

import standin.server.ApiException;
import standin.server.RawReply;

/**
 * The shop's templates by code, each a list of modules {module_code, data[{img_url, href}]} in
 * display order; the product pages (/shop/item.html?id=…), which pay and share through the app's
 * bridge (LHiibookPlay2.js); and the Alipay orders the shop page reports.
 */
public class ShopState {

    private final Map<String, List<Map<String, Object>>> templates = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, Object>> alipayOrders = new HashMap<String, Map<String, Object>>();
    private final Map<String, String[]> products = new HashMap<String, String[]>();

    /**
     * Puts up a product page; its Alipay order is "item=" + id.
     */
    public synchronized void addProduct(String id, String title, String description, String imgUrl) {
        products.put(id, new String[]{title, description, imgUrl});
    }

    synchronized RawReply page(String id) throws ApiException {
        String[] product = products.get(id);
        if (product == null) {
            throw new ApiException(2, "no such product: " + id);
        }
        String html = "<html><head><title>" + product[0] + "</title></head><body>\n"
                + "<h1>" + product[0] + "</h1><img src=\"" + product[2] + "\"><p>" + product[1] + "</p>\n"
                + "<button onclick=\"buy()\">Alipay</button><p id=\"state\"></p>\n<script>\n"
                + "var hiibook_share = {title: \"" + product[0] + "\", description: \"" + product[1]
                + "\", url: location.href, img: \"" + product[2] + "\"};\n"
                + "function buy() {\n"
                + "    LHiibookJSBridge.call(\"hiibook_alipaymethod\", \"hiibook-shop\", \"item=" + id
                + "\", String(new Date().getTime()));\n}\n"
                + "function on_hiibook_pay_finish(result) {\n"
                + "    document.getElementById(\"state\").innerHTML = result.code == \"1\" ? \"paid\" : \"not paid\";\n}\n"
                + "</script></body></html>\n";
        return new RawReply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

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

    /**
     * An Alipay order as the shop page reported it: "0" when the payment starts, then "1" paid
     * or "-1" not paid, each status kept in the order it arrived (the page's posts can overtake
     * each other). Kept by the order's text.
     */
    @SuppressWarnings("unchecked")
    synchronized void reportAlipayOrder(String email, String orderInfo, String appId, String timestamp,
                                        String payStatus) throws ApiException {
        if (!"0".equals(payStatus) && !"1".equals(payStatus) && !"-1".equals(payStatus)) {
            throw new ApiException(1, "pay_status must be 0, 1 or -1");
        }
        Map<String, Object> order = alipayOrders.get(orderInfo);
        if (order == null) {
            order = new LinkedHashMap<String, Object>();
            order.put("email", email);
            order.put("app_id", appId);
            order.put("timestamp", timestamp);
            order.put("pay_status", new ArrayList<String>());
            alipayOrders.put(orderInfo, order);
        }
        ((List<String>) order.get("pay_status")).add(payStatus);
    }

    /**
     * Every pay status reported for an order, in the order they arrived; empty when none was.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<String> alipayStatusesOf(String orderInfo) {
        Map<String, Object> order = alipayOrders.get(orderInfo);
        return order == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) order.get("pay_status"));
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
