// Stand-in for the K-9 mail library (not served by Maven Central): the library's Application. The app's own
// Application extends it. setServicesEnabled starts (or stops) the periodic mail check of the accounts that
// have a check interval; nothing runs before it is called.
package com.fsck.k9;

import android.app.Application;
import android.content.Context;

import com.fsck.k9.controller.MessagingController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class K9 extends Application {
    private static ScheduledExecutorService mailCheck;
    private static volatile Context checkContext;
    private static final Map<String, Long> LAST_CHECK = new HashMap<String, Long>();

    public K9() {
    }

    /**
     * Checks every minute for accounts that are enabled, have a check interval (minutes, above 0) and are due:
     * their folders are synchronized and their outbox sent. Stops checking when no account is enabled.
     */
    public static synchronized void setServicesEnabled(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        checkContext = app;
        boolean anyEnabled = false;
        for (Account account : Preferences.getPreferences(app).getAccounts()) {
            anyEnabled |= account.isEnabled();
        }
        if (!anyEnabled) {
            if (mailCheck != null) {
                mailCheck.shutdownNow();
                mailCheck = null;
            }
            return;
        }
        if (mailCheck == null) {
            mailCheck = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "K9MailCheck");
                    t.setDaemon(true);
                    return t;
                }
            });
            mailCheck.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkDueAccounts(checkContext);
                }
            }, 1, 1, TimeUnit.MINUTES);
        }
    }

    private static void checkDueAccounts(Context context) {
        long now = System.currentTimeMillis();
        for (Account account : Preferences.getPreferences(context).getAccounts()) {
            int interval = account.getAutomaticCheckIntervalMinutes();
            if (!account.isEnabled() || interval <= 0) {
                continue;
            }
            Long last;
            synchronized (K9.class) {
                last = LAST_CHECK.get(account.getUuid());
                if (last != null && now - last < interval * 60000L) {
                    continue;
                }
                LAST_CHECK.put(account.getUuid(), now);
            }
            MessagingController.getInstance(context).checkMail(account);
        }
    }
}
