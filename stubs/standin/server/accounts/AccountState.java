// Stand-in for the app's own API server (not available): the accounts and their login tokens.
package standin.server.accounts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server's accounts and the one valid token of each. A login issues a new token and the
 * earlier one stops working; tokens last five days, as long as the app keeps them.
 */
public class AccountState {

    public static final long TOKEN_LIFE_MILLIS = 5L * 24 * 60 * 60 * 1000;

    /**
     * Public mail providers; an address elsewhere belongs to a company.
     */
    private static final Set<String> PERSONAL_DOMAINS = new HashSet<String>(Arrays.asList(
            "qq.com", "foxmail.com", "163.com", "126.com", "yeah.net", "sina.com", "sina.cn", "sohu.com",
            "139.com", "189.cn", "188.com", "aliyun.com", "gmail.com", "outlook.com", "hotmail.com",
            "live.com", "yahoo.com", "icloud.com"));

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Issued> tokens = new HashMap<String, Issued>();
    private long nextUserId = 1;

    private static class Issued {
        final Account account;
        final long issuedAt;

        Issued(Account account, long issuedAt) {
            this.account = account;
            this.issuedAt = issuedAt;
        }
    }

    /**
     * Adds an account with its mail password (tests; the app's first login adds one too).
     */
    public synchronized Account addAccount(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        Account account = accounts.get(key);
        if (account == null) {
            String domain = key.substring(key.indexOf('@') + 1);
            account = new Account(nextUserId++, email, password, UUID.randomUUID().toString().replace("-", ""),
                    PERSONAL_DOMAINS.contains(domain) ? Account.ENTERPRISE_PERSONAL : Account.ENTERPRISE_COMPANY);
            accounts.put(key, account);
        } else {
            account.setPassword(password);
        }
        return account;
    }

    public synchronized Account find(String email) {
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    /**
     * Logs in with the mail password: an unknown address gets an account, a known one must give
     * its password. Returns the account's new token, or null for a wrong password.
     */
    synchronized String login(String email, String password, String phoneType) {
        Account account = find(email);
        if (account == null) {
            account = addAccount(email, password);
        } else if (!account.getPassword().equals(password)) {
            return null;
        }
        account.setPhoneType(phoneType);
        revokeTokens(email);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Issued(account, System.currentTimeMillis()));
        account.countLogin();
        return token;
    }

    /**
     * The account's valid token, or null.
     */
    public synchronized String tokenOf(String email) {
        Account account = find(email);
        for (Map.Entry<String, Issued> entry : tokens.entrySet()) {
            if (entry.getValue().account == account) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The account a token belongs to while it is valid, or null.
     */
    public synchronized Account accountForToken(String token) {
        if (token == null) {
            return null;
        }
        Issued issued = tokens.get(token);
        if (issued == null) {
            return null;
        }
        if (System.currentTimeMillis() - issued.issuedAt >= TOKEN_LIFE_MILLIS) {
            tokens.remove(token);
            return null;
        }
        return issued.account;
    }

    /**
     * Ends the account's token, so its next call gets 600 (a login elsewhere does the same).
     */
    public synchronized void revokeTokens(String email) {
        Account account = find(email);
        tokens.values().removeIf(issued -> issued.account == account);
    }

    /**
     * A disabled account's logins and calls get 105.
     */
    public synchronized void setDisabled(String email, boolean disabled) {
        Account account = find(email);
        if (account != null) {
            account.setDisabled(disabled);
        }
    }
}
