package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.model.DiscoveryFile;

import java.util.ArrayList;

/**
 * Told the outcome of a batch upload to the storage service: a result code (0 when every file
 * went up), a message or the last key, and the files uploaded so far.
 */
public interface BatchUploadQiniuListener {

    void onUploadResult(int resultCode, String message, ArrayList<DiscoveryFile> resultFiles);
}
