/*
 * Drives the shop tab end to end: the test seeds the local server with one product and its image,
 * opens the tab, taps the product and follows it into the shop page activity. `ScriptedWebView`
 * replaces the WebView with a Rhino engine, so the page's own script and the app's injected bridge
 * run against one shared JS scope. The test then calls the page's buy function and checks the
 * toast, the server's report and the page element. It then taps share and checks the shared
 * content, and finally checks which links the WebView client keeps and which it hands to another
 * app.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ShopWebViewActivity;
import com.fendanix.hiibook.fragments.MainShopFragment;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The shop tab: recommended products, each opening the shop page, which pays and shares through the app's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTest.ScriptedWebView.class)
public class ShopTest extends DiscoverTestBase {

    /**
     * Index handed to `showTab` to pick the shop tab.
     */
    static final int SHOP_TAB = 5;

    /** A WebView whose page scripts and javascript: URLs run in Rhino, with its JS interfaces in scope. */
    @Implements(WebView.class)
    public static class ScriptedWebView extends ShadowWebView {
        /**
         * The single Rhino global scope shared by every `run` call, page scripts and bridge
         * objects alike; created lazily on first use.
         */
        Scriptable window;

        /**
         * Evaluates `script` in the shared scope and returns its result as a Java object;
         * `Context.enter`/`exit` bracket each call so the Rhino context never outlives it.
         */
        Object run(String script) {
            Context cx = Context.enter();
            try {
                // First use builds the scope with minimal browser globals;
                // `document.getElementById` returns the same `state` object for any id, so
                // whatever the page writes to an element lands on `state`, which the test reads
                // back.
                if (window == null) {
                    window = cx.initStandardObjects();
                    cx.evaluateString(window, "var window = this, state = {}, location = {},"
                            + " document = {getElementById: function () { return state; }};", "page", 1, null);
                }
                // `jsToJava` turns a JS string into a Java `String`, so `run("state.innerHTML")`
                // can be compared with `assertEquals`.
                return Context.jsToJava(cx.evaluateString(window, script, "page", 1, null), Object.class);
            } finally {
                Context.exit();
            }
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The superclass call keeps Robolectric's record of the last loaded URL, which the
            // test asserts on.
            super.loadUrl(url);
            // A `javascript:` URL has its 11-character prefix cut and runs as script; any other
            // URL only sets `location.href`.
            run(url.startsWith("javascript:") ? url.substring(11) : "location.href = '" + url + "';");
        }

        @Implementation
        @Override
        protected void addJavascriptInterface(final Object object, String name) {
            // The superclass call still records the interface with Robolectric before the Rhino
            // object is built.
            super.addJavascriptInterface(object, name);
            // Evaluating a no-op script forces `window` to exist before the bridge is put into it.
            run("0");
            // As Android does: the object's @JavascriptInterface methods, called with string arguments.
            ScriptableObject bridge = new NativeObject();
            // `getMethods` covers only public methods, inherited ones included; only those
            // carrying `@JavascriptInterface` become callable from script.
            for (final Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    BaseFunction function = new BaseFunction() {
                        @Override
                        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                            // Every JS argument is converted to a Java string, so a JS number `7`
                            // reaches the method as "7"; the bridge methods are expected to take
                            // only `String` parameters.
                            Object[] strings = new Object[args.length];
                            for (int i = 0; i < args.length; i++) {
                                strings[i] = Context.toString(args[i]);
                            }
                            try {
                                return method.invoke(object, strings);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    };
                    // Without the function prototype the object would lack JS function methods
                    // such as `call` and `apply`.
                    function.setPrototype(ScriptableObject.getFunctionPrototype(window));
                    bridge.put(method.getName(), bridge, function);
                }
            }
            // The bridge appears as a global named as the app asked, e.g.
            // `window.<name>.<method>(...)`.
            window.put(name, window, bridge);
        }
    }

    @Test
    public void productPagePaysAndSharesThroughTheBridge() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8×8 PNG, so the app can decode the product image it downloads.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        api.files().put("/shop/7.png", png.toByteArray());
        // The image is served through the server's file download endpoint under the path stored
        // just above.
        String img = api.baseUrl() + "/file/download?path=/shop/7.png";
        String href = api.baseUrl() + "/shop/item.html?id=7";
        api.shop().addProduct("7", "Green tea", "Spring picking", img);
        // The module pairs the product image with the page link the app opens when the product row
        // is tapped.
        api.shop().addModule("DETONATION_PRODUCT_001", "item", new String[]{img, href});
        MainShopFragment shop = showTab(start(ME), SHOP_TAB, MainShopFragment.class);
        final ListView list = (ListView) shop.getView().findViewById(R.id.xListView);
        await("the product", () -> rows(list).getCount() == 1);
        // Drains activities started while the tab was built, so `next` below sees the one started
        // by the product tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        rows(list).getView(0, null, list).performClick();
        ShopWebViewActivity page = next(main, ShopWebViewActivity.class);
        final WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(href, shadowOf(web).getLastLoadedUrl());

        // The page arrives and runs its script; then the app loads its bridge into it.
        ScriptedWebView js = Shadow.extract(web);
        // Fetches the page HTML from the local server, as the WebView would.
        String html = new String(new URL(href).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Runs the text between the first `<script>` and `</script>` (8 being the opening tag's
        // length); a page without both tags makes `substring` throw.
        js.run(html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")));
        shadowOf(web).getWebViewClient().onPageFinished(web, href);

        // Its Alipay button goes through the bridge to the app; the stand-in answers unpaid.
        js.run("buy()");
        // The toast text the app shows when payment fails.
        await("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the status reports per item; "-1" is the unpaid status the app sent.
        await("the report", () -> api.shop().alipayStatusesOf("item=7").contains("-1"));
        // The page's payment callback wrote its result into the element, which `getElementById`
        // mapped to `state`.
        assertEquals("not paid", js.run("state.innerHTML"));

        // The app's share button asks the page for its share content.
        ((TitleHeaderBar) page.findViewById(R.id.header_bar)).getRightImageView().performClick();
        // The share button opens a popup; `selPic` in it starts the share.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.selPic).performClick();
        // `ShareAction.lastShared()` holds the most recent share, which may arrive after the page
        // answers through the bridge.
        await("the share", () -> ShareAction.lastShared() != null);
        UMWeb shared = (UMWeb) ShareAction.lastShared().getMedia();
        assertEquals("Green tea", shared.getTitle());
        assertTrue(href.equals(shared.getUrl()) && "Spring picking".equals(shared.getDescription()));

        // A link to another shop page opens in the page; one to another site goes to the browser.
        String next = api.baseUrl() + "/shop/item.html?id=8";
        String other = "https://elsewhere.example/";
        // The client is called directly, as the WebView would call it for a link tap.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        // The same-shop link was loaded into the WebView itself.
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // The outside link left as an intent, so it is read from the activities the page started.
        assertEquals(other, shadowOf(page).getNextStartedActivity().getDataString());
    }
}
