/*
 * Drives the category file picker in two setups: opened from a meeting chat's file button with no
 * count limit, where the checked document is uploaded as a meeting reply, and opened directly with
 * a maximum count of 1, where sending an empty file is refused with a dialog. Both tests first
 * write files under external storage. They then go through the documents helper, which taps the
 * document category, builds the list screen and checks its first row, and finally press send.
 */
package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.filemanager.FileListByCategoryActivity;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.mail.Compose;
import com.fendanix.hiibook.meet.MeetScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The file picker by category from the meeting chat (no limit); as the post screen opens it (a limit). */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest extends MeetScreens {

    /**
     * Writes the text as UTF-8 under external storage, creating the parent folders first so the
     * write does not fail on a fresh card; an empty string gives a zero-length file.
     */
    private static File file(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Opens the documents of the picker and checks the first one. */
    private static FileListByCategoryActivity documents(Intent start) throws Exception {
        // The manager is built with the caller's intent so that extras such as the maximum count
        // reach it. Tapping the category only records a started activity, which the next step
        // builds by hand as the list screen.
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();
        manager.findViewById(R.id.view_category_document).performClick();
        FileListByCategoryActivity list = Robolectric.buildActivity(FileListByCategoryActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        final ListView files = (ListView) list.findViewById(R.id.lv_file_list);
        // The list fills in the background, so the first row is only requested once the adapter
        // reports an entry; asking earlier would fail at index 0.
        Media.waitFor(() -> files.getAdapter().getCount() > 0);
        // A fresh row view is built with a null convert view, and clicking its checkbox selects
        // that first file.
        files.getAdapter().getView(0, null, files).findViewById(R.id.ckb_select).performClick();
        return list;
    }

    /** The meeting chat's file button, files on the phone: the checked document is sent to the meeting. */
    @Test
    public void checkedDocumentIsSentToTheMeeting() throws Exception {
        // Two files go under Documents and one under Music; only the two documents are expected in
        // the category, which the count of 2 below checks.
        file("Documents/a-notes.txt", "meeting notes");
        file("Documents/b-report.pdf", "%PDF-1.4");
        file("Music/song.mp3", "ID3");
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int id = meetingFromBob("Files");
        MeetChatActiviy chat = openChat(id);
        chat.findViewById(R.id.bottome_edit_group).findViewById(R.id.file).performClick();
        Compose.tapMenu(chat.getString(R.string.mail_chat_pop_attachPhone));
        FileListByCategoryActivity list = documents(shadowOf(chat).getNextStartedActivityForResult().intent);
        // The music file is left out of the document list.
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_file_list)).getAdapter().getCount());
        list.findViewById(R.id.sel_file_send).performClick();
        assertTrue(list.isFinishing());
        // The wait ends at three replies, with the new file at index 2; the asserted name is the
        // first listed row, the one the documents helper checked.
        await("the file on the server", () -> api.meets().replies(api.meets().find(id)).size() == 3);
        assertEquals("a-notes.txt", api.meets().replies(api.meets().find(id)).get(2).fileName);
    }

    @Test
    public void withALimitAnEmptyFileIsRefused() throws Exception {
        file("Documents/empty.txt", "");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        // A maximum count of 1 opens the picker in its limited mode, the mode that refuses the
        // empty file.
        start.putExtra(FileManagerActivity.EXTRA_MAX_NUM_KEY, 1);
        FileListByCategoryActivity list = documents(start);
        list.findViewById(R.id.sel_file_send).performClick();
        // Still open, so the send was refused rather than returning a result.
        assertFalse(list.isFinishing());
        // The dialog's message is read through its private field named messageView, so that field
        // name has to match the dialog class.
        TextView message = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "messageView");
        assertEquals(list.getString(R.string.file_sel_max0_tips), message.getText().toString());
    }
}
