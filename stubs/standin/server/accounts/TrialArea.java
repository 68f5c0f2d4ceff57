// Stand-in for the app's own API server (not available): the older line's trial mailboxes.
package standin.server.accounts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;

/**
 * /app/user/createUser (the quick trial of the older login screen) makes a trial mailbox: a new
 * address at the trial domain with a new password, made on the mail server by the hook given to
 * setMailServer and kept as an account of this server. The reply is {email, password}. Without a
 * mail server there is no mailbox to make, and the call fails.
 */
public class TrialArea implements Area {

    public static final int CODE_NO_MAIL_SERVER = 503;

    /** Makes a mailbox on the mail server, its login being the address. */
    public interface Mailboxes {
        void create(String email, String password);
    }

    private final AccountState accounts;
    private String domain;
    private Mailboxes mailboxes;
    private int made;

    public TrialArea(AccountState accounts) {
        this.accounts = accounts;
    }

    /** The mail server trial mailboxes are made on, at addresses of domain. */
    public synchronized void setMailServer(String domain, Mailboxes mailboxes) {
        this.domain = domain;
        this.mailboxes = mailboxes;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/app/user/createUser", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return createUser();
            }
        });
    }

    private synchronized Map<String, Object> createUser() throws ApiException {
        if (mailboxes == null) {
            throw new ApiException(CODE_NO_MAIL_SERVER, "没有可用的体验邮箱");
        }
        String email;
        do {
            email = "trial" + (++made) + "@" + domain;
        } while (accounts.find(email) != null);
        String password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        mailboxes.create(email, password);
        accounts.addAccount(email, password);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("email", email);
        body.put("password", password);
        return body;
    }
}
