/*
 * Uploads two local log files to a log server at most once per interval and schedules itself again
 * through an alarm. Each start runs checkAndUpload on an AsyncTask, where shouldUpload compares
 * now with the last recorded upload time. If an upload is due, uploadSearchLog and uploadDataLog
 * each post one file as multipart form data and delete it on success. uploadState counts finished
 * steps from 0 and is shared by the task and both OkHttp callbacks. recordUploadTime stores the
 * time only when that count reads exactly 2. onStartCommand also sets an RTC_WAKEUP alarm aimed at
 * AlarmUploadReciver one interval ahead.
 */
package com.fendanix.hiibook.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.broadcasts.AlarmUploadReciver;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.DeviceUuidUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.Tongji;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadDataService extends Service {
    /**
     * Base address for both uploads, each of which posts to /upload/uploadLogFile.
     */
    public static final String serverUrl = ServerAddress.of("http://203.0.113.1:8443");
    private String logTag = "UploadDataService";
    /**
     * Time stamp for this run, put before the device id and file name in each uploaded part's
     * name.
     */
    private String uploadDate = "";
    private AlarmManager alarmManager;
    /**
     * 28,800,000 ms, used both as the alarm delay and as the minimum gap between uploads.
     */
    private long uploadIntervalMillis = 8 * 60 * 60 * 1000;//默认延迟间隔：8小时
    private String deviceUuid = "";
    /**
     * -1 means no upload this run, 0 to 2 count the finished steps, and 3 or more means at least
     * one upload failed.
     */
    private int uploadState = -1;


    public UploadDataService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        deviceUuid = DeviceUuidUtils.getDeviceId(MyApplication.getInstance());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpload();
        Intent i = new Intent(UploadDataService.this, AlarmUploadReciver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // setting the alarm again replaces the earlier one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(UploadDataService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + uploadIntervalMillis, pi);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始上传文件，根据条件判断是否需要上传
     */
    private void startUpload() {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return checkAndUpload(params);
            }

            @Override
            protected void onPostExecute(String s) {
                afterUpload(s);
            }

            protected String checkAndUpload(String... params) {
                // Taken before the check, so both files in one run share the same prefix.
                uploadDate = DateUtils.formatDateTime(new Date(System.currentTimeMillis()));
                if (shouldUpload()) {//符合上传条件，需要上传
                    Log.info(logTag, "start upload");
//                    开始上传更改状态，既然是状态标记，最后恢复到初始值比较合理
                    uploadState = 0;
                    uploadSearchLog();
                    uploadDataLog();
                } else {
                    Log.info(logTag, "not need start upload");
                    uploadState = -1;
                }

                return null;
            }

            // Runs on the main thread once both uploads have been started, not finished. It stores
            // the time only if the count is already 2, for example when both files were missing (0
            // to 1 to 2 with no request) or both callbacks have already run.
            protected void afterUpload(String s) {
                super.onPostExecute(s);
                recordUploadTime();
            }

        }.execute();
    }

    /**
     * 上传搜索记录文件
     */
    private void uploadSearchLog() {
        String searchPath = MyApplication.getInstance().getFilesDir().getPath() + File.separator + "hiibook_search";
        final File searchFile = new File(searchPath);
        if (!searchFile.exists()) {//文件不存在，直接跳过
            // A missing file counts as a finished step, so the count can still reach 2.
            uploadState++;
        } else {
            MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/octet-stream");
            RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, searchFile);
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("logFile", uploadDate + deviceUuid + searchFile.getName(), requestBody)
                    .build();

            Request request = new Request.Builder()
                    .url(serverUrl + "/upload/uploadLogFile")
                    .post(body).build();

            OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure lifts the count to at least 3, so it can no longer equal 2.
                    // Example: search fails (3) and data succeeds (4), so no time is stored and
                    // the next start uploads again.
                    if (uploadState < 3) {
                        uploadState = 3;
                    } else {
                        uploadState++;
                    }
                    recordUploadTime();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.info(logTag, "start upload search success");
                    // The file is removed once any response arrives, and the count then moves up
                    // by one.
                    searchFile.delete();
                    uploadState++;
                    // Whichever callback brings the count to 2 stores the time. For example,
                    // search succeeds (1), then data succeeds (2).
                    recordUploadTime();
                }
            });

        }


    }

    /**
     * 上传点击数据
     */
    private void uploadDataLog() {
        // Called before the existence check below, which looks for hiibook_data.
        Tongji.exportTongjiData();
        String searchPath = MyApplication.getInstance().getFilesDir().getPath() + File.separator + "hiibook_data";
        final File dataFile = new File(searchPath);
        // Counted the same way as the search log.
        if (!dataFile.exists()) {//文件不存在，直接跳过
            uploadState++;
        } else {
            MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/octet-stream");
            RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, dataFile);
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("logFile", uploadDate + deviceUuid + dataFile.getName(), requestBody)
                    .build();

            Request request = new Request.Builder()
                    .url(serverUrl + "/upload/uploadLogFile")
                    .post(body).build();

            OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (uploadState < 3) {
                        uploadState = 3;
                    } else {
                        uploadState++;
                    }
                    recordUploadTime();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.info(logTag, "start upload data success");
                    dataFile.delete();
                    uploadState++;
                    recordUploadTime();
                }
            });

        }


    }

    /**
     * 根据条件判断是否需要进行文件上传
     *
     * @return true=需要上传，否则不上传
     */
    private boolean shouldUpload() {
        long currentTime = System.currentTimeMillis();
        // A missing key returns currentTime itself, so the difference is 0 on the first run and
        // the upload starts at once.
        long lastUploadTime = SpCache.get("hiibook_sp_savetongji_last_uploadtime_tag", currentTime);
        if (currentTime - lastUploadTime == 0)//初始状态，直接上传即可。
            return true;
        else {
            // Example: a last upload 9 hours ago gives 32,400,000 ms, which exceeds 28,800,000, so
            // the upload runs. One 7 hours ago does not.
            if (currentTime - lastUploadTime > uploadIntervalMillis) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 记录最后一次上传的时间，上传状态中途中断，不记录时间。
     */
    private void recordUploadTime() {
        // Only state 2 stores the time. States 0 and 1 mean a step is still pending, 3 means a
        // failure, and -1 or values above 3 are skipped.
        if (uploadState <= 3 && uploadState != -1) {//文件上传状态包括0,1,2,3
            switch (uploadState) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    SpCache.put("hiibook_sp_savetongji_last_uploadtime_tag", System.currentTimeMillis());
                    break;
                case 3:
                    break;
            }
        }
    }
}
