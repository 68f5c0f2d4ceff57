package com.fendanix.hiibook.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.services.FileDownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import standin.server.ApiServer;
import standin.server.files.FileArea;

/** The download manager (FileDownloaderService) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    // DownloadFileInfo.STATUS_COMPLETED and STATUS_ERROR.
    private static final int COMPLETED = 5;
    private static final int FAILED = 7;

    private final ApiServer server = new ApiServer();

    @Before
    public void start() throws Exception {
        server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** As FileUpdownController.startDownloadService asks for it; the service then runs the download. */
    private String request(String serverPath, File target) throws Exception {
        String url = server.baseUrl() + FileArea.DOWNLOAD_PATH + "?path=" + serverPath;
        FileUpdownController.getInstance(RuntimeEnvironment.getApplication())
                .startDownloadService(url, target.getPath(), null, null);
        Intent intent;
        do {    // the application's own start also starts services; take the download's
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(FileDownloaderService.class.getName()));
        Robolectric.buildService(FileDownloaderService.class, intent).create().startCommand(0, 1);
        Media.waitFor(() -> !server.handledPaths().isEmpty());
        return url;
    }

    private String download(String serverPath, File target) throws Exception {
        final String url = request(serverPath, target);
        final DownloadFileInfo[] info = new DownloadFileInfo[1];
        Media.waitFor(() -> (info[0] = FileDownloader.getDownloadFile(url)) != null
                && (info[0].getStatus() == COMPLETED
                || info[0].getStatus() == FAILED));
        return url;
    }

    @Test
    public void storedFileIsDownloadedToTheTarget() throws Exception {
        byte[] bytes = "attachment bytes".getBytes("UTF-8");
        server.files().put("/files/ab12/hiibook.txt", bytes);
        File target = new File(Environment.getExternalStorageDirectory(), "hiibook/file/report.txt");
        String url = download("/files/ab12/hiibook.txt", target);
        assertEquals(COMPLETED, FileDownloader.getDownloadFile(url).getStatus());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileIsNotDownloadedAndServerErrorStopsTheDownload() throws Exception {
        // Detection fails on the 404: no download is made.
        File target = new File(Environment.getExternalStorageDirectory(), "hiibook/file/none.txt");
        String url = request("/files/none/hiibook.txt", target);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(FileDownloader.getDownloadFile(url));
        assertFalse(target.exists());

        // A download started on a missing file ends in an error, without retries.
        String lostUrl = server.baseUrl() + FileArea.DOWNLOAD_PATH + "?path=/files/lost/hiibook.txt";
        FileDownloader.createAndStart(lostUrl, target.getParent(), "lost.txt");
        Media.waitFor(() -> FileDownloader.getDownloadFile(lostUrl).getStatus() == FAILED);
        assertFalse(new File(target.getParent(), "lost.txt").exists());
    }
}
