/*
 * checkUpdate posts the installed version code. Its callback either shows a toast, for
 * user-started checks only, or hands the reply's info to showUpdateDialog. The dialog's update
 * button calls download, which streams the response body to an APK file and posts the installer
 * launch to OkHttpUtils' handler. downloadCall is the shared state: download sets it, and the
 * dialog's dismiss handler cancels it.
 */
package com.fendanix.hiibook.utils;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.JsonCallback;
import com.fendanix.hiibook.model.Update;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.listener.DownloadListener;
import com.fendanix.hiibook.views.MyDialogUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the API server for the newest version (/appForceUpdate). When it is newer than the
 * installed one, shows MyDialogUpdate (forced when the server says so); "update" downloads the
 * APK into the app folder and opens the installer.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    private final Activity activity;
    /**
     * A check the user asked for also says when there is nothing newer or the check failed.
     */
    private final boolean userRequested;
    /**
     * Set when a download starts and null until then, so dismissing the dialog before any download
     * cancels nothing.
     */
    private Call downloadCall;

    public UpgradeManager(Activity activity, boolean userRequested) {
        this.activity = activity;
        this.userRequested = userRequested;
    }

    public void checkUpdate() {
        // Captured once and compared against the server's versionCode in the callback.
        final int installedVersion = InstallUtil.getVersionCode(activity);
        OkHttpUtils.post(Constant.BASE_URL + Constant.PATH_APP_FORCE_UPDATE).tag(TAG)
                .params("versionCode", String.valueOf(installedVersion))
                .params("phoneType", Constant.PLATFORM_ANDROID)
                .execute(new JsonCallback<Update>(Update.class, activity) {
                    @Override
                    public void onResponse(boolean isFromCache, Update update, Request request,
                                          @Nullable Response response) {
                        // A reply that arrives after the Activity has started finishing is
                        // dropped, with no toast or dialog.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // An error code, a missing body, or a version not above the installed one
                        // all count as up to date. For example, installed 12 and server 12 shows
                        // no dialog.
                        if (update == null || update.code != 0 || update.body == null
                                || update.body.versionCode <= installedVersion) {
                            if (userRequested) {
                                Toast.makeText(activity, activity.getString(R.string.app_update_latest), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        showUpdateDialog(update.body);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response,
                                        @Nullable Exception e) {
                        // The superclass handling runs first. The failure toast is shown only for
                        // checks the user asked for.
                        super.onError(isFromCache, call, response, e);
                        if (userRequested && !activity.isFinishing()) {
                            Toast.makeText(activity, activity.getString(R.string.app_update_check_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showUpdateDialog(final Update.UpdateInfo info) {
        final MyDialogUpdate dialog = new MyDialogUpdate(activity, R.style.framedialog);
        dialog.setMainTitle(info.versionName == null ? "" : info.versionName);
        dialog.setDescription(info.updateLog == null ? "" : info.updateLog);
        // Only the value 1 makes the update forced; any other value leaves it optional.
        dialog.setForceUpdate(info.isForceUpdate == 1);
        dialog.setListener(new MyDialogUpdate.OnDialogCickListener() {
            @Override
            public void onUpdate(View view) {
                download(info, dialog);
            }

            @Override
            public void onDismiss() {
                // Cancels a running download when the dialog closes; cancelling a call that has
                // already finished has no effect.
                if (downloadCall != null) {
                    downloadCall.cancel();
                }
            }
        });
        dialog.show();
    }

    private void download(Update.UpdateInfo info, final MyDialogUpdate dialog) {
        // For versionCode 15, the file is update/hiibook_15.apk under the app folder, so each
        // version gets its own file.
        final File apk = new File(Constant.APP_DIR_WITH_SEPARATOR + "update" + File.separator
                + "hiibook_" + info.versionCode + ".apk");
        // These callbacks are not assumed to run on the UI thread, so each UI step is posted to
        // OkHttpUtils' handler.
        downloadCall = OkHttpUtils.getInstance().download(info.downloadUrl, new DownloadListener() {
            // No progress is reported to the dialog.
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.warn(TAG, "download failed", e);
                OkHttpUtils.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the toast and the dialog reset when the Activity is finishing.
                        if (!activity.isFinishing()) {
                            Toast.makeText(activity, activity.getString(R.string.app_update_download_failed), Toast.LENGTH_SHORT).show();
                            dialog.cancelUpdate();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed before reporting, and the status code becomes the failure
                    // message, for example "HTTP 404".
                    response.body().close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Creates the update folder on the first download.
                apk.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(apk);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // A read or write error is reported like a failed request. The finally block
                    // still closes both streams before the method returns.
                    onFailure(call, e);
                    return;
                } finally {
                    out.close();
                    in.close();
                }
                // Reached only after the whole body has been written.
                OkHttpUtils.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(InstallUtil.buildInstallIntent(apk.getAbsolutePath()));
                        // A forced update leaves the dialog showing after the installer opens; an
                        // optional one closes it.
                        if (!dialog.isForceUpdate()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }
}
