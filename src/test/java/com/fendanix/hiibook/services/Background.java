package com.fendanix.hiibook.services;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MeetNotifyController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.MessageRlyPostController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the background-job tests share: logged-in users, the services the app started, waiting. */
final class Background {

    private Background() {
    }

    /** The controllers keep the first application they are given; each test has a new one. */
    static void freshControllers() throws Exception {
        for (Class<?> singleton : new Class<?>[]{MeetLocalController.class, MeetNotifyController.class,
                MessageLocalController.class, MessageRlyPostController.class, PersonController.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A user logged in to a mail account, as LogController leaves one. */
    static UserLocal loggedIn(String email) throws Exception {
        MyApplication app = MyApplication.getInstance();
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail(email);
        account.save(Preferences.getPreferences(app));
        UserLocal user = new UserLocal();
        user.setEmail(email);
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        CommonDbController.getInstance().saveObject(user);
        app.createTables(user);
        return user;
    }

    /** The intent with which the app last started service, or null; the others are skipped. */
    static Intent started(Class<?> service) {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the main looper until done holds (at most 30 s). */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
