package com.fendanix.hiibook.activitys;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.services.LogoPageDownloadService;

import java.io.File;

/**
 * The launcher: shows the start-page image that LogoPageDownloadService downloaded, when there is
 * one, for a moment; then goes on as BaseActivity.navigateAfterExit decides, to the main screen
 * for a logged-in current user, else to the mailbox-type login screen.
 */
public class LauncherActivity extends BaseActivity {

    /** How long the start-page image shows. */
    private static final long LOGO_SHOW_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File logo = new File(Constant.IMAGE_PATH + LogoPageDownloadService.logoFileName);
        if (!logo.exists()) {
            goOn();
            return;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(BitmapFactory.decodeFile(logo.getPath()));
        setContentView(image);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goOn();
            }
        }, LOGO_SHOW_MILLIS);
    }

    private void goOn() {
        navigateAfterExit(null, false);
        finish();
    }
}
