/*
 * Builds the reply-person picker over a per-user database that holds two contacts, ticks a row's
 * checkbox, taps the menu and reads the result the activity set. picker() saves the contacts under
 * the host user and makes that user current before the activity is built. A ticked contact comes
 * back as a JSON array of objects under "selReceiver" with result code 100. With nothing ticked,
 * the result stays RESULT_CANCELED and no result intent is set.
 */
package com.fendanix.hiibook.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddRlyPersonActivity;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older line's reply-person picker: the ticked contacts go back as JSON; none ticked, nothing. */
@RunWith(RobolectricTestRunner.class)
public class AddRlyPersonTest {

    static AddRlyPersonActivity picker() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        UserLocal user = new UserLocal();
        user.setEmail("host@hiibook.test");
        // The LinkUser table must exist in this user's database before the contacts are saved into
        // it.
        app.getDbUtilsByUser(user).createTableIfNotExist(LinkUser.class);
        for (String email : new String[]{"ann@hiibook.test", "bob@hiibook.test"}) {
            LinkUser contact = new LinkUser();
            contact.setEmail(email);
            app.getDbUtilsByUser(user).save(contact);
        }
        // Made current only after the saves and before the activity is built.
        app.setCurrentUser(user);
        return Robolectric.buildActivity(AddRlyPersonActivity.class,
                AddRlyPersonActivity.actionLinkmanActivityIntent(app, null)).setup().get();
    }

    @Test
    public void tickedContactGoesBack() throws Exception {
        AddRlyPersonActivity screen = picker();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        // By email: ann, then bob.
        ((CheckBox) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list)
                .findViewById(R.id.select)).setChecked(true);
        screen.findViewById(R.id.menu).performClick();
        // 100 is the result code the picker set after a tick.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals("bob@hiibook.test", new com.google.gson.JsonParser()
                .parse(shadowOf(screen).getResultIntent().getStringExtra("selReceiver"))
                .getAsJsonArray().get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void nothingTickedGivesNoResult() throws Exception {
        AddRlyPersonActivity screen = picker();
        screen.findViewById(R.id.menu).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
