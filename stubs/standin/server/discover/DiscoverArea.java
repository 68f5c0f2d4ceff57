// Stand-in for the app's own API server (not available): the discover, wallet and shop paths.
package standin.server.discover;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import standin.server.Route;

/**
 * The feed (/secret/findPagingPostList, postPraise, userAdvertReport, userAdvertCountInfo,
 * updateBgPicture, publicPost with a JSON body), the cash eggs (openCaid, subCaidAnswer), the
 * wallet (userAccount, userCaidHistory, earningsOrderList, withdrawalRecordList, sendPhoneCode,
 * subBingInfo, sbuWithdrawal), the shop template (/getTemplateData, open to all), the shop page's
 * product pages (/shop/item.html?id=…), its Alipay order reports (saveAlipayOrderInformation) and the
 * discover uploads (/secret/discoveryToken, then the storage SDK's form POST to "/").
 */
public class DiscoverArea implements Area {

    private final DiscoverState state;
    private final ShopState shop;
    private final Gson gson = new Gson();

    public DiscoverArea(DiscoverState state, ShopState shop) {
        this.state = state;
        this.shop = shop;
    }

    @Override
    public void register(ApiServer server) {
        server.secureRoute("/secret/findPagingPostList", r -> state.page(r.account().getEmail(),
                number(r, "postId"), number(r, "autoPostId")));
        server.secureRoute("/secret/postPraise", r -> {
            state.praise(r.account().getEmail(), number(r, "postId"));
            return null;
        });
        server.secureRoute("/secret/userAdvertReport", r -> {
            state.report(r.account().getEmail(), number(r, "postId"));
            return null;
        });
        server.secureRoute("/secret/userAdvertCountInfo", r -> state.advertCount(r.account().getEmail()));
        server.secureRoute("/secret/updateBgPicture", r -> {
            String url = r.requireParam("bgPicture");
            state.setBgPicture(r.account().getEmail(), url);
            return url;
        });
        server.secureRoute("/secret/publicPost", this::publish);
        server.secureRoute("/secret/openCaid", r -> {
            Object[] egg = state.openEgg(r.account().getEmail(), number(r, "postId"));
            return envelope(egg[0], (String) egg[1]);
        });
        server.secureRoute("/secret/subCaidAnswer", r -> envelope(null, state.answer(r.account().getEmail(),
                number(r, "postId"), number(r, "caidId"), r.requireParam("answers"))));
        server.secureRoute("/secret/userAccount", r -> state.account(r.account()));
        server.secureRoute("/secret/userCaidHistory", r -> state.eggHistory(r.account().getEmail(),
                number(r, "pageNum")));
        server.secureRoute("/secret/earningsOrderList", r -> state.ranking(server.accounts()));
        server.secureRoute("/secret/withdrawalRecordList", r -> state.withdrawals(r.account().getEmail(),
                number(r, "pageNum")));
        server.secureRoute("/secret/sendPhoneCode", r -> {
            state.sendSmsCode(r.account().getEmail(), r.requireParam("phone"));
            return null;
        });
        server.secureRoute("/secret/subBingInfo", r -> {
            state.bind(r.account().getEmail(), r.requireParam("name"), r.requireParam("payAccount"),
                    number(r, "payType"), r.requireParam("phone"), r.requireParam("verCode"));
            return null;
        });
        server.secureRoute("/secret/sbuWithdrawal", r -> {
            double amount;
            try {
                amount = Double.parseDouble(r.requireParam("amount"));
            } catch (NumberFormatException e) {
                throw new ApiException(1, "amount is not a number");
            }
            state.withdraw(r.account().getEmail(), amount, r.requireParam("payAccount"));
            return null;
        });
        server.secureRoute("/secret/discoveryToken", r -> state.newUploadToken(r.account().getEmail()));
        // The storage SDK's form upload (token, key, file), answered as the storage does.
        server.route("/", r -> {
            ApiRequest.UploadedFile file = r.file("file");
            boolean stored = file != null && state.upload(r.param("token"), r.param("key"), file.bytes);
            String reply = stored ? "{\"key\":\"" + r.param("key") + "\",\"hash\":\"" + Integer.toHexString(
                    java.util.Arrays.hashCode(file.bytes)) + "\"}" : "{\"error\":\"bad token or file\"}";
            return new RawReply(stored ? 200 : 401, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        });
        server.secureRoute("/secret/saveAlipayOrderInformation", r -> {
            shop.reportAlipayOrder(r.account().getEmail(), r.requireParam("order_info"), r.param("app_id"),
                    r.param("timestamp"), r.requireParam("pay_status"));
            return null;
        });
        server.route("/getTemplateData", r -> shop.template(r.requireParam("template_code")));
        server.route("/shop/item.html", r -> shop.page(r.requireParam("id")));
    }

    /**
     * The app sends the post as JSON: {content, msgType, scope, fileList[…], labelList[{name}]}.
     */
    private Object publish(ApiRequest request) throws ApiException {
        JsonObject json;
        try {
            json = new JsonParser().parse(request.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException(1, "a JSON body is required");
        }
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        if (json.has("fileList") && json.get("fileList").isJsonArray()) {
            for (JsonElement file : json.getAsJsonArray("fileList")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = gson.fromJson(file, LinkedHashMap.class);
                files.add(map);
            }
        }
        List<String> labels = new ArrayList<String>();
        if (json.has("labelList") && json.get("labelList").isJsonArray()) {
            for (JsonElement label : json.getAsJsonArray("labelList")) {
                labels.add(label.getAsJsonObject().get("name").getAsString());
            }
        }
        String content = json.has("content") && !json.get("content").isJsonNull()
                ? json.get("content").getAsString() : null;
        int msgType = json.has("msgType") ? json.get("msgType").getAsInt() : 0;
        int scope = json.has("scope") ? json.get("scope").getAsInt() : 0;
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("postId", state.publish(request.account(), content, msgType, scope, files, labels));
        return body;
    }

    /**
     * A success reply whose message carries a value (the app reads the amount from it).
     */
    private RawReply envelope(Object body, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", ApiServer.CODE_OK);
        json.addProperty("message", message);
        if (body != null) {
            json.add("body", gson.toJsonTree(body));
        }
        return new RawReply(200, "application/json; charset=utf-8",
                gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static int number(ApiRequest request, String name) throws ApiException {
        try {
            return Integer.parseInt(request.requireParam(name).trim());
        } catch (NumberFormatException e) {
            throw new ApiException(1, name + " is not a number");
        }
    }
}
