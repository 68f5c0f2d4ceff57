/*
 * Checks that attachments chosen on the compose screen are sent and then appear in the attachment
 * centre. Each test starts a fresh `MailWorld`, logs in "ann" and grants camera and storage
 * permissions. Picker activities are built from the intents the compose screen started, and
 * `receiveResult` carries their results back by hand. The received mail's MIME parts are then
 * compared: part 0 is the body and each later part is an attachment. `sendPhotos` is the shared
 * path that fills a content provider with two photos, picks them and sends.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.controller.AttachController;
import com.fendanix.hiibook.activitys.AddAttachActivity;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.activitys.FileSelectActivity;
import com.fendanix.hiibook.activitys.MailAttachSearchActivity;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.media.Media;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.Multipart;

/** Attachments picked on the compose screen travel with the mail and show in the attachment centre. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    private MailWorld world;
    private MainSlidingTabActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before the world starts, so the controllers of this test's world start out new.
        Compose.freshControllers();
        world = new MailWorld().start();
        main = MailWorld.loginToMain(world.addUser("ann"));
        // The camera and storage permissions the attachment pickers check before opening.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void photosFromTheAlbumAreSent() throws Exception {
        String bob = world.addUser("bob");
        sendPhotos(bob);
        Multipart parts = (Multipart) Compose.received(world, bob).getContent();
        // Three parts: the body and the two photos.
        assertEquals(3, parts.getCount());
        // The photos keep their file names and the order in which they were picked.
        assertEquals("beach.png", parts.getBodyPart(1).getFileName());
        assertEquals("dunes.png", parts.getBodyPart(2).getFileName());
    }

    /** A file from the phone's storage, picked through the file manager's folder list, is sent and kept with the documents. */
    @Test
    public void fileFromStorageIsSent() throws Exception {
        String bob = world.addUser("bob");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File notes = new File(dcim, "notes.txt");
        // The folder must exist before the file is written into it.
        dcim.mkdirs();
        Files.write(notes.toPath(), "minutes".getBytes("UTF-8"));
        WriteEmailActivity write = Compose.open(main);
        Compose.to(write, bob);
        write.findViewById(R.id.imv_attachment).performClick();
        Compose.tapMenu(write.getString(R.string.mail_chat_pop_attachPhone));
        // The file manager is built from the intent compose started for a result.
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class,
                shadowOf(write).getNextStartedActivityForResult().intent).setup().get();
        // The "others" category opens the file list activity.
        manager.findViewById(R.id.view_category_others).performClick();
        FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class, MailWorld.next(manager)).setup().get();
        ListView list = (ListView) select.findViewById(R.id.listView1);
        // An item click on the DCIM row opens that folder.
        list.performItemClick(null, position(list, dcim), 0);
        // Clicking the row view itself selects the file, unlike the item click above that opened
        // the folder.
        list.getAdapter().getView(position(list, notes), null, list).performClick();
        select.findViewById(R.id.sel_file_send).performClick();
        // One attachment is now shown on the compose screen.
        assertEquals(1, ((RecyclerView) write.findViewById(R.id.selRecyleView)).getAdapter().getItemCount());
        Compose.send(write);
        Multipart parts = (Multipart) Compose.received(world, bob).getContent();
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertEquals("minutes", Compose.body(parts.getBodyPart(1)));

        // The attachments by type: the documents (type 2) hold the sent file.
        final List<Object> documents = new ArrayList<Object>();
        AttachController.getInstance(MyApplication.getInstance()).loadAttachmentsByType(MyApplication.getInstance()
                .getCurrentUser(), 0, 2, 1, (user, page, total, type, folderId, found) -> documents.addAll((List<?>) found));
        assertEquals(1, documents.size());
    }

    /** Earlier mail attachments, chosen on the add-attachment screen, go out again with a new mail. */
    @Test
    public void earlierAttachmentIsSentAgain() throws Exception {
        String bob = world.addUser("bob");
        String carl = world.addUser("carl");
        sendPhotos(bob);
        // Waiting for bob's mail makes sure the earlier send, and its attachments, are recorded.
        Compose.received(world, bob);
        WriteEmailActivity write = Compose.open(main);
        Compose.to(write, carl);
        write.findViewById(R.id.imv_attachment).performClick();
        Compose.tapMenu(write.getString(R.string.mail_chat_pop_attachEmail));
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        AddAttachActivity attach = Robolectric.buildActivity(AddAttachActivity.class, pick.intent).setup().get();
        ListView list = (ListView) attach.findViewById(R.id.listView1);
        // Two rows, one per photo sent earlier.
        waitForRows(list, 2);
        // Row views come from the wrapped adapter, so position 1 is the second attachment and
        // header views are not counted.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list);
        row.findViewById(R.id.select).performClick();
        // The menu button ends selection and sets the activity's result.
        attach.findViewById(R.id.menu).performClick();
        shadowOf(write).receiveResult(pick.intent, shadowOf(attach).getResultCode(), shadowOf(attach).getResultIntent());
        Compose.send(write);
        Multipart parts = (Multipart) Compose.received(world, carl).getContent();
        // The body and the single reused attachment.
        assertEquals(2, parts.getCount());
        // The part is named as the row chosen.
        assertEquals(((TextView) row.findViewById(R.id.name)).getText().toString(), parts.getBodyPart(1).getFileName());
    }

    /** The row of the list that shows the file. */
    private static int position(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Listed folder paths may end in "/", which is stripped before comparing; e.g.
            // ".../DCIM/" matches ".../DCIM".
            if (file.getPath().equals(((File) list.getAdapter().getItem(i)).getPath().replaceAll("/$", ""))) {
                return i;
            }
        }
        // Fails the test when no row shows the file.
        throw new AssertionError(file + " not listed");
    }

    /** The left menu's attachment centre lists what was sent, by type tab; search finds, delete removes. */
    @Test
    public void attachmentCentre() throws Exception {
        String bob = world.addUser("bob");
        sendPhotos(bob);
        Compose.received(world, bob);
        main.findViewById(R.id.view_attachment).performClick();
        AttachActivity centre = Robolectric.buildActivity(AttachActivity.class, MailWorld.next(main)).setup().get();
        final ListView list = (ListView) centre.findViewById(R.id.listView1);
        // The "all" tab lists both sent photos.
        waitForRows(list, 2);
        centre.findViewById(R.id.menu_file).performClick();
        // The photos are images, so the file tab is empty.
        waitForRows(list, 0);
        centre.findViewById(R.id.menu_image).performClick();
        waitForRows(list, 2);

        // A sent attachment opens the conversation with its recipient.
        list.performItemClick(null, 1, 0);
        MailWorld.waitFor("the conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The conversation is started from the application context, so the application's
                // queue is checked.
                Intent opened = shadowOf(MyApplication.getInstance()).peekNextStartedActivity();
                return opened != null && opened.getComponent().getClassName().equals(MailChattingActivity.class.getName());
            }
        });
        // Takes the conversation intent off the queue so it is not left pending for later steps.
        shadowOf(MyApplication.getInstance()).getNextStartedActivity();

        centre.findViewById(R.id.searchImg).performClick();
        MailAttachSearchActivity search = Robolectric.buildActivity(MailAttachSearchActivity.class,
                MailWorld.next(centre)).setup().get();
        ((TextView) search.findViewById(R.id.editText1)).setText("dune");
        // Only "dunes.png" contains "dune".
        waitForRows((ListView) search.findViewById(R.id.listView_search), 1);

        // The title bar menu turns on row selection.
        centre.findViewById(R.id.title_bar_menu).performClick();
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
                .findViewById(R.id.sel_click).performClick();
        centre.findViewById(R.id.delete).performClick();
        // Deleting the selected first row leaves one attachment.
        waitForRows(list, 1);
        centre.findViewById(R.id.menu_all).performClick();
        waitForRows(list, 1);
        // After the delete, the controller's inbox query for ann finds one attachment.
        assertEquals(1, AttachController.getInstance(MyApplication.getInstance())
                .queryInboxAttachments(MyApplication.getInstance().getCurrentUser().getEmail()).size());
    }

    /** The list's rows, without its header and footer. */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        MailWorld.waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header and footer views are subtracted, so `rows` counts only data rows.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    /** Two photos picked from the album through the compose screen's attachment menu, then sent. */
    private void sendPhotos(String to) throws Exception {
        // `PICTURES` is static, so it is cleared before the two photos are added.
        Media.MediaStoreProvider.PICTURES.clear();
        Media.MediaStoreProvider.PICTURES.add(Media.picture("DCIM/Camera/beach.png", null).getPath());
        Media.MediaStoreProvider.PICTURES.add(Media.picture("DCIM/Camera/dunes.png", null).getPath());
        // Registers the provider under the MediaStore authority, so the photo picker's queries
        // reach these two pictures.
        Robolectric.setupContentProvider(Media.MediaStoreProvider.class, MediaStore.AUTHORITY);
        WriteEmailActivity write = Compose.open(main);
        Compose.to(write, to);
        write.findViewById(R.id.imv_attachment).performClick();
        Compose.tapMenu(write.getString(R.string.mail_chat_pop_picSelPhoto));

        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        final PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.photo_gridview);
        MailWorld.waitFor("the album", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two cells are needed because the photos are clicked at positions 1 and
                // 2; cell 0 is left untouched.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 2;
            }
        });
        // Two photos come straight back (one alone would go to the doodle screen first).
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.wrap_layout).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.wrap_layout).performClick();
        // Commit sets the picker's result with the chosen photos.
        picker.findViewById(R.id.commit).performClick();
        // The result is handed back to compose by hand, as the picker was built on its own.
        shadowOf(write).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, ((RecyclerView) write.findViewById(R.id.selRecyleView)).getAdapter().getItemCount());
        Compose.send(write);
    }
}
