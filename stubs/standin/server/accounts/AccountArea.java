// Stand-in for the app's own API server (not available): the login paths.
package standin.server.accounts;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;
import standin.server.files.FileArea;

/**
 * /loginEmail (email, phonetype, hope): hope is the mail password plus the app's salt,
 * RSA-encrypted with the shipped public key. The reply is the account with a new token, which
 * the other paths check. /secret/updateUserByUserId (email, userName, portraitPath, signature,
 * phoneType) changes the signed-in account's profile and answers the updated user.
 */
public class AccountArea implements Area {

    /**
     * What the app appends to the mail password before encrypting it (LogController).
     */
    static final String PASSWORD_SALT = "#PASSWORD_SALT_PLACEHOLDER";

    private final AccountState accounts;
    private final PasswordCipher cipher = new PasswordCipher();

    public AccountArea(AccountState accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/loginEmail", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return loginEmail(request);
            }
        });
        server.secureRoute("/secret/updateUserByUserId", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return updateUser(request);
            }
        });
    }

    /**
     * Only the fields sent are changed; an empty portraitPath (what the screens send when the
     * portrait stays) keeps the old one. A new portrait (an uploaded file's key) is kept as the
     * address that serves it and answered with that address, which is what
     * PersonalActivity.uploadPortrait reads; other changes with the updated user.
     */
    private Object updateUser(ApiRequest request) throws ApiException {
        Account account = request.account();
        String email = request.param("email");
        if (email != null && !email.trim().equalsIgnoreCase(account.getEmail())) {
            throw new ApiException(ApiServer.CODE_BAD_AUTHORISATION, "用户授权信息无效");
        }
        synchronized (accounts) {
            String userName = request.param("userName");
            if (userName != null) {
                account.setUserName(userName.trim());
            }
            String portraitPath = request.param("portraitPath");
            if (portraitPath != null && !portraitPath.isEmpty()) {
                account.setPortraitPath(portraitPath.startsWith("http") ? portraitPath
                        : FileArea.urlOf(request, portraitPath));
            }
            if (request.param("signature") != null) {
                account.setSignature(request.param("signature"));
            }
            if (request.param("phoneType") != null) {
                account.setPhoneType(request.param("phoneType"));
            }
            if (portraitPath != null && !portraitPath.isEmpty()) {
                return account.getPortraitPath();
            }
            Map<String, Object> body = loginReply(account, null);
            body.remove("token");
            return body;
        }
    }

    private Object loginEmail(ApiRequest request) throws ApiException {
        String email = request.requireParam("email").trim();
        String hope = request.requireParam("hope");
        String plain = cipher.decrypt(hope);
        if (plain == null || !plain.endsWith(PASSWORD_SALT) || email.indexOf('@') <= 0) {
            throw new ApiException(ApiServer.CODE_BAD_AUTHORISATION, "用户授权信息无效");
        }
        Account known = accounts.find(email);
        if (known != null && known.isDisabled()) {
            throw new ApiException(ApiServer.CODE_ACCOUNT_DISABLED, "用户账户被禁用");
        }
        String password = plain.substring(0, plain.length() - PASSWORD_SALT.length());
        String token = accounts.login(email, password, request.param("phonetype"));
        if (token == null) {
            throw new ApiException(ApiServer.CODE_BAD_AUTHORISATION, "用户授权信息无效");
        }
        return loginReply(accounts.find(email), token);
    }

    /**
     * The fields the app copies into its UserLocal.
     */
    static Map<String, Object> loginReply(Account account, String token) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("userId", account.getUserId());
        body.put("email", account.getEmail());
        body.put("userName", account.getUserName());
        body.put("portraitPath", account.getPortraitPath());
        body.put("signature", account.getSignature());
        body.put("token", token);
        body.put("openid", account.getOpenid());
        body.put("enterprise", account.getEnterprise());
        body.put("phoneType", account.getPhoneType());
        return body;
    }
}
