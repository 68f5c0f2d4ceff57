package com.fendanix.hiibook.mail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.icegreen.greenmail.store.MailFolder;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

/** The compose screen as a person uses it, and the mail GreenMail received. */
public class Compose {

    /** The app's controllers keep the first application they see; each test has a new one. */
    public static void freshControllers() throws Exception {
        for (String name : new String[]{"MailSendController", "MessageLocalController", "DraftController",
                "MailChatController", "MailThemeController", "AttachController", "EmailAttachController",
                "PersonController", "TopSetController", "WorkQueController"}) {
            Field instance = Class.forName("com.fendanix.hiibook.controller." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The mail tab's write button. */
    public static WriteEmailActivity open(Activity main) {
        main.findViewById(R.id.title_write).performClick();
        return Robolectric.buildActivity(WriteEmailActivity.class, MailWorld.next(main)).setup().get();
    }

    /** Types the address into the To field; the space after it makes it a recipient. */
    public static void to(Activity write, String address) {
        ViewGroup field = (ViewGroup) write.findViewById(R.id.et_to_emails);
        ((AutoCompleteTextView) field.getChildAt(field.getChildCount() - 1)).setText(address + " ");
    }

    /** Taps the row of the shown bottom menu that carries the text. */
    public static void tapMenu(String text) {
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        ((View) row.getParent()).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The header bar's right part: send. */
    public static void send(Activity write) {
        TitleHeaderBar bar = (TitleHeaderBar) write.findViewById(R.id.header_bar);
        ((View) bar.getRightImageView().getParent()).performClick();
    }

    /** The first mail in the mailbox's inbox, once GreenMail has it. */
    public static MimeMessage received(MailWorld world, String mailbox) throws Exception {
        final MailFolder inbox = world.mail.getManagers().getImapHostManager()
                .getInbox(world.mail.getUserManager().getUser(mailbox));
        MailWorld.waitFor("the mail to " + mailbox, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.getMessageCount() > 0;
            }
        });
        return inbox.getMessages().get(0).getMimeMessage();
    }

    /** The text of all text parts. */
    public static String body(Part part) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart child = multipart.getBodyPart(i);
                text.append(body(child));
            }
            return text.toString();
        }
        return part.isMimeType("text/*") ? String.valueOf(part.getContent()) : "";
    }
}
