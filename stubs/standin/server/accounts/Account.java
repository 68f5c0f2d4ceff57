// Stand-in for the app's own API server (not available): one account of the app's server.
package standin.server.accounts;

/**
 * An account, known by its mail address. The fields the login reply carries are the ones the app
 * reads into its UserLocal.
 */
public class Account {

    public static final int ENTERPRISE_PERSONAL = 0;
    public static final int ENTERPRISE_COMPANY = 1;

    private final long userId;
    private final String email;
    private String password;
    private String userName;
    private String portraitPath = "";
    private String signature = "";
    private final String openid;
    private final int enterprise;
    private String phoneType;
    private boolean disabled;
    private int logins;

    Account(long userId, String email, String password, String openid, int enterprise) {
        this.userId = userId;
        this.email = email;
        this.password = password;
        this.openid = openid;
        this.enterprise = enterprise;
        int at = email.indexOf('@');
        this.userName = at > 0 ? email.substring(0, at) : email;
    }

    public long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * ENTERPRISE_PERSONAL for a public mail provider's address, else ENTERPRISE_COMPANY.
     */
    public int getEnterprise() {
        return enterprise;
    }

    public String getPhoneType() {
        return phoneType;
    }

    void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * How many times /loginEmail has issued this account a token.
     */
    public int getLogins() {
        return logins;
    }

    void countLogin() {
        logins++;
    }
}
