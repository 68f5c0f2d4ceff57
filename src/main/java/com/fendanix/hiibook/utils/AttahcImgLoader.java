package com.fendanix.hiibook.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;

/**
 * Shows images and attachment previews through the universal image loader.
 * <p>
 * A plain path is shown as a local file, anything with a scheme (http://, file://, drawable://)
 * as it is. An attachment is shown from its file on the device when there is one (the loader
 * makes a frame picture for a video file), else from the server. The thumbnail flag asks for the
 * server's small copy of a meeting annex when the file is not on the device; mail attachments
 * have no small copy and always load the full file. A server path without a scheme is relative to
 * the message server, which names the stored file "hiibook" plus its extension.
 */
public class AttahcImgLoader {

    private AttahcImgLoader() {
    }

    // =============================== 路径或地址 ===============================

    public static void displayImage(String path, ImageView imageView, DisplayImageOptions options,
                                    ImageLoadingListener listener) {
        show(toUri(path), imageView, options, listener, null);
    }

    public static void displayImage(String path, ImageView imageView, DisplayImageOptions options,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        show(toUri(path), imageView, options, listener, progressListener);
    }

    // =============================== 邮件附件 ===============================

    public static void displayAttachment(boolean thumbnail, ImageView imageView, MailAttachment attachment,
                                         DisplayImageOptions options, ImageLoadingListener listener) {
        show(attachmentUri(attachment), imageView, options, listener, null);
    }

    public static void displayAttachment(boolean thumbnail, ImageView imageView, MailAttachment attachment,
                                         DisplayImageOptions options, ImageLoadingListener listener,
                                         ImageLoadingProgressListener progressListener) {
        show(attachmentUri(attachment), imageView, options, listener, progressListener);
    }

    // =============================== 会议附件 ===============================

    public static void displayAttachment(boolean thumbnail, ImageView imageView, MeetingAnnexsLocal annex,
                                         DisplayImageOptions options, ImageLoadingListener listener) {
        show(annexUri(thumbnail, annex), imageView, options, listener, null);
    }

    public static void displayAttachment(boolean thumbnail, ImageView imageView, MeetingAnnexsLocal annex,
                                         DisplayImageOptions options, ImageLoadingListener listener,
                                         ImageLoadingProgressListener progressListener) {
        show(annexUri(thumbnail, annex), imageView, options, listener, progressListener);
    }

    // =============================== 地址 ===============================

    /**
     * Local file first (its own path, then the hashed cache path), then the server path.
     */
    private static String attachmentUri(MailAttachment attachment) {
        String localPath = FileUtils.getAttachmentPath(attachment);
        if (!TextUtils.isEmpty(localPath)) {
            return toUri(localPath);
        }
        return serverUri(attachment.getServerPaht());
    }

    /**
     * Local file first (the recorded path, then the hashed cache path); otherwise the server's
     * small copy when asked for and known, else the annex itself.
     */
    private static String annexUri(boolean thumbnail, MeetingAnnexsLocal annex) {
        String localPath = annex.checkLocalFileExistPath();
        if (!TextUtils.isEmpty(localPath)) {
            return toUri(localPath);
        }
        if (thumbnail && !TextUtils.isEmpty(annex.getThumbnail())) {
            return serverUri(annex.getThumbnail());
        }
        return serverUri(annex.getAnnexPath());
    }

    private static String serverUri(String serverPath) {
        if (TextUtils.isEmpty(serverPath)) {
            return null;
        }
        if (serverPath.contains("://")) {
            return serverPath;
        }
        return Constant.SERVER_URL + FileUtils.getPathByType(serverPath, 2);
    }

    /**
     * "/sdcard/a.jpg" becomes "file:///sdcard/a.jpg"; a string with a scheme stays as it is.
     */
    private static String toUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    private static void show(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener, progressListener);
    }
}
