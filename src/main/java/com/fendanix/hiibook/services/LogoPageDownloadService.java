/*
 * Keeps the launch image file in step with the version the server reports. Each start runs a
 * thread that posts to /startPageImg and reads vernum and img from androidStartImg. Depending on
 * the reply it deletes the image (version 0), starts a download through FileUpdownController, or
 * stops. While a download runs the service stays alive. This class is registered as a
 * FileDownloader status listener from onCreate to onDestroy, and its callbacks finish the job: on
 * completion it gives the file the fixed name, caches the version and stops, and on failure it
 * only stops.
 */
package com.fendanix.hiibook.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnDeleteDownloadFileListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.SpCache;

import java.io.File;
import java.util.HashMap;

/**
 * 下载首页Logo
 */
public class LogoPageDownloadService extends Service implements OnRetryableFileDownloadStatusListener {
    /**
     * 启动图版本号的缓存键
     */
    public static final String versionTagKey = "hiibook_logopage_update_version_tag";
    /**
     * 固定Logo页面文件名
     */
    public static final String logoFileName = "start20160926.jpg";
    /**
     * Set by the worker thread from the reply and read in onFileDownloadStatusCompleted. The
     * cached version is written from it when the server reports 0 or when a download completes.
     */
    private int logoVersion = 0;//默认的版本号

    public LogoPageDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.registerDownloadStatusListener(LogoPageDownloadService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start spawns its own thread, and the method returns at once with the default result
        // from Service.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 0 when no version has been cached yet.
                int cachedVersion = SpCache.get(versionTagKey, 0);
                HashMap<String, String> params = new HashMap<>();
                ResultHead<JsonElement> result = OKhttpController.getInstance().postFormWithTokenSync
                        (LogoPageDownloadService.class
                                .getSimpleName(), Constant.BASE_URL, "/startPageImg", params);
                if (result != null && result.getCode() == 0) {
                    // Expects the body to hold androidStartImg with vernum and img fields.
                    JsonObject jsonObject = result.getBody().getAsJsonObject().get("androidStartImg")
                            .getAsJsonObject();
                    logoVersion = jsonObject.get("vernum").getAsInt();
                    String url = jsonObject.get("img").getAsString();
                    String logoFilePath = Constant.IMAGE_PATH + logoFileName;
                    File logoFile = new File(logoFilePath);
                    // Version 0 removes the image and caches 0, so any later non-zero version
                    // differs from the cache and starts a download.
                    if (logoVersion == 0) {//0代表没有logo图
                        if (logoFile.exists()) {
                            logoFile.delete();
                        }
                        SpCache.put(versionTagKey, logoVersion);
                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            // Example: with cached 3 and server 4, the image is downloaded even if
                            // the file exists. With cached 4, server 4 and the file present, the
                            // thread goes on to stopSelf.
                            if (!logoFile.exists() || logoVersion != cachedVersion) {//文件不存在或版本号不同
                                if (logoFile.exists()) {
                                    logoFile.delete();
                                }
                                FileUpdownController.getInstance(MyApplication.getInstance()).downloadFile(url,
                                        logoFilePath);
                                // The cached version is not updated here. If the download fails it
                                // keeps the old value, so the next start tries again.
                                return;//使用下载回调接口，这里直接退出
                            }

                        }
                    }

                }
                // Reached on a failed or non-zero reply, an empty url, or a file that is already
                // current.
                stopSelf();
            }
        }.start();


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileDownloader.unregisterDownloadStatusListener(LogoPageDownloadService.this);
    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {

    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

    }


    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {

    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

    }

    /**
     * 下载完成，
     *
     * @param downloadFileInfo
     */
    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        if (downloadFileInfo != null) {
            String downloadPath = downloadFileInfo.getFilePath();
            File downloadFile = new File(downloadPath);
            // When the saved file's name differs from logoFileName, the file is renamed within the
            // same directory so it carries the fixed name the worker thread checks.
            if (!downloadFile.getName().equals(logoFileName)) {
                File renameFile = new File(downloadFileInfo.getFileDir() + File.separator + logoFileName);
                downloadFile.renameTo(renameFile);
                // The delete outcome is not examined, because all three listener methods are
                // empty.
                FileDownloader.delete(downloadFileInfo.getUrl(), false, new OnDeleteDownloadFileListener() {
                    @Override
                    public void onDeletePrepared(DownloadFileInfo downloadFileInfo) {

                    }

                    @Override
                    public void onDeleteSuccess(DownloadFileInfo downloadFileInfo) {

                    }

                    @Override
                    public void onDeleteFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {

                    }
                });
            }
            // Caching the version only now keeps the cache in step with a file whose download
            // finished.
            SpCache.put(versionTagKey, logoVersion);
            stopSelf();
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason
            failReason) {

        // The failure type is sorted into non-retryable and timeout cases. Every type ends in the
        // same stopSelf below, with the cached version unchanged.
        String failType = failReason.getType();
        String failUrl = failReason.getUrl();
        if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)
                || FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)
                || FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
            // 无法重试的失败类型
        } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {// 网络超时
        }
        Throwable failCause = failReason.getCause();
        String failMsg = failReason.getMessage();
        stopSelf();

    }
}
