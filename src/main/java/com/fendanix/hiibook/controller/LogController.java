/*
 * Signs a user in to an email account and sets it up on the device. fetchEmailConfig starts
 * GetEmailConfigTask, which resolves server settings from a cache keyed by email plus password,
 * then an MX lookup of the domain, then a per-email ServerConfig cached or fetched from the
 * backend with bundled fallbacks. Its result goes to LoginEmailTask, which builds a K9 Account,
 * checks the incoming and outgoing servers, and then saves the account and local user and starts
 * sync and push. runSelfEmailConfigTask sends a caller-supplied ServerConfig down the same build,
 * check and success path. The singleton's account, userLocal and loginAttempts fields are shared
 * by these tasks, and several paths call the LoginListener without a null check, so it must be set
 * before a login starts.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.Preferences;
import com.fsck.k9.account.AccountCreator;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.enums.CheckDirection;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.RemoteStore;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.BigData;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.CommonCallback;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.EmailProtocolConfig;
import com.fendanix.hiibook.model.MailType;
import com.fendanix.hiibook.model.Protol;
import com.fendanix.hiibook.model.ServerConfig;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.services.HiibookPushService;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.tasks.async.SafeAsyncTask;
import com.fendanix.hiibook.tasks.async.SimpleTask;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.utils.encrpt.Base64Utils;
import com.fendanix.hiibook.utils.encrpt.RsaUtils;
import com.fendanix.hiibook.utils.encrpt.StringCodec;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;

public class LogController {
    public static final String TAG = "LogController";

    /**
     * Status codes passed to LoginListener.onProgress and onStatusChanged by the failure paths.
     * They sit apart from the small codes 0, 1 and 2 that onLoginSuccess, fetchServerConfig and
     * SelfEmailConfigTask also send through onProgress.
     */
    public static final int ERROR_GENERAL = 987137;
    public static final int ERROR_RETRY = 987138;
    public static final int ERROR_AUTH_CODE = 987139;
    public static final int ERROR_OTHER = 987140;
    public static final int ERROR_FINAL = 987141;

    /**
     * handleLoginFailure looks for this substring in the exception message for one host group, and
     * on a match asks for an authorization code at once instead of counting attempts.
     */
    public static final String AUTH_CODE_MESSAGE = "authorized code";

    private static final String SERVER_CONFIG_FILE = "server.json";
    /**
     * Read by findLocalServerConfig as a JSON array of ServerConfig entries matched on their
     * sername field.
     */
    private static final String CONFIG_FILE = "config.json";
    private static final String MAIL_TYPES_FILE = "mailtypes.json";


    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LogController instance = null;

    /**
     * Only the context passed to the first getInstance call is kept, because later calls return
     * the existing instance.
     */
    private final Context context;
    /**
     * Created on demand and kept until cancel() clears it, so fetchEmailConfig reuses an existing
     * task with the email and password it was first built with.
     */
    private GetEmailConfigTask emailConfigTask;
    private LoginEmailTask loginTask;
    private boolean cancelled = false;
    private LoginListener loginListener = null;


    /**
     * Last account built by createAccount in a background task. onLoginSuccess reads it
     * afterwards, so it must be set before the success path runs.
     */
    private Account account = null;
    /**
     * Filled by getLoginAccount, or created by a task after the server checks pass. When it is
     * non-null and its comments are null, failures report code 2 instead of 1.
     */
    private UserLocal userLocal = null;
    /**
     * Counts calls to fetchEmailConfig since the last resetLoginAttempts. handleLoginFailure reads
     * it to choose between retry, authorization-code and final errors.
     */
    private int loginAttempts = 0;

    LogController(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance. The context
     * argument is ignored once the instance exists.
     */
    public static synchronized LogController getInstance(Context context) {
        if (instance == null) {
            instance = new LogController(context);
        }
        return instance;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * With empty input, finds the first local user whose status is 1 and returns the account with
     * that email. With an email, the account must exist and a status-1 local user with the
     * account's email must also exist. Returns null otherwise. Either way the userLocal field is
     * overwritten by the lookup, possibly with null.
     */
    public Account getLoginAccount(String inputEmail) {
        Account result = null;
        if (TextUtils.isEmpty(inputEmail)) {
            userLocal = PersonController.getInstance(MyApplication.getInstance()).getLocalUserByStatus(1);
            if (userLocal != null) {
                result = findAccountByEmail(userLocal.getEmail());
                if (result != null) {
                    return result;
                }
            }
        } else {
            result = findAccountByEmail(inputEmail);
            if (result != null) {
                userLocal = PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmailAndStatus(result.getEmail(), 1);
                if (userLocal != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first message that applies, or null when the input is acceptable. The checks run
     * in order: blank email, bad format, then empty password. A null email throws at trim().
     */
    public String validateLoginInput(String email, String password) {
        if (email.trim().contentEquals("")) {
            return "邮箱地址不能为空";
        } else {
            Pattern compile = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            if (!compile.matcher(email).matches()) {
                return "邮箱地址不合法";
            } else {
                if (TextUtils.isEmpty(password)) {
                    // For addresses with these suffixes the empty-password message asks for an
                    // authorization code instead of a password.
                    if (email.endsWith("163.com") || email.endsWith("126.com")) {
                        return "授权码不能为空";
                    }
                    return "密码不能为空";
                }
            }
        }
        return null;
    }

    /**
     * loginAttempts rises on every call, including retries that reuse the existing task. That
     * count drives the escalation ladder in handleLoginFailure.
     */
    public void fetchEmailConfig(String email, String password) {
        if (emailConfigTask == null) {
            emailConfigTask = new GetEmailConfigTask(email, password);
        }
        emailConfigTask.execute();
        loginAttempts++;
    }

    /**
     * Picks the error to report from the receiver type (2 is IMAP, 1 is POP3), the lower-cased
     * incoming host and loginAttempts. For the first host group, attempt 1 gives ERROR_RETRY,
     * attempt 2 gives ERROR_AUTH_CODE, and attempt 3 or later calls onStatusChanged and reports
     * ERROR_FINAL. For the second group, a message containing AUTH_CODE_MESSAGE gives
     * ERROR_AUTH_CODE, and otherwise the same ladder applies. For other hosts, attempts up to 2
     * retry and later ones report ERROR_GENERAL. A null config, a missing protocol, an empty host
     * or another receiver state notifies the listener of nothing.
     */
    private void handleLoginFailure(EmailProtocolConfig config, Exception error) {

        // 友盟统计分析使用
        if (config != null && config.getSmtpProtocl() != null) {
            UmengUtils.reportError(error, config.getSmtpProtocl().getEmail() + "login failed");
        }

        // IMAP branch: only the IMAP host is examined, and the SMTP host plays no part in the
        // choice.
        if (config != null && config.getReceiverState() == 2) {
            if (config.getImapProtocl() != null) {
                String domain = config.getImapProtocl().getHost();
                if (!StringUtils.isEmpty(domain)) {
                    domain = domain.toLowerCase();
                    if (domain.equals("imap.163.com") || domain.equals("imap.126.com") || domain.equals("imap.yeah.net")) {
                        // 对imap.163.com做特例处理
                        if (loginAttempts == 1) {
                            loginListener.onProgress(null, LogController.ERROR_RETRY, null, "login failed");
                        } else if (loginAttempts == 2) {
                            loginListener.onProgress(null, LogController.ERROR_AUTH_CODE, null, "login failed");
                        } else if (loginAttempts > 2) {
                            loginListener.onStatusChanged(config, LogController.ERROR_FINAL);
                            loginListener.onProgress(null, LogController.ERROR_FINAL, null, "login failed");
                        }
                    } else if (domain.equals("imap.qq.com")) {
                        // 对imap.qq.com做特例处理
                        if (error.getMessage().contains(AUTH_CODE_MESSAGE)) {
                            loginListener.onProgress(null, LogController.ERROR_AUTH_CODE, null, "login failed");
                        } else {
                            if (loginAttempts == 1) {
                                loginListener.onProgress(null, LogController.ERROR_RETRY, null, "login failed");
                            } else if (loginAttempts == 2) {
                                loginListener.onProgress(null, LogController.ERROR_AUTH_CODE, null, "login failed");
                            } else if (loginAttempts > 2) {
                                loginListener.onStatusChanged(config, LogController.ERROR_FINAL);
                                loginListener.onProgress(null, LogController.ERROR_FINAL, null, "login failed");
                            }
                        }
                    } else {
                        // Hosts outside the special groups get two retry prompts, then
                        // ERROR_GENERAL from the third attempt on, never ERROR_AUTH_CODE.
                        if (loginAttempts <= 2) {
                            loginListener.onProgress(null, LogController.ERROR_RETRY, null, "login failed");
                        } else {
                            loginListener.onStatusChanged(config, LogController.ERROR_GENERAL);
                            loginListener.onProgress(null, LogController.ERROR_GENERAL, null, "login failed");
                        }
                    }
                }
            }
        } else if (config != null && config.getReceiverState() == 1) {
            if (config.getPop3Protocl() != null) {
                String domain = config.getPop3Protocl().getHost();
                if (!StringUtils.isEmpty(domain)) {
                    domain = domain.toLowerCase();
                    if (domain.equals("pop.163.com") || domain.equals("pop.126.com") || domain.equals("pop.yeah.net")
                            || domain.equals("pop3.163.com") || domain.equals("pop3.126.com") || domain.equals("pop3.yeah.net")) {
                        // 对pop.163.com，pop3.163.com做特例处理，不管cause是什么
                        if (loginAttempts == 1) {
                            loginListener.onProgress(null, LogController.ERROR_RETRY, null, "login failed");
                        } else if (loginAttempts == 2) {
                            loginListener.onProgress(null, LogController.ERROR_AUTH_CODE, null, "login failed");
                        } else if (loginAttempts > 2) {
                            loginListener.onStatusChanged(config, LogController.ERROR_FINAL);
                            loginListener.onProgress(null, LogController.ERROR_FINAL, null, "login failed");
                        }
                    } else if (domain.equals("pop.qq.com") || domain.equals("pop3.qq.com")) {
                        // 对pop.qq.com，pop3.qq.com做特例处理，如果cause中含有authorized code则给出授权码提示
                        if (error.getMessage().contains(AUTH_CODE_MESSAGE)) {
                            loginListener.onProgress(null, LogController.ERROR_AUTH_CODE, null, "login failed");
                        } else {
                            if (loginAttempts == 1) {
                                loginListener.onProgress(null, LogController.ERROR_RETRY, null, "login failed");
                            } else if (loginAttempts == 2) {
                                loginListener.onProgress(null, LogController.ERROR_AUTH_CODE, null, "login failed");
                            } else if (loginAttempts > 2) {
                                loginListener.onStatusChanged(config, LogController.ERROR_FINAL);
                                loginListener.onProgress(null, LogController.ERROR_FINAL, null, "login failed");
                            }
                        }
                    } else {
                        if (loginAttempts <= 2) {
                            loginListener.onProgress(null, LogController.ERROR_RETRY, null, "login failed");
                        } else {
                            loginListener.onStatusChanged(config, LogController.ERROR_GENERAL);
                            loginListener.onProgress(null, LogController.ERROR_GENERAL, null, "login failed");
                        }
                    }
                }
            }
        }
    }

    /**
     * Call before a fresh login sequence so the retry and authorization-code ladder starts again
     * from attempt 1.
     */
    public void resetLoginAttempts() {
        this.loginAttempts = 0;
    }

    /**
     * Runs after both server checks pass. It stores the password, saves the account, records the
     * user and a matching self-contact, applies account defaults, starts mail sync and the push
     * service, and notifies listeners. Any exception is caught. If the message contains
     * "Authentication" it reports code 0 with the wrong-credentials text. Otherwise it reports
     * code 2 when userLocal has null comments, or code 1.
     */
    private void onLoginSuccess(String email, String password, String defaultConfig) {
        try {
            InputStream keyFromAssets = context.getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(keyFromAssets);

            // The same salted string feeds both stored forms: a locally encrypted copy in SpCache
            // and an RSA-encrypted, Base64-encoded copy kept on the UserLocal.
            String newPwd = password + "#PASSWORD_SALT_PLACEHOLDER";
            SpCache.putString("loginPwd", StringUtils.encrypt(newPwd));
            String encodePassword = Base64Utils.encode(StringCodec.encrypt(newPwd.getBytes(), publicKey));

            UserLocal currentUser = new UserLocal();
            currentUser.setEmail(email);
            currentUser.setPassword(encodePassword);
            // The account is saved before its uuid is copied to the user, so the user record
            // refers to the stored account.
            account.save(Preferences.getPreferences(this.context));

            Log.info(TAG, "保存之后account uuid:" + account.getUuid());
            currentUser.setMailUuid(account.getUuid());

            currentUser.setEmail(account.getEmail());
            currentUser.setRole(0);
            currentUser.setStatus(1);
            currentUser.setPhoneType("Android");
            MyApplication.getInstance().createTables(currentUser);

            // Self-contact built from the current user with role 0 and marked as in-link. It is
            // saved through the task worker below.
            LinkUser mine = new LinkUser();
            mine.setEmail(currentUser.getEmail());
            mine.setRole(0);
            mine.setUserName(currentUser.getUserName());
            mine.setInLink(true);
            mine.setPortraitPath(currentUser.getPortraitPath());
            mine.setPhoneType("Android");

            applyAccountSettings(account);

            MyApplication.getInstance().setCurrentUser(currentUser);
            K9.setServicesEnabled(context);

            // The folder list is fetched synchronously before the inbox sync is requested, so the
            // folders are listed first.
            MessagingController.getInstance(MyApplication.getInstance()).listFoldersSynchronous(account, true, null);
            MessagingController.getInstance(MyApplication.getInstance()).synchronizeMailbox(account,
                    account.getInboxFolderName(), null, null);
            SaveUserHandler saveContactTask = new SaveUserHandler(mine, MyApplication.getInstance());
            saveContactTask.setWriteToDb(true);
            MyApplication.getInstance().getTaskWorker().enqueue(saveContactTask);


            SaveUserHandler saveUserTask = new SaveUserHandler(currentUser, MyApplication.getInstance());
            saveUserTask.setWriteToDb(true);
            MyApplication.getInstance().getTaskWorker().enqueue(saveUserTask);

            // The listener hears of success only after both save tasks are queued, and before the
            // push service starts and the AccountChangeEvent is posted.
            loginListener.onLoginSuccess(account, account.getEmail(), defaultConfig);
            MyApplication.setServicesEnabled(context);
            context.startService(new Intent(context, HiibookPushService.class));

            EventBus.getDefault().post(new AccountChangeEvent(currentUser, account, AccountChangeEvent.ADD_NEW_USER));

        } catch (Exception e) {
            if (loginListener != null) {
                if (e.getMessage().contains("Authentication")) {
                    loginListener.onProgress(null, 0, email, "账号或密码错误");
                } else {
                    if (userLocal != null && userLocal.getComments() == null) {
                        loginListener.onProgress(null, 2, email, "login failed" + e.getMessage());
                    } else {
                        loginListener.onProgress(null, 1, email, "login failed" + e.getMessage());
                    }
                }
            }

            UmengUtils.reportError(e, email + "login failed");

        }
    }

    /**
     * Fire-and-forget prefetch of the per-email ServerConfig. No request is made when the cache
     * already holds JSON that parses. The response is cached under the bare email only when it
     * parses into a ServerConfig. This is the same cache key that getEmailProtocolConfig reads.
     */
    public void downloadServerConfig(final String email) {
        String serverConfig = ACache.get(context).getAsString(email);
        ServerConfig config = GsonUtils.fromJson(serverConfig, ServerConfig.class);

        if (config != null) {
            // 存在就不请求了
            return;
        }

        PostRequest request = OkHttpUtils.post(Constant.BASE_URL + "/getEmailConfig").tag("LogController")
                .params("email", email).setCertificates(new InputStream[0]);
        request.execute(new GsonCallback<String>(String.class, MyApplication.getInstance()) {
            @Override
            public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
                if (t != null) {
                    ServerConfig config = GsonUtils.fromJson(t, ServerConfig.class);
                    if (config != null) {
                        ACache.get(context).put(email, t);
                    }
                }
            }
        });
    }

    /**
     * Cancels both tasks and drops them, so the next fetchEmailConfig builds new tasks with the
     * new credentials instead of reusing the old ones.
     */
    public void cancel() {
        cancelled = true;
        if (emailConfigTask != null) {
            emailConfigTask.cancel(true);
            emailConfigTask = null;
        }

        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    /**
     * Looks in the per-email cache first. On a miss it fetches synchronously through
     * fetchServerConfig and caches a non-null result as JSON. It then converts the result with
     * buildProtocolConfig, which returns null when no config was found or the config is flagged as
     * default.
     */
    public EmailProtocolConfig getEmailProtocolConfig(String email, String password) {

        String cacheData = ACache.get(context).getAsString(email);
        ServerConfig config = GsonUtils.fromJson(cacheData, ServerConfig.class);
        if (config == null) {
            config = fetchServerConfig(email);
            if (config != null) {
                String serverConfig = GsonUtils.toJson(config);
                ACache.get(context).put(email, serverConfig);
            }
        } else {
            LogUtil.debug(TAG, "get ServerConfig from cache...");
        }

        if (config != null) {
            LogUtils.d("smtp:" + config.smtp);
            LogUtils.d("imap:" + config.imap);
            LogUtils.d("default protocol:" + config.imorpop3);
        }

        return buildProtocolConfig(email, password, config);
    }

    private Account createAccount(EmailProtocolConfig config) {
        String emailDomain = splitEmail(config.getSmtpProtocl().getEmail())[1];
        Account result = configureAccount(config);
        applyFolderNames(result, emailDomain);
        return result;
    }

    private EmailProtocolConfig buildProtocolConfig(String email, String password, ServerConfig config) {
        EmailProtocolConfig result = null;
        if (config != null && config.isdefault != 1) {
            String[] emailParts = splitEmail(email);
            result = new EmailProtocolConfig();

            if (config.authtype != null) {
                result.authtype = config.authtype;
            }
            // All three protocols get PLAIN authentication. The authtype copied above is stored on
            // the result but not applied to any protocol.
            AuthType authType = AuthType.PLAIN;
            if (AuthType.EXTERNAL == authType) {
                // 遇到特殊证书
            }

            Protol smtpProtocol = new Protol();
            smtpProtocol.setEmail(email);
            smtpProtocol.setPassWord(password);
            if (config.issuffix == 0) {
                smtpProtocol.setUserName(email);
            } else {
                smtpProtocol.setUserName(emailParts[0]);
            }
            smtpProtocol.setHost(config.smtp);
            smtpProtocol.setPort(config.smtpport);
            smtpProtocol.setAuthType(authType);
            smtpProtocol.setCertificate(null);

            switch (config.smtype) {
                case 0:
                    smtpProtocol.setSslState(ConnectionSecurity.NONE);
                    break;
                case 1:
                case 2:
                    smtpProtocol.setSslState(ConnectionSecurity.SSL_TLS_REQUIRED);
                    break;
                case 3:
                case 4:
                case 5:
                    smtpProtocol.setSslState(ConnectionSecurity.STARTTLS_REQUIRED);
                    break;
                default:
                    smtpProtocol.setSslState(ConnectionSecurity.NONE);
                    break;
            }
            result.setSmtpProtocl(smtpProtocol);

            if (config.imorpop3 == 0) {
                Protol pop3Protocol = new Protol();
                pop3Protocol.setEmail(email);
                pop3Protocol.setPassWord(password);
                if (config.issuffix == 0) {
                    pop3Protocol.setUserName(email);
                } else {
                    pop3Protocol.setUserName(emailParts[0]);
                }
                pop3Protocol.setHost(config.pop3);
                pop3Protocol.setPort(config.pop3port);
                pop3Protocol.setAuthType(authType);
                pop3Protocol.setCertificate(null);

                switch (config.potype) {
                    case 0:
                        pop3Protocol.setSslState(ConnectionSecurity.NONE);
                        break;
                    case 1:
                    case 2:
                        pop3Protocol.setSslState(ConnectionSecurity.SSL_TLS_REQUIRED);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        pop3Protocol.setSslState(ConnectionSecurity.STARTTLS_REQUIRED);
                        break;
                    default:
                        pop3Protocol.setSslState(ConnectionSecurity.NONE);
                        break;
                }
                result.setPop3Protocl(pop3Protocol);
                result.setReceiverState(1);
            } else if (config.imorpop3 == 1) {
                // Extra IMAP settings pass through configureAccount into the store URI: namespace
                // auto-detection is on and the path prefix is empty.
                Map<String, String> extra = new HashMap<>();
                extra.put("autoDetectNamespace", Boolean.toString(true));
                extra.put("pathPrefix", "");

                Protol imapProtocol = new Protol();
                imapProtocol.setEmail(email);
                imapProtocol.setPassWord(password);
                if (config.issuffix == 0) {
                    imapProtocol.setUserName(email);
                } else {
                    imapProtocol.setUserName(emailParts[0]);
                }
                imapProtocol.setHost(config.imap);
                imapProtocol.setPort(config.imapport);
                imapProtocol.setAuthType(authType);
                imapProtocol.setCertificate(null);
                imapProtocol.setSslState(ConnectionSecurity.SSL_TLS_REQUIRED);
                imapProtocol.setExtra(extra);

                // This switch sets the final IMAP security from imtype, replacing the SSL/TLS
                // value set just above.
                switch (config.imtype) {
                    case 0:
                        imapProtocol.setSslState(ConnectionSecurity.NONE);
                        break;
                    case 1:
                    case 2:
                        imapProtocol.setSslState(ConnectionSecurity.SSL_TLS_REQUIRED);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        imapProtocol.setSslState(ConnectionSecurity.STARTTLS_REQUIRED);
                        break;
                    default:
                        imapProtocol.setSslState(ConnectionSecurity.NONE);
                        break;
                }

                result.setImapProtocl(imapProtocol);
                result.setReceiverState(2);
            }
        }
        return result;
    }

    /**
     * Builds the transport URI from the SMTP settings and the store URI from the protocol named by
     * receiver state. It sets the default delete policy for that store type and removes any saved
     * incoming certificate for that host and port. With any other receiver state, only the
     * transport is set. A non-null SMTP protocol is required.
     */
    private Account configureAccount(EmailProtocolConfig config) {
        if (config == null) {
            return null;
        }

        Account account = getOrCreateAccount(config.getSmtpProtocl().getEmail());

        Protol smtpProtocl = config.getSmtpProtocl();
        ServerSettings smtpSettings = new ServerSettings(
                ServerSettings.Type.SMTP,
                smtpProtocl.getHost(),
                smtpProtocl.getPort(),
                smtpProtocl.getSslState(),
                smtpProtocl.getAuthType(),
                smtpProtocl.getUserName(),
                smtpProtocl.getPassWord(),
                smtpProtocl.getCertificate());
        String transportUri = Transport.createTransportUri(smtpSettings);
        account.setTransportUri(transportUri);

        switch (config.getReceiverState()) {
            case 2: {
                Protol imapProtocl = config.getImapProtocl();
                ServerSettings settings = new ServerSettings(
                        ServerSettings.Type.IMAP,
                        imapProtocl.getHost(),
                        imapProtocl.getPort(),
                        imapProtocl.getSslState(),
                        imapProtocl.getAuthType(),
                        imapProtocl.getUserName(),
                        imapProtocl.getPassWord(),
                        imapProtocl.getCertificate(),
                        imapProtocl.getExtra());
                account.setStoreUri(RemoteStore.createStoreUri(settings));
                account.setDeletePolicy(AccountCreator.getDefaultDeletePolicy(settings.type));
                account.deleteCertificate(imapProtocl.getHost(), imapProtocl.getPort(), CheckDirection.INCOMING);

                break;
            }
            case 1: {
                Protol pop3Protocl = config.getPop3Protocl();
                ServerSettings settings = new ServerSettings(
                        ServerSettings.Type.POP3,
                        pop3Protocl.getHost(),
                        pop3Protocl.getPort(),
                        pop3Protocl.getSslState(),
                        pop3Protocl.getAuthType(),
                        pop3Protocl.getUserName(),
                        pop3Protocl.getPassWord(),
                        pop3Protocl.getCertificate(),
                        pop3Protocl.getExtra());
                account.setStoreUri(RemoteStore.createStoreUri(settings));
                account.setDeletePolicy(AccountCreator.getDefaultDeletePolicy(settings.type));
                account.deleteCertificate(pop3Protocl.getHost(), pop3Protocl.getPort(), CheckDirection.INCOMING);
            }
        }

        return account;
    }

    /**
     * Reuses an account whose email matches exactly. Otherwise it creates one named after the raw
     * address, stores the email lower-cased, turns on compression for every network type and syncs
     * subscribed folders only.
     */
    private Account getOrCreateAccount(String email) {
        Account account = findAccountByEmail(email);
        if (account == null) {
            account = Preferences.getPreferences(context).newAccount();
            account.setName(email);
            account.setEmail(email.toLowerCase());
            account.setCompression(NetworkType.MOBILE, true);
            account.setCompression(NetworkType.WIFI, true);
            account.setCompression(NetworkType.OTHER, true);
            account.setSubscribedFoldersOnly(true);
        }

        return account;
    }

    /**
     * Returns the first account whose stored email equals the trimmed input, comparing
     * case-sensitively, or null if none matches. A null email throws as soon as at least one
     * account exists.
     */
    public Account findAccountByEmail(String email) {
        Collection<Account> accounts = Preferences.getPreferences(context).getAccounts();
        for (Account temp : accounts) {
            if (temp.getEmail().contentEquals(email.trim())) {
                return temp;
            }
        }
        return null;
    }


    /**
     * Drafts, trash, sent and archive take localized names. Spam is the exception for domains
     * ending in the dotted suffix below. The test needs the leading dot, so a domain exactly equal
     * to the suffix without it gets the localized spam name.
     */
    private void applyFolderNames(Account account, String emailDomain) {
        account.setDraftsFolderName(context.getString(R.string.special_mailbox_name_drafts));
        account.setTrashFolderName(context.getString(R.string.special_mailbox_name_trash));
        account.setSentFolderName(context.getString(R.string.special_mailbox_name_sent));
        account.setArchiveFolderName(context.getString(R.string.special_mailbox_name_archive));
        if (emailDomain.endsWith(".yahoo.com")) {
            account.setSpamFolderName("Bulk Mail");
        } else {
            account.setSpamFolderName(context.getString(R.string.special_mailbox_name_spam));
        }
    }

    /**
     * Applies fixed defaults: a 1 MiB (1048576-byte) automatic download limit, new-mail
     * notifications, a check every minute, all folders synced and 25 messages shown. If the remote
     * store cannot be read, the exception is swallowed and push is turned off. Last, the account
     * is saved and made the default.
     */
    private void applyAccountSettings(Account account) {
        account.setMaximumAutoDownloadMessageSize(1024 * 1024);
        account.setDescription(account.getName());
        account.setNotifyNewMail(true);
        account.setShowOngoing(false);
        account.setAutomaticCheckIntervalMinutes(1);
        account.setFolderSyncMode(Account.FolderMode.ALL);

        if (account.getDisplayCount() != 25) {
            account.setDisplayCount(25);
        }

        boolean isPushCapable = false;
        try {
            isPushCapable = account.getRemoteStore().isPushCapable();
        } catch (MessagingException e) {
            e.printStackTrace();
        }


        if (isPushCapable) {
            account.setFolderPushMode(Account.FolderMode.ALL);
        } else {
            account.setFolderPushMode(Account.FolderMode.NONE);
        }

        account.setEnabled(true);
        account.save(Preferences.getPreferences(context));
        Preferences.getPreferences(context).setDefaultAccount(account);
    }

    private String[] splitEmail(String email) {
        String[] emailParts = email.split("@");
        String user = emailParts.length > 0 ? emailParts[0] : "";
        String host = emailParts.length > 1 ? emailParts[1] : "";
        return new String[]{user, host};
    }

    /**
     * Throws MessagingException when the incoming server rejects the settings. LoginEmailTask
     * turns that into a failure report.
     */
    private void checkIncomingSettings(Account account) throws MessagingException {
        RemoteStore store = RemoteStore.getInstance(context, account);
        store.checkSettings();
    }

    /**
     * Closing before the open means the check runs on a transport that is not already open. The
     * finally block closes the connection again whether open() succeeds or throws.
     */
    private void checkOutgoingSettings(Account account) throws MessagingException {
        Transport transport = Transport.getInstance(context, account);
        transport.close();
        try {
            transport.open();
        } finally {
            transport.close();
        }
    }

    /**
     * Synchronous POST to the backend. A response with code 0 is parsed as the config, and a
     * code-0 response that fails to parse gets no fallback. On any other response, addresses with
     * the two suffixes fall back to bundled entries 0 and 1. Otherwise the listener gets code 1
     * and null is returned. Any exception becomes a bare RuntimeException, which the catch-all in
     * GetEmailConfigTask.loadConfig handles.
     */
    private ServerConfig fetchServerConfig(final String email) {

        final ServerConfig[] serverConfig = new ServerConfig[]{null};

        ResultHead result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("email", email);

            result = OKhttpController.getInstance().postFormWithTokenSync(TAG, Constant.BASE_URL, "/getEmailConfig", params);
            if (result != null && result.getCode() == 0) {
                serverConfig[0] = GsonUtils.jsonToObj(result, ServerConfig.class);
            } else {
                if (email.endsWith("163.com")) {
                    serverConfig[0] = GsonUtils.fromJson(BigData.mailServerConfigs[0], ServerConfig.class);
                } else if (email.endsWith("126.com")) {
                    serverConfig[0] = GsonUtils.fromJson(BigData.mailServerConfigs[1], ServerConfig.class);
                }
                if (serverConfig[0] == null) {
                    loginListener.onProgress(null, 1, email, "error:请求配置信息失败");
                    UmengUtils.reportError(new Exception("请求配置信息失败"), email + "login failed");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException();
        }

        return serverConfig[0];
    }

    /**
     * Returns the first entry in config.json whose sername equals the key exactly, or null when
     * the file is empty, unparsable or has no match.
     */
    private ServerConfig findLocalServerConfig(String email) {
        String json = readAssetFile(CONFIG_FILE);
        List<ServerConfig> configList = GsonUtils.fromJson(json, new TypeToken<List<ServerConfig>>() {
        }.getType());
        if (configList != null && !configList.isEmpty()) {
            for (int i = 0; i < configList.size(); i++) {
                ServerConfig config = configList.get(i);
                if (config != null) {
                    if (email.contentEquals(config.sername)) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins the lines without separators, which is harmless for JSON. On an IOException it returns
     * whatever was read before the failure, possibly an empty string.
     */
    private String readAssetFile(String fileName) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private EmailProtocolConfig createEmptyConfig() {
        return new EmailProtocolConfig();
    }

    /**
     * Looks up MX records for the part after "@" and checks only the first record. Two groups of
     * known MX hosts map to bundled config 2 or to the config.json entry for "138.com". Any other
     * MX host, a failed lookup, an address without "@" or an exception returns null, and
     * loadConfig then goes on to getEmailProtocolConfig.
     */
    private EmailProtocolConfig guessConfigFromMx(String email, String password) {
        Record[] records = null;
        try {
            Lookup lookup = new Lookup(email.split("@")[1], Type.MX);
            records = lookup.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (records == null) {
            return null;
        }
        String[] mailServers = new String[records.length];
        try {
            // 只根据第一条MX记录判断
            if (records.length > 0) {
                MXRecord mxr = (MXRecord) records[0];
                // Strips the trailing dot of the fully qualified target, so "mx.example.net."
                // becomes "mx.example.net" before the comparisons below.
                mailServers[0] = mxr.getTarget().toString().subSequence(0, mxr.getTarget().toString().lastIndexOf(".")).toString();

                if (mailServers[0].contentEquals("mx-n.global-mail.cn") || mailServers[0].contentEquals("mx1-n.global-mail.cn")) {
                    ServerConfig mine = GsonUtils.fromJson(BigData.mailServerConfigs[2], ServerConfig.class);
                    if (mine == null) {
                        return null;
                    }
                    return buildProtocolConfig(email, password, mine);

                }
                if (mailServers[0].contentEquals("mx.c2.corpease.net") || mailServers[0].contentEquals("mx.c2.icoremail.net")) {
                    ServerConfig result = findLocalServerConfig("138.com");
                    if (result == null) {
                        return null;
                    }
                    return buildProtocolConfig(email, password, result);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Posts the address and its config JSON to the backend. The callback parses the body as a
     * BaseApiModel and only logs whether its code is 0. Nothing is reported to the listener.
     */
    public void uploadEmailConfig(String email, String emailconfig) {
        PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/uploadEmailConf").tag("LogController")
                .params("email", email).params("emailconfig", emailconfig).setCertificates(new InputStream[0]);
        postRequest.execute(new CommonCallback(context) {
            @Override
            public void onResponse(boolean isFromCache, Object t, Request request, @Nullable Response response) {
                onResult(isFromCache, (BaseApiModel) t, request, response);
            }

            @Override
            public Object parseResponse(Response response) throws Exception {

                return parseModel(response);
            }

            public BaseApiModel parseModel(Response response) throws Exception {
                String content = response.body().string();
                return GsonUtils.fromJson(content, BaseApiModel.class);
            }

            public void onResult(boolean isFromCache, BaseApiModel t, Request request, @Nullable Response response) {
                if (t.code == 0) {
                    LogUtil.debug("submit email config success...");
                } else {
                    LogUtil.debug("submit email config failed...");
                }
            }
        });
    }

    /**
     * Skips server resolution and uses the supplied config directly. This path neither increments
     * loginAttempts nor calls handleLoginFailure.
     */
    public void runSelfEmailConfigTask(String email, String password, ServerConfig config) {
        new SelfEmailConfigTask(email, password, config).execute();
    }

    /**
     * Builds and checks an account from a caller-supplied ServerConfig in the background, then
     * hands the result to onAccountReady on completion.
     */
    private class SelfEmailConfigTask extends SimpleTask {

        private String email;
        private String password;
        private ServerConfig config;

        @Override
        protected void onResult(Object result) {
            onAccountReady((Account) result);
        }

        @Override
        protected Object doInBackground() {
            return performSelfConfig();
        }

        public SelfEmailConfigTask(String email, String password, ServerConfig config) {
            this.email = email;
            this.password = password;
            this.config = config;
        }

        /**
         * Any exception in building or checking the account returns null, because the local
         * account variable is only assigned after both checks pass.
         */
        protected Account performSelfConfig() {
            LogUtils.d("self config task....");
            Account account = null;
            try {
                EmailProtocolConfig protocolConfig = buildProtocolConfig(email, password, config);
                if (protocolConfig != null) {
                    LogController.this.account = createAccount(protocolConfig);
                    checkIncomingSettings(LogController.this.account);
                    checkOutgoingSettings(LogController.this.account);

                    // userLocal is created only when none exists, and it records whether the
                    // account receives over POP3 (1) or IMAP (2).
                    if (LogController.this.userLocal == null) {
                        LogController.this.userLocal = new UserLocal();
                        LogController.this.userLocal.setReceiverState(protocolConfig.getReceiverState());
                    }
                }
            } catch (MessagingException e) {
                return account;
            } catch (Exception e) {
                return account;
            }
            account = LogController.this.account;
            return account;
        }

        /**
         * On success the supplied ServerConfig is cached under the bare email before
         * onLoginSuccess runs. On failure the listener gets code 2 when userLocal exists with null
         * comments, otherwise code 1. Nothing at all happens when no listener is set.
         */
        protected void onAccountReady(Account account) {
            if (account != null) {
                if (loginListener != null) {
                    String serverConfig = GsonUtils.toJson(config);
                    ACache.get(context).put(email, serverConfig);
                    onLoginSuccess(email, password, serverConfig);
                }
            } else {
                if (loginListener != null) {
                    if (userLocal != null && userLocal.getComments() == null) {
                        loginListener.onProgress(null, 2, email, "login failed");
                    } else {
                        loginListener.onProgress(null, 1, email, "login failed");
                    }
                }
            }
        }
    }

    /**
     * Resolves the EmailProtocolConfig in the background, then starts the login task from
     * onSuccess.
     */
    class GetEmailConfigTask extends SafeAsyncTask {

        private String email;
        private String password;

        @Override
        protected void onSuccess(Object result) throws Exception {
            onConfigLoaded((EmailProtocolConfig) result);
        }

        @Override
        public Object call() throws Exception {
            return loadConfig();
        }

        public GetEmailConfigTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public EmailProtocolConfig loadConfig() {
            LogUtil.debug(TAG, "get config email:" + email);
            LogUtil.debug(TAG, "get config password:******");
            EmailProtocolConfig result = null;
            try {
                result = GsonUtils.fromJson(ACache.get(context).getAsString(email + password), EmailProtocolConfig.class);
                if (result == null) {
                    result = guessConfigFromMx(email, password);
                }
                if (result == null) {
                    result = getEmailProtocolConfig(email, password);
                    if (result != null) {
                        // 写入缓存
                        String configJson = GsonUtils.toJson(result);
                        ACache.get(context).put(email + password, configJson);
                    }
                } else {
                    LogUtil.debug(TAG, "get EmailProtocolConfig from cache...");
                }

            } catch (Exception e) {
                if (loginListener != null) {
                    loginListener.onStatusChanged(result, LogController.ERROR_GENERAL);
                    loginListener.onProgress(null, LogController.ERROR_GENERAL, email, "login failed");
                    UmengUtils.reportError(e, email + "login failed");
                }
            }
            return result;
        }

        /**
         * A non-null config starts the login task, which is created once and kept until cancel().
         * A null config calls onStatusChanged with null and reports ERROR_GENERAL.
         */
        protected void onConfigLoaded(EmailProtocolConfig config) throws Exception {
            if (config != null) {
                if (LogController.this.loginTask == null) {
                    LogController.this.loginTask = new LoginEmailTask(config, email, password);
                }
                LogController.this.loginTask.execute();
            } else {
                if (loginListener != null) {
                    loginListener.onStatusChanged(config, LogController.ERROR_GENERAL);
                    loginListener.onProgress(null, LogController.ERROR_GENERAL, email, "login failed");
                    UmengUtils.reportError(new Exception("no config"), "login failed");
                }
            }
        }
    }

    /**
     * Builds the account, runs both server checks in the background, and continues to
     * onLoginSuccess on success.
     */
    class LoginEmailTask extends SafeAsyncTask {

        private EmailProtocolConfig config;
        private String email;
        private String password;

        @Override
        protected void onSuccess(Object result) throws Exception {
            onAccountReady((Account) result);
        }

        @Override
        public Object call() throws Exception {
            return loginWithConfig();
        }

        public LoginEmailTask(EmailProtocolConfig config, String email, String password) {
            this.config = config;
            this.email = email;
            this.password = password;
        }

        /**
         * Each failure type reports through handleLoginFailure and clears both cache entries, the
         * email-plus-password key and the bare email key. The next attempt then resolves settings
         * again instead of reusing settings that failed. On success it returns the shared account
         * field.
         */
        public Account loginWithConfig() {
            Account result = null;
            try {
                if (config != null) {
                    LogController.this.account = createAccount(config);
                    checkIncomingSettings(LogController.this.account);
                    checkOutgoingSettings(LogController.this.account);

                    if (LogController.this.userLocal == null) {
                        LogController.this.userLocal = new UserLocal();
                        LogController.this.userLocal.setReceiverState(config.getReceiverState());
                    }
                }
            } catch (AuthenticationFailedException e) {
                e.printStackTrace();
                handleLoginFailure(config, e);

                ACache.get(context).put(email + password, "");
                clearCachedCredentials(email, password);
                return result;

            } catch (MessagingException e) {
                e.printStackTrace();
                handleLoginFailure(config, e);
                clearCachedCredentials(email, password);
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                handleLoginFailure(config, e);
                clearCachedCredentials(email, password);
                return result;
            }
            result = LogController.this.account;
            return result;
        }

        private void clearCachedCredentials(String email, String password) {
            ACache.get(context).put(email + password, "");
            ACache.get(context).put(email, "");
        }

        /**
         * Caches the working config under the email-plus-password key so the next login with the
         * same credentials skips resolution. A null account does nothing here because the failure
         * was already reported in loginWithConfig.
         */
        protected void onAccountReady(Account account) throws Exception {
            if (account != null) {
                String defaultConfig = GsonUtils.toJson(config);
                ACache.get(context).put(email + password, defaultConfig);
                onLoginSuccess(email, password, defaultConfig);
            }

        }
    }

    /**
     * Parses the bundled mail-types asset into a list. If the asset cannot be read, the JSON
     * passed in is empty or partial.
     */
    public List<MailType> getMailTypes() {
        String json = readAssetFile(MAIL_TYPES_FILE);
        return GsonUtils.jsonToList(json, MailType.class);
    }

}
