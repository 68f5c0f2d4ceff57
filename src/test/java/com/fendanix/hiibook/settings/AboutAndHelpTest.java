/*
 * Covers the About screen's version check and update download, the help centre, the offline banner
 * and the login help pages. Each test gets a fresh API server, and the releases published on it
 * decide whether the check offers an update, reports the app as current, or reports a failure once
 * the server is stopped. One test wraps the update-check route so that the download URL points at
 * a raw socket server that sends only half of the declared body. Screens are reached through
 * AppStart: each tap's started intent is taken from the queue and built into a live activity.
 */
package com.fendanix.hiibook.settings;

import static com.fendanix.hiibook.settings.AppStart.clickRow;
import static com.fendanix.hiibook.settings.AppStart.next;
import static com.fendanix.hiibook.settings.AppStart.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AboutHiibookActivity;
import com.fendanix.hiibook.activitys.HelpCenterActivity;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.LogMailActivity;
import com.fendanix.hiibook.activitys.LoginHelpActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.NetHelpActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.activitys.WebViewActivity;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Route;

/** About (version check and update), the help centre and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpTest {

    /**
     * Served as the update package; the install test compares the saved file with it byte for
     * byte, and the broken download sends only its first half.
     */
    private static final byte[] APK = "PK\3\4 hiibook 2.0".getBytes();

    /**
     * Started in startApi and stopped in stopApi for every test;
     * versionCheckSaysWhenNothingIsNewerOrTheServerIsDown also stops it partway through so that
     * the check fails.
     */
    private ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = AppStart.startApi();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Settings, then the About row, then the About activity built from the intent that tap
     * started.
     */
    private static AboutHiibookActivity about() throws Exception {
        SettingActivity settings = AppStart.settings();
        clickRow(settings, settings.getString(R.string.setting_about_hiibook));
        return open(settings, AboutHiibookActivity.class);
    }

    /**
     * The answer arrives on another thread, so the check is repeated with the main looper idled
     * between tries; an immediate assertion could see an older toast or none.
     */
    private static void waitForToast(final String text) throws Exception {
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The version check row tapped, the update dialog that it opens. */
    private static Dialog updateDialog(AboutHiibookActivity about) throws Exception {
        // The dialog appears only after the server answers, so the code polls for it instead of
        // reading the latest dialog right after the tap.
        clickRow(about, about.getString(R.string.setting_version_check));
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckOffersTheNewReleaseAndInstallsIt() throws Exception {
        api.releases().publish(2, "2.0", "新的版本", 2, APK);
        final AboutHiibookActivity about = about();
        Dialog dialog = updateDialog(about);
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.txt_main_title)).getText().toString());
        assertEquals("新的版本", ((TextView) dialog.findViewById(R.id.txt_main_descripiton)).getText().toString());
        // Version 1 is below the lowest allowed, so the update is forced: no "later".
        assertEquals(View.GONE, dialog.findViewById(R.id.other_view).getVisibility());
        dialog.findViewById(R.id.btn_update_now).performClick();
        // A one-element array lets the anonymous Callable pass the intent it found back out, since
        // captured locals must be final.
        final Intent[] install = new Intent[1];
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll takes the next started intent off the queue, so any other started
                // activities are consumed and passed over until an ACTION_VIEW appears.
                install[0] = shadowOf(about).getNextStartedActivity();
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        // The install intent must carry the package-archive MIME type and a content URI from the
        // app's file provider, and the downloaded bytes must be saved as update/hiibook_2.apk
        // under the app directory.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.fendanix.hiibook.android7.fileprovider", install[0].getData().getAuthority());
        assertArrayEquals(APK, Files.readAllBytes(
                new File(Constant.APP_DIR_WITH_SEPARATOR + "update/hiibook_2.apk").toPath()));
    }

    @Test
    public void updateDownloadBrokenOffIsReportedAndTheDialogCloses() throws Exception {
        api.releases().publish(2, "2.0", "新的版本", 2, APK);
        // The connection drops halfway through the APK: the length it gave says more than arrives.
        final ServerSocket download = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            @Override
            public void run() {
                try (Socket socket = download.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Skips the request headers up to the blank line, then declares the full
                    // package length but writes only half; leaving the try closes the socket, so
                    // the body ends short.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + APK.length + "\r\n\r\n").getBytes());
                    out.write(APK, 0, APK.length / 2);
                } catch (IOException e) {
                }
            }
        }.start();
        // Keeps the registered handler so the wrapper returns the same release answer with only
        // downloadUrl replaced by the socket server's address.
        final Route check = api.routeAt("/appForceUpdate");
        api.route("/appForceUpdate", new Route() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(ApiRequest request) throws ApiException {
                Map<String, Object> release = (Map<String, Object>) check.handle(request);
                release.put("downloadUrl", "http://127.0.0.1:" + download.getLocalPort() + "/hiibook_2.apk");
                return release;
            }
        });
        AboutHiibookActivity about = about();
        Dialog dialog = updateDialog(about);
        dialog.findViewById(R.id.btn_update_now).performClick();
        // The short body must produce the download-failed toast, and the update dialog must no
        // longer be showing.
        waitForToast(about.getString(R.string.app_update_download_failed));
        assertFalse(dialog.isShowing());
        // The accept thread has already served its single connection by the time the toast
        // appears, so the listening socket can be closed here.
        download.close();
    }

    @Test
    public void versionCheckSaysWhenNothingIsNewerOrTheServerIsDown() throws Exception {
        // With only release 1 published, the check toasts app_update_latest; after api.stop the
        // same tap gets the check-failed toast, and neither case opens a dialog.
        api.releases().publish(1, "1.0", "", 1, APK);
        AboutHiibookActivity about = about();
        clickRow(about, about.getString(R.string.setting_version_check));
        waitForToast(about.getString(R.string.app_update_latest));
        api.stop();
        clickRow(about, about.getString(R.string.setting_version_check));
        waitForToast(about.getString(R.string.app_update_check_failed));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpCentrePages() throws Exception {
        AboutHiibookActivity about = about();
        // Empties the started-activity queue so that the next assertion sees only what the version
        // row's tap starts.
        AppStart.drain(about);
        // The version row's text is "V" followed by the version name; tapping it must start
        // nothing.
        clickRow(about, "V" + MyApplication.getInstance().getVersionName());
        assertNull(shadowOf(about).getNextStartedActivity());
        clickRow(about, about.getString(R.string.about_functionDescription));
        HelpCenterActivity help = open(about, HelpCenterActivity.class);
        // Both the function description row and the help centre row open HelpCenterActivity; the
        // final tap only has to find the address-and-port row, because clickRow fails the test
        // when no row matches.
        assertEquals(4, ((ListView) help.findViewById(R.id.setlist)).getAdapter().getCount());
        clickRow(about, about.getString(R.string.about_helpCenter));
        help = open(about, HelpCenterActivity.class);
        clickRow(help, help.getString(R.string.title_howto_get_address_port));
    }

    @Test
    public void offlineBannerOpensNetworkHelp() throws Exception {
        // What the push service records when the network drops.
        MyApplication.getInstance().setNetworkState(1);
        // With network state 1 the main screen shows the network banner, and tapping the banner
        // opens the Wi-Fi help page.
        MainSlidingTabActivity main = AppStart.mainScreen().get();
        View banner = main.findViewById(R.id.network);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        NetHelpActivity help = open(main, NetHelpActivity.class);
        assertEquals(help.getString(R.string.title_wifi),
                ((TextView) help.findViewById(R.id.bigTitle)).getText().toString());
    }

    @Test
    public void loginHelpOpensTheProviderPageOnTheHelpServer() throws Exception {
        // Without a saved user the launcher goes to the mailbox type list. The first provider row
        // leads to login, then help, then the QQ tip, which loads a page under the API server's
        // base URL.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        LoginMailBoxTypeActivity types = open(launcher, LoginMailBoxTypeActivity.class);
        RecyclerView list = (RecyclerView) types.findViewById(R.id.rv_list);
        list.getChildAt(0).performClick();
        LogMailActivity login = open(types, LogMailActivity.class);
        login.findViewById(R.id.helpLlayout).performClick();
        LoginHelpActivity help = open(login, LoginHelpActivity.class);
        help.findViewById(R.id.view_qq_tip).performClick();
        WebViewActivity page = open(help, WebViewActivity.class);
        assertEquals(page.getString(R.string.help_qq),
                ((TitleHeaderBar) page.findViewById(R.id.header_bar)).getTitleTextView().getText().toString());
        assertEquals(api.baseUrl() + "/help/qq.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
