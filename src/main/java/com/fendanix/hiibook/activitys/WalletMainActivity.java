/*
 * Shows the signed-in user's wallet: profile, total and withdrawing amounts, and links to the
 * withdrawal, record, ranking and settings screens. onCreate binds views, registers with EventBus,
 * fills the profile from the local user and calls loadAccount. loadAccount posts to the account
 * endpoint; a successful response is cached under a per-user key and bound, while a failure falls
 * back to the cached JSON. bindAccount stores the account and sets loaded, which the withdraw and
 * settings clicks require before they pass the account on. EventBus events either patch the held
 * account or rebind and reload it, and a scroll listener stretches the header background as the
 * content moves.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.events.CashDiscoveryAccountEvent;
import com.fendanix.hiibook.model.request.DContacts;
import com.fendanix.hiibook.model.request.DiscoveryAccount;
import com.fendanix.hiibook.model.request.DiscoveryAccountbillRecord;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.AmountUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.OverScrollView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class WalletMainActivity extends BaseActivity {


    private final String TAG = "WalletMainActivity";

    @BindView(R.id.imv_back)
    ImageView imvBack;
    @BindView(R.id.imv_settings)
    ImageView imvSettings;
    @BindView(R.id.headIcon)
    CircleImageView headIcon;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_website)
    TextView tvWebsite;
    @BindView(R.id.headerBg)
    View headerBg;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_withdraw_price)
    TextView tvWithdrawPrice;
    @BindView(R.id.view_rank_list)
    RelativeLayout viewRankList;
    @BindView(R.id.view_eggs_record)
    RelativeLayout viewEggsRecord;
    @BindView(R.id.view_withdrawals_record)
    RelativeLayout viewWithdrawalsRecord;
    @BindView(R.id.btn_withdrawals)
    Button btnWithdrawals;
    @BindView(R.id.rl_gettingcash_container)
    RelativeLayout rlGettingcashContainer;
    @BindView(R.id.content_llayout)
    LinearLayout content_llayout;

    @BindView(R.id.scrollView)
    OverScrollView scrollView;

    /**
     * The account last bound. It is handed as a Parcelable to the withdraw and settings screens
     * and patched in place by account-modify events.
     */
    private DiscoveryAccount account;

    /**
     * Stays false until some account has been bound, from the server or the cache; until then the
     * withdraw and settings clicks do nothing.
     */
    private boolean loaded = false;
    /**
     * Built lazily the first time a non-zero withdrawal total is bound, then reused. It is passed
     * to the cash-getting screen when the withdrawing row is tapped.
     */
    private DiscoveryAccountbillRecord withdrawRecord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
        loadAccount();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removed here because it was added to this view tree in initViews.
        content_llayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    // Attaches the scroll listener and shows the current user's profile.
    private void initViews() {
        content_llayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        tvUsername.setText(userLocal.getUserVirtualName());
        tvWebsite.setText(userLocal.getEmail());

        ImageLoadProxy.displayImage(userLocal.getPortraitPath(), headIcon);
    }

    /**
     * 数据绑定
     */
    private void bindAccount(DiscoveryAccount discoveryAccount) {
        // Called for both server and cached data, so either source unlocks the account-dependent
        // buttons.
        loaded = true;
        this.account = discoveryAccount;
        DContacts dContacts = discoveryAccount.getContacts();
        // With contacts present, the name and email replace the values from initViews only when
        // non-empty. Without contacts, both labels show the account email.
        if (dContacts != null) {
            if (!StringUtils.isEmpty(dContacts.getRname())) {
                tvUsername.setText(dContacts.getRname());
            }
            if (!StringUtils.isEmpty(dContacts.getEmail())) {
                tvWebsite.setText(dContacts.getEmail());
            }
        } else {
            tvUsername.setText(discoveryAccount.getEmail());
            tvWebsite.setText(discoveryAccount.getEmail());
        }
        String totalMoney = AmountUtil.formatAmount(String.valueOf(discoveryAccount.getTotalAmount()));
        tvTotalPrice.setText(getString(R.string.cash_getted_totalMoney_text, totalMoney));

        // The withdrawing row is shown only for a non-zero withdrawal total. Its record is reset
        // to status 0 with that total, so opening it reflects the latest bind.
        if (discoveryAccount.getWithdrawalTotalAmount().doubleValue() != 0) {
            rlGettingcashContainer.setVisibility(View.VISIBLE);
            String withdrawTotalMoney = AmountUtil.formatAmount(String.valueOf(discoveryAccount.getWithdrawalTotalAmount()));
            tvWithdrawPrice.setText(getString(R.string.cash_getted_totalMoney_text, withdrawTotalMoney));

            if (withdrawRecord == null) {
                withdrawRecord = new DiscoveryAccountbillRecord();
            }
            withdrawRecord.setStatus(0);
            withdrawRecord.setAmount(discoveryAccount.getWithdrawalTotalAmount());
        } else {
            rlGettingcashContainer.setVisibility(View.GONE);
        }
        if (dContacts != null) {
            ImageLoadProxy.displayImage(dContacts.getPortraitPath(), headIcon);
        }
    }

    // Requests the account from the server; on failure falls back to the cached copy.
    private void loadAccount() {

        // The progress dialog is hidden in both callbacks, so it closes whether the request
        // succeeds or fails.
        showProgress(getString(R.string.loading_message));
        OkHttpUtils
                .post(Constant.BASE_URL + "/secret/userAccount")
                .tag(this.getClass().getSimpleName())
                .execute(new GsonCallback<DiscoveryAccount>(DiscoveryAccount.class, getApplication()) {
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        hideProgress();
                        ToastUtil.showShortToast(currentActivity, getString(R.string.cash_get_data_error));
                        // The cache is written only by a successful response, so on a first
                        // failure for this user nothing is shown but the toast. Cached JSON that
                        // does not parse is also skipped.
                        String cachedJson = ACache.get(currentActivity).getAsString(getCacheKey());
                        if (!StringUtils.isEmpty(cachedJson)) {
                            DiscoveryAccount discoveryAccount = GsonUtils.fromJson(cachedJson, DiscoveryAccount.class);
                            if (discoveryAccount != null) {
                                bindAccount(discoveryAccount);
                            }
                        }

                    }

                    @Override
                    public void onResponse(boolean isFromCache, DiscoveryAccount discoveryAccount, Request request, @Nullable Response response) {
                        hideProgress();
                        if (discoveryAccount != null) {
                            String data = GsonUtils.toJson(discoveryAccount);
                            // The account is cached before binding so a later failed request can
                            // show this copy.
                            ACache.get(currentActivity).put(getCacheKey(), data);
                            bindAccount(discoveryAccount);
                        }
                    }

                });
    }

    @Optional
    @OnClick({R.id.btn_withdrawals, R.id.view_withdrawals_record, R.id.view_eggs_record, R.id.view_rank_list,
            R.id.imv_back, R.id.imv_settings, R.id.rl_gettingcash_container})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_withdrawals:
                // The account is passed only after a bind; before that the tap is ignored.
                if (loaded) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_data_key", account);
                    openActivity(WithDrawalsActivity.class, bundle);
                }
                break;
            case R.id.rl_gettingcash_container:
                Bundle recordBundle = new Bundle();
                recordBundle.putParcelable("extra_cash_get_showmode", withdrawRecord);
                openActivity(CashGettingActivity.class, recordBundle);
                break;
            case R.id.view_withdrawals_record:
                openActivity(CashPickListActivity.class);
                break;
            case R.id.view_eggs_record:
                openActivity(CashEggListActivity.class);
                break;
            case R.id.view_rank_list:
                openActivity(CashIncmListActivity.class);
                break;
            case R.id.imv_back:
                this.finish();
                break;
            case R.id.imv_settings:
                if (loaded) {
                    Bundle accountBundle = new Bundle();
                    accountBundle.putParcelable("extra_data_key", account);
                    openActivity(CashSettingActivity.class, accountBundle);
                }
                break;
        }
    }

    /**
     * 获取缓存key
     */
    private String getCacheKey() {

        // The key combines the endpoint and the current user's email, so each user has a separate
        // cached account.
        String email = MyApplication.getInstance().getCurrentUser().getEmail();

        String cacheKey = StringUtils.encrypt(Constant.BASE_URL + "/secret/userAccount?email=" + email);

        Log.debug(TAG, "cachekey:" + cacheKey);

        return cacheKey;
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCashDiscoveryAccountEvent(CashDiscoveryAccountEvent event) {

        // An account-modify event copies only name, payment account and phone into the held
        // account; the views are not rebound.
        if (event != null && account != null && event.action == CashDiscoveryAccountEvent.action_modify_account) {
            account.setName(event.discoveryAccount.getName());
            account.setPayAccount(event.discoveryAccount.getPayAccount());
            account.setPhone(event.discoveryAccount.getPhone());
        } else if (event.action == CashDiscoveryAccountEvent.action_getting_cash && account != null) {
            // A cash-getting event shows the event's account at once, then requests fresh data
            // from the server. bindAccount sets loaded back to true right away.
            loaded = false;
            bindAccount(event.discoveryAccount);
            loadAccount();
        }
    }


    /**
     * Grows the header background as the content scrolls away from its starting position.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // The scroll view's tag stores the first scroll position seen. On that first call the
            // tag is set to the current Y, so the distance is 0.
            int firstScrollY = scrollView.getScrollY();
            if (scrollView.getTag() != null) {
                firstScrollY = (int) scrollView.getTag();
            } else {
                scrollView.setTag(scrollView.getScrollY());
            }

            // Example: start Y 0 stored in the tag, current Y 40, head icon 120 px high gives a
            // header height of 160. At the start position the height falls back to the icon
            // height.
            int marginBottom = Math.abs(scrollView.getScrollY() - firstScrollY);

            Log.debug(TAG,marginBottom + " " + firstScrollY + " " + scrollView.getScrollY());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerBg.getLayoutParams();
            if (marginBottom > 0) {
                params.height = marginBottom + headIcon.getHeight();
            } else {
                params.height = headIcon.getHeight();
            }
            headerBg.setLayoutParams(params);
        }
    };


}
