// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the share entry point. As no platform
// app is ever opened, no activity result belongs to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** No share ever starts a platform app here, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
