package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.entitys.ContactsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A person's profile, opened as the mail lists open it: add as contact, refuse mail, chat, attachments. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ContactsFixture {

    private static final String GUS = "gus@hiibook.test";

    private PersonalActivity openProfile() throws Exception {
        main = openMain();
        await(() -> ContactsController.getInstance().hasUngroupedGroup(ME));
        PersonalActivity profile = open(PersonalActivity.class, PersonalActivity.createIntent(main, GUS, 1));
        await(() -> api.handledPaths().contains("/secret/findContacts"));
        return profile;
    }

    @Test
    public void addAsContactAndRefuseMail() throws Exception {
        PersonalActivity profile = openProfile();
        profile.findViewById(R.id.title_bar_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.itemBottom).performClick();
        ContactsInfo gus = ContactsController.getInstance().findContactByEmail(GUS, ME);
        assertEquals("0", gus.getGroupCode());
        assertEquals(1, gus.getIsUpdate());

        ((android.widget.CompoundButton) profile.findViewById(R.id.refuesContainer).findViewById(R.id.switchButton1)).setChecked(false);
        await(() -> MessageLocalController.getInstance(MyApplication.getInstance())
                .loadBlacklist(MyApplication.getInstance().getCurrentUser()).contains(GUS));
    }

    @Test
    public void chatAndAttachmentsWithPerson() throws Exception {
        PersonalActivity profile = openProfile();
        profile.findViewById(R.id.toEmail).performClick();
        Intent chat = next(profile);
        assertEquals(MailChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(GUS, chat.getStringExtra("sender"));
        profile.findViewById(R.id.toAttach).performClick();
        Intent attachments = next(profile);
        assertEquals(AttachActivity.class.getName(), attachments.getComponent().getClassName());
        assertEquals(GUS, attachments.getStringExtra("extra_attach_email"));
    }
}
