/*
 * Checks that the ad tab, once shown, loads the page URL the ad server returns, and that the
 * request to the ad server carries the IP address found by the lookup.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.fragments.MainWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad tab: the public IP is looked up, the ad host is asked with it, the page it names is loaded. */
@RunWith(RobolectricTestRunner.class)
public class WebTabTest extends DiscoverTestBase {

    /**
     * Index handed to `showTab` to pick the ad tab.
     */
    static final int WEB_TAB = 6;

    @Test
    public void adPageNamedByTheAdHostIsLoaded() throws Exception {
        final String page = api.baseUrl() + "/ads/spring.html";
        api.ads().addPage(page);
        // Grants the phone-state and Wi-Fi-state permissions before the tab starts, so the tab can
        // read them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        MainWebFragment tab = showTab(start(ME), WEB_TAB, MainWebFragment.class);
        final WebView web = (WebView) tab.getView().findViewById(R.id.webView);
        // Polls until the WebView's last loaded URL is the page the ad host named.
        await("the ad page", () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // The first recorded ad request carries the address the local lookup reports, the loopback
        // address.
        assertEquals("127.0.0.1", api.ads().requests().get(0).get("ip"));
    }
}
