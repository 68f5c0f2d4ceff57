package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ShopWebViewActivity;
import com.fendanix.hiibook.fragments.MainShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The shop tab: recommended products, each opening the shop page, whose Alipay payment stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends DiscoverTestBase {

    static final int SHOP_TAB = 5;

    @Test
    public void productOpensShopPageWhereAlipayStaysUnpaid() throws Exception {
        String href = api.baseUrl() + "/shop/item-7.html";
        api.shop().addModule("DETONATION_PRODUCT_001", "item", new String[]{api.baseUrl() + "/shop/item-7.png", href});
        MainShopFragment shop = showTab(start(ME), SHOP_TAB, MainShopFragment.class);
        final ListView list = (ListView) shop.getView().findViewById(R.id.xListView);
        await("the product", () -> rows(list).getCount() == 1);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        rows(list).getView(0, null, list).performClick();
        ShopWebViewActivity page = next(main, ShopWebViewActivity.class);
        final WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(href, shadowOf(web).getLastLoadedUrl());

        // The page's script calls the bridge's Alipay method; the stand-in answers unpaid.
        Object bridge = shadowOf(web).getJavascriptInterface("wd");
        Method pay = bridge.getClass().getMethod("payAliMethod", String.class, String.class, String.class);
        pay.setAccessible(true);
        pay.invoke(bridge, "app-1", "order-7", "1500000000");
        await("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        await("the report", () -> "-1".equals(api.shop().alipayStatusOf("order-7")));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("LHiibookJSBridge.pay_finish('{\"code\":\"-1\""));
    }
}
