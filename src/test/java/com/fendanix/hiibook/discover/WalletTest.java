/*
 * Tests the wallet screen reached from the discover feed's header: records, ranking, account
 * binding with an SMS code, and withdrawal. `openWallet` first has the server record ME and BOSS
 * as winners of one egg post with a single correct option. It then opens the wallet and waits for
 * a balance of 50.00 before each test drives the screens started from it. After a withdrawal, the
 * wallet the test opened earlier is polled again until its balance shows the new amount.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.CashEggListActivity;
import com.fendanix.hiibook.activitys.CashIncmListActivity;
import com.fendanix.hiibook.activitys.CashPickListActivity;
import com.fendanix.hiibook.activitys.CashSettingActivity;
import com.fendanix.hiibook.activitys.WalletMainActivity;
import com.fendanix.hiibook.activitys.WithDrawalsActivity;
import com.fendanix.hiibook.activitys.WithDrawalsRequestDialogActivity;
import com.fendanix.hiibook.activitys.WithDrawalsSuccessDialogActivity;
import com.fendanix.hiibook.fragments.FindEggsFragment;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import standin.server.discover.DiscoverState;

/** The wallet, opened from the discover tab's header. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends DiscoverTestBase {

    /**
     * Both winners answer "B", the post's answer, so the balance the wallet then loads from the
     * server is 50.00.
     */
    WalletMainActivity openWallet() throws Exception {
        // A single-option question, whose one option "B" is also the answer.
        Map<String, String> options = Collections.singletonMap("B", "blue");
        int postId = api.discover().addEggPost(BOSS, "egg", 100, 2, new DiscoverState.Question("Colour?", "B", options));
        api.discover().winEgg(ME, postId, "B");
        api.discover().winEgg(BOSS, postId, "B");
        FindEggsFragment feed = openFeed(ME);
        ((TitleHeaderBar) feed.getView().findViewById(R.id.header_bar)).getLeftViewContainer().performClick();
        final WalletMainActivity wallet = next(main, WalletMainActivity.class);
        await("the balance", () -> "50.00元".equals(text(wallet, R.id.tv_total_price)));
        return wallet;
    }

    /**
     * Reads a `TextView` by id; the cast fails if the id names another kind of view.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eggHistoryAndRankingList() throws Exception {
        WalletMainActivity wallet = openWallet();
        wallet.findViewById(R.id.view_eggs_record).performClick();
        // `next` fetches the activity the wallet started and builds it of the given class.
        final CashEggListActivity eggs = next(wallet, CashEggListActivity.class);
        // Only checks that at least one egg record arrived.
        await("the egg record", () -> ((ListView) eggs.findViewById(R.id.header_listview)).getAdapter().getCount() > 0);
        wallet.findViewById(R.id.view_rank_list).performClick();
        final CashIncmListActivity ranking = next(wallet, CashIncmListActivity.class);
        // The top three stand on the podium above the list.
        await("the ranking", () -> ((TextView) ranking.getWindow().getDecorView().findViewById(R.id.center_money))
                .getText().toString().startsWith("50"));
        // A winner who never opened their own wallet stands beside, with their account's portrait.
        assertTrue(text(ranking, R.id.left_money).startsWith("50"));
    }

    @Test
    public void bindAccountWithSmsCodeThenWithdraw() throws Exception {
        WalletMainActivity wallet = openWallet();
        wallet.findViewById(R.id.imv_settings).performClick();
        CashSettingActivity settings = next(wallet, CashSettingActivity.class);
        settings.findViewById(R.id.alipay_rl).performClick();
        final WithDrawalsRequestDialogActivity bind = next(settings, WithDrawalsRequestDialogActivity.class);
        ((EditText) bind.findViewById(R.id.et_username)).setText("Writer");
        ((EditText) bind.findViewById(R.id.et_account_alipay)).setText("writer@pay.test");
        ((EditText) bind.findViewById(R.id.et_telno)).setText("13800000000");
        // The server records the code it "sends"; the test reads it back rather than receiving an
        // SMS.
        bind.findViewById(R.id.btn_vrify_code).performClick();
        await("the SMS code", () -> api.discover().smsCodeOf(ME) != null);
        String code = api.discover().smsCodeOf(ME);

        ((EditText) bind.findViewById(R.id.et_vrify_code)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();
        await("the refusal", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the binding dialog open.
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.et_vrify_code)).setText(code);
        bind.findViewById(R.id.btn_submit).performClick();
        await("the binding", bind::isFinishing);
        // A successful binding starts the success dialog from the binding dialog.
        next(bind, WithDrawalsSuccessDialogActivity.class);

        wallet.findViewById(R.id.btn_withdrawals).performClick();
        final WithDrawalsActivity withdraw = next(wallet, WithDrawalsActivity.class);
        // The withdrawal screen shows the account just bound.
        assertEquals("writer@pay.test", text(withdraw, R.id.pay_account_name));
        withdraw.findViewById(R.id.view_choose_price).performClick();
        ((Button) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_finish)).performClick();
        // Runs the work posted by the popup before the submit reads the chosen amount.
        idle();
        withdraw.findViewById(R.id.btn_submit).performClick();
        await("the withdrawal", withdraw::isFinishing);
        // The wallet opened earlier reloads its balance after the withdrawal.
        await("the new balance", () -> "40.00元".equals(text(wallet, R.id.tv_total_price)));

        wallet.findViewById(R.id.view_withdrawals_record).performClick();
        final CashPickListActivity records = next(wallet, CashPickListActivity.class);
        // Only checks that at least one withdrawal record arrived.
        await("the withdrawal record", () -> ((ListView) records.findViewById(R.id.listView)).getAdapter().getCount() > 0);
    }
}
