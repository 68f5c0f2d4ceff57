package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.filemanager.FileListByCategoryActivity;
import com.fendanix.hiibook.filemanager.FileManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** The file picker by category, as the meeting chat (no limit) and the post screen (a limit) open it. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    public static class Chosen {
        final List<String> paths = new ArrayList<String>();

        @Subscribe
        public void onEvent(FileChooseEvent event) {
            paths.addAll(event.getFilePathList());
        }
    }

    private static File file(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Opens the documents of the picker and checks the first one. */
    private static FileListByCategoryActivity documents(Intent start) throws Exception {
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();
        manager.findViewById(R.id.view_category_document).performClick();
        FileListByCategoryActivity list = Robolectric.buildActivity(FileListByCategoryActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        final ListView files = (ListView) list.findViewById(R.id.lv_file_list);
        Media.waitFor(() -> files.getAdapter().getCount() > 0);
        files.getAdapter().getView(0, null, files).findViewById(R.id.ckb_select).performClick();
        return list;
    }

    @Test
    public void checkedDocumentsAreSent() throws Exception {
        File notes = file("Documents/a-notes.txt", "meeting notes");
        file("Documents/b-report.pdf", "%PDF-1.4");
        file("Music/song.mp3", "ID3");
        Chosen chosen = new Chosen();
        EventBus.getDefault().register(chosen);
        FileListByCategoryActivity list = documents(new Intent(RuntimeEnvironment.getApplication(),
                FileManagerActivity.class));
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_file_list)).getAdapter().getCount());
        list.findViewById(R.id.sel_file_send).performClick();
        EventBus.getDefault().unregister(chosen);
        assertEquals(notes.getPath(), chosen.paths.get(0));
        assertEquals(1, chosen.paths.size());
        assertTrue(list.isFinishing());
    }

    @Test
    public void withALimitAnEmptyFileIsRefused() throws Exception {
        file("Documents/empty.txt", "");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        start.putExtra(FileManagerActivity.EXTRA_MAX_NUM_KEY, 1);
        FileListByCategoryActivity list = documents(start);
        list.findViewById(R.id.sel_file_send).performClick();
        assertFalse(list.isFinishing());
        TextView message = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "messageView");
        assertEquals(list.getString(R.string.file_sel_max0_tips), message.getText().toString());
    }
}
