package com.fendanix.hiibook.activitys;

import android.os.Bundle;

/**
 * The launcher: goes on as BaseActivity.navigateAfterExit decides, to the main screen for a
 * logged-in current user, else to the mailbox-type login screen.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigateAfterExit(null, false);
        finish();
    }
}
