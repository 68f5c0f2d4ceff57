// Stand-in for the app's file storage (qiniu, not reachable here): upload tokens and the SDK's form upload.
package standin.server.files;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.RawReply;
import standin.server.Route;

/**
 * /secret/uploadToken (and /secret/uploadImgToken, for pictures) gives an upload token in the storage's form "key:sign:policy" (policy is
 * URL-safe Base64 of {scope, deadline}); the storage SDK's form upload (POST / with token, key and
 * file) keeps the bytes under the key in the FileArea, where /file/download serves them. A token
 * this server did not give, or an upload without key or file, is answered 401 with {error}.
 * /system/getImgPath (filename: an uploaded key) answers {url}, the address that serves it.
 */
public class StorageArea implements Area {

    private final FileArea files;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom random = new SecureRandom();

    public StorageArea(FileArea files) {
        this.files = files;
    }

    @Override
    public void register(ApiServer server) {
        Route issue = new Route() {
            @Override
            public Object handle(ApiRequest request) {
                String policy = "{\"scope\":\"hiibook\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                String token = "standin:" + Long.toHexString(random.nextLong()) + ":"
                        + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                tokens.add(token);
                return token;
            }
        };
        server.secureRoute("/secret/uploadToken", issue);
        server.secureRoute("/secret/uploadImgToken", issue);
        server.route("/system/getImgPath", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                String key = request.requireParam("filename");
                if (!files.has(key)) {
                    throw new ApiException(1, "no such file: " + key);
                }
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("url", FileArea.urlOf(request, key));
                return body;
            }
        });
        // An upload with a token another area issued (the discover uploads) goes to that area.
        final Route other = server.routeAt("/");
        server.route("/", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                if (other != null && !tokens.contains(request.param("token"))) {
                    return other.handle(request);
                }
                ApiRequest.UploadedFile file = request.file("file");
                String key = request.param("key");
                JsonObject reply = new JsonObject();
                if (file == null || key == null || !tokens.contains(request.param("token"))) {
                    reply.addProperty("error", "bad token, key or file");
                    return new RawReply(401, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
                files.put(key, file.bytes);
                reply.addProperty("key", key);
                reply.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file.bytes)));
                return new RawReply(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
