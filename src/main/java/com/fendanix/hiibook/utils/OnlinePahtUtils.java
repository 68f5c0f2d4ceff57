package com.fendanix.hiibook.utils;

import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.config.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the address of the online preview (a web page) of a file stored on the file server,
 * from the file's server path.
 */
public class OnlinePahtUtils {

    private static final String PREVIEW_URL = ServerAddress.of("http://files.example/online/view");

    /**
     * The preview address, signed: path and sign, the MD5 of the path and the app's sign key.
     */
    public static String post(String path) {
        return postNoNeedMd5(path) + "&sign=" + FileUtils.getMd5Hash(path + Constant.SIGN_KEY);
    }

    /**
     * The preview address without a signature, for paths inside an archive the server has
     * unpacked.
     */
    public static String postNoNeedMd5(String path) {
        try {
            return PREVIEW_URL + "?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
