package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fendanix.hiibook.config.Constant;

import java.io.File;
import java.util.UUID;

/**
 * Takes one photo with the device's camera app and hands its file back with result code 116 and
 * the path under "key_capture_img_path". The caller may name the file in that same extra;
 * otherwise it goes to Constant.PHOTO_DIR under a random name. Cancelling, or a device without a
 * camera app, finishes with RESULT_CANCELED. The screen has no views of its own.
 */
public class TakePhotoActivity extends Activity {

    public static final String EXTRA_CAPTURE_IMG_PATH = "key_capture_img_path";
    public static final String EXTRA_VOICE_PATH = "selVoice";
    public static final int RESULT_CODE = 116;

    private static final int REQUEST_CAPTURE = 1;

    private String capturePath;

    public static Intent createIntent(Context context) {
        return new Intent(context, TakePhotoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera app was in front: the photo goes to the path chosen then.
            capturePath = savedInstanceState.getString(EXTRA_CAPTURE_IMG_PATH);
            return;
        }
        capturePath = getIntent().getStringExtra(EXTRA_CAPTURE_IMG_PATH);
        if (capturePath == null) {
            capturePath = Constant.PHOTO_DIR + UUID.randomUUID() + ".jpg";
        }
        File photoFile = new File(capturePath);
        File dir = photoFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        if (intent.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_CAPTURE_IMG_PATH, capturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && new File(capturePath).exists()) {
                setActivityResult(capturePath, null);
            } else {
                finish();
            }
        }
    }

    /**
     * Returns the picture (and, from the doodle screen, a recorded voice clip) to the caller and
     * closes this screen.
     */
    public void setActivityResult(String imagePath, String voicePath) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CAPTURE_IMG_PATH, imagePath);
        if (voicePath != null) {
            intent.putExtra(EXTRA_VOICE_PATH, voicePath);
        }
        setResult(RESULT_CODE, intent);
        finish();
    }
}
