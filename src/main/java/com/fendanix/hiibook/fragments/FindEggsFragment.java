/*
 * Shows a scrolling feed of posts under a profile header. The user can pull to refresh, page
 * further down, praise a post, open a post's egg into a questionnaire, report a post and replace
 * the header background picture. Posts live in one list that is shared with FindEggsAdapter:
 * network callbacks put refreshed posts at the front or append paged ones, then notify the
 * adapter. Paging is driven by two post-id strings that loadPosts sends to the server and also
 * folds into an ACache key, so a failed request can fall back to the cached response for the same
 * id pair. EventBus events for login, account, release and count changes refresh the list, the
 * header and the pending-release tip, and every request is tagged so onDestroyView can cancel them
 * together.
 */
package com.fendanix.hiibook.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonElement;
import com.soundcloud.android.crop.Crop;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.DiscoverReadyReleaseActivity;
import com.fendanix.hiibook.activitys.DiscoverReleaseActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.activitys.QuestionNairesDialogActivity;
import com.fendanix.hiibook.activitys.WalletMainActivity;
import com.fendanix.hiibook.adapters.FindEggsAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.config.ResConfig;
import com.fendanix.hiibook.controller.DiscoverReleaseController;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.callback.JsonCallback;
import com.fendanix.hiibook.controller.listener.NodoubleClickListener;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.EnterpriseEnum;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.DiscoverNewReleseEvent;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.events.UpdateCountEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.DiscoverPostList;
import com.fendanix.hiibook.model.DiscoveryCaid;
import com.fendanix.hiibook.model.DiscoveryCaidData;
import com.fendanix.hiibook.model.DiscoveryPost;
import com.fendanix.hiibook.model.DiscoveryUserAdvert;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.PostPraiseModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.model.HttpParams;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.starter.kit.widget.animations.FAImageView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.imageloader.GlideImageLoader;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.DeviceUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.NetworkStatusManager;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.utils.network.NetUtils;
import com.fendanix.hiibook.views.ColorEggsAnimDialog;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.MyBottomMenuDialog;
import com.fendanix.hiibook.views.MyDialogConfirm;
import com.fendanix.hiibook.views.MyDialogErrorPrompt;
import com.fendanix.hiibook.views.NoColorEggsAnimDialog;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreContainer;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreHandler;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreListViewContainer;
import com.fendanix.hiibook.widgets.progresslayout.ProgressLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A fragment that is registered with EventBus from onCreate until onDestroyView. Its list state
 * (posts, page, the two post ids, firstLoad) lives in fields, so it survives a rebuild of the
 * view, while the bound views do not.
 */
public class FindEggsFragment extends BaseFragment {

    /**
     * Used as the log tag and as the request tag passed to postFormWithTokenSync; the OkHttpUtils
     * requests use the literal "FindEggsFragment" instead.
     */
    private final static String TAG = "FindEggsFragment";
    /**
     * Banner above the list that shows the failed, sending or total release count from
     * updateSendTip; tapping it opens DiscoverReadyReleaseActivity.
     */
    @BindView(R.id.tip_view)
    TextView tipView;
    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.ptr)
    PtrClassicFrameLayout ptr;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.progress_loading)
    ProgressLayout mProgressLayout;
    /**
     * Footer container for the ListView. loadMoreFinish(empty, hasMore) on it tells the footer
     * whether further pages can be requested.
     */
    @BindView(R.id.load_more_list_view_container)
    LoadMoreListViewContainer load_more_list_view_container;
    /**
     * Renders the same ArrayList object held in posts, so changing posts and calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private FindEggsAdapter adapter = null;
    private Unbinder unbinder;
    /**
     * The one list behind the adapter. Pull-to-refresh results are inserted at index 0, load-more
     * results are appended at the end, and refreshPosts(true) clears it. Positions reported by the
     * adapter and by UpdateCountEvent are used directly as indexes into it.
     */
    private ArrayList<DiscoveryPost> posts = new ArrayList<DiscoveryPost>();
    /**
     * Load-more counter. It starts at 1 and is incremented just before each load-more request.
     * Only refreshPosts(true) resets it; a plain pull-to-refresh calls loadPosts(1) without
     * touching it. retryListener reloads whatever number it currently holds.
     */
    private int page = 1;
    private MyDialogErrorPrompt errorDialog;
    /**
     * Filled lazily from R.array.email_personal_list on the first isEnterpriseUser call and then
     * reused.
     */
    private List<String> enterpriseDomains = null;
    /**
     * Both start as "0" and are reset to "0" by refreshPosts(true). lastPostId is overwritten with
     * the postId of each successful response. autoPostId is recomputed in loadPosts from the first
     * or last post in the list. Both go into the request and into the cache key.
     */
    private String lastPostId = "0", autoPostId = "0";
    private MyBottomMenuDialog bottomMenuDialog;
    /**
     * A fixed file under Constant.IMAGE_DIR. Crop writes its output here and uploadBgPicture reads
     * it back, so each new pick overwrites the previous one.
     */
    private String bgPicturePath;
    /**
     * This dialog and the ones below it are created on first use and reused afterwards.
     */
    private ColorEggsAnimDialog colorEggsDialog;
    private NoColorEggsAnimDialog noColorEggsDialog;
    private MyDialogConfirm confirmDialog;
    private ImageView headerBgImg;
    private ImageView headIcon;
    private TextView selBgText;
    private TextView msgNumText;
    private TextView actionNumText;
    /**
     * Latest advert counts and background picture, taken from the server, from ACache, or created
     * in uploadBgPicture when nothing was cached.
     */
    private DiscoveryUserAdvert userAdvert;
    /**
     * Intent extra names that openQuestionnaire fills for QuestionNairesDialogActivity.
     */
    public static final String KEY_QUESTION = "key_question";
    public static final String KEY_COUNT_POSITION = "key_count_position";
    public static final String KEY_MESSAGE_TIP = "key_message_tip";
    public static final String KEY_QUESTION_COMPANY = "key_question_COMPANY";
    private final int initialZero = 0;
    private final int maxState = 2;
    /**
     * True until a load produces a result (from the server or from the cache). While true, the
     * progress layout shows loading, empty or network-error states; afterwards failures leave the
     * existing content on screen.
     */
    private boolean firstLoad = true;

    /**
     * Callback the adapter uses to report a tap on a post. type is one of the three constants
     * below, and the handler set in onCreateView dispatches on it.
     */
    public interface OnColorEggsClickListener {
        public static final int TYPE_OPEN = 0;
        public static final int TYPE_PRAISE = 1;
        public static final int TYPE_REPORT = 2;

        /**
         * 点击事件
         *
         * @param posts
         * @param type
         * @param selPosition
         * @param postId
         */
        public void onClick(DiscoveryPost posts, int type, int selPosition, int postId, ImageView animView);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroyView unregisters the fragment; the @Subscribe methods
        // at the end of the class receive events only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters are not taken from a container.
        View view = inflater.inflate(R.layout.fragment_find_eggs, null);
        // ButterKnife fills the @BindView fields from this view. unbinder.unbind() in
        // onDestroyView clears them again, which is why the load callback checks ptr for null.
        unbinder = ButterKnife.bind(this, view);

        // The crop target path is fixed once per view creation and is shared by onActivityResult
        // and uploadBgPicture.
        bgPicturePath = Constant.IMAGE_DIR + File.separator + "headerbg.png";

        initHeaderBar();

        // The header (background, avatar, hint text and two counters) scrolls as the first row of
        // the list. Its child views are looked up by id because ButterKnife binds only the
        // fragment layout.
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_findegg_lv_layout, null);
        headerBgImg = (ImageView) headerView.findViewById(R.id.headerbg_img);
        headIcon = (ImageView) headerView.findViewById(R.id.headicon);
        selBgText = (TextView) headerView.findViewById(R.id.sel_bg_tv);
        msgNumText = (TextView) headerView.findViewById(R.id.msg_num_tv);
        actionNumText = (TextView) headerView.findViewById(R.id.action_num_tv);

        // Tapping the hint text opens the one-item bottom menu, which leads to pickPhoto and then
        // to crop and upload.
        selBgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomMenu();
            }
        });
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current user's own profile page; getCurrentUser() must be non-null
                // here.
                startActivity(PersonalActivity.createIntent(getActivity(),
                        MyApplication.getInstance().getCurrentUser().getEmail(), PersonalActivity.MODE_SELF));
            }
        });
        // The header is added before setAdapter, an order that older ListView versions require.
        listView.addHeaderView(headerView);

        // Passing null makes refreshHeader use the current user and the cached advert, so the
        // header shows the last known values before loadUserAdvert answers.
        refreshHeader(null);

        adapter = new FindEggsAdapter(getActivity());
        // setItems receives the field itself, not a copy, so later addAll and clear calls on posts
        // are seen by the adapter.
        adapter.setItems(posts);
        listView.setAdapter(adapter);
        adapter.setListView(listView);

        // Dispatches a post tap: TYPE_OPEN asks the server to open the egg, TYPE_PRAISE plays the
        // praise animation and then sends the praise, and TYPE_REPORT asks for confirmation before
        // reporting. A null post is ignored.
        adapter.setOnColorEggsClickListener(new OnColorEggsClickListener() {
            @Override
            public void onClick(DiscoveryPost posts, int type, int selPosition, final int postId, final ImageView animView) {
                if (posts != null) {
                    final int position = selPosition;
                    if (type == TYPE_OPEN) {
                        openEgg(String.valueOf(posts.getPostId()), position, posts);
                    } else if (type == TYPE_PRAISE) {
                        // The cast requires the adapter to pass an FAImageView for praise taps;
                        // any other ImageView would throw ClassCastException.
                        final FAImageView mAnimView = (FAImageView) animView;
                        // The animation plays the frames in ResConfig.resIds once, with no loop,
                        // at an interval of 20.
                        mAnimView.setImageFrames(ResConfig.resIds);
                        mAnimView.setInterval(20);
                        mAnimView.setLoop(false);
                        mAnimView.startFrameAnimation();

                        // The icon is made unclickable when the animation starts, so repeated taps
                        // cannot send a second praise. praisePost makes it clickable again when
                        // its request succeeds or fails.
                        mAnimView.setOnStartAnimationListener(new FAImageView.OnStartAnimationListener() {
                            @Override
                            public void onStartAnimation() {
                                mAnimView.setClickable(false);
                            }
                        });

                        // The praise request is sent only after the animation finishes. A tap
                        // therefore costs one full animation before the network call begins.
                        mAnimView.setOnFinishAnimationListener(new FAImageView.OnFinishAnimationListener() {
                            @Override
                            public void onFinishAnimation(boolean isCache) {
                                praisePost(position, postId, mAnimView);
                            }
                        });
                    } else if (type == TYPE_REPORT) {
                        showReportConfirm(String.valueOf(posts.getPostId()));
                    }
                }
            }
        });


        // Ties the "last updated" text of the pull header to this fragment instance.
        ptr.setLastUpdateTimeRelateObject(this);
        ptr.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses listView as the content to test, so a pull starts a refresh only when the
                // list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always asks for page 1. Inside loadPosts this makes autoPostId the id of
                // the newest post, and new posts come back to be prepended.
                loadPosts(1);
            }
        });
        load_more_list_view_container.useDefaultFooter();
        // The footer also shows its loading state while the first page is loading.
        load_more_list_view_container.setShowLoadingForFirstPage(true);
        load_more_list_view_container
                .setLoadMoreHandler(new LoadMoreHandler() {
                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // page is advanced before the request and is not rolled back on failure,
                        // so after an error the next load-more asks for the following number.
                        page++;
                        loadPosts(page);
                    }
                });

        // Starts the first load as soon as the view exists. firstLoad is a field, so on a
        // recreated view that already loaded content the loading spinner is skipped.
        loadPosts(1);
        if (firstLoad) {
            mProgressLayout.showLoading();
        }

        return view;
    }

    /**
     * 帖子点赞
     *
     * @param position
     * @param postId
     */
    public void praisePost(final int position, int postId, final ImageView animView) {
        // Sends the post id and the device model. Only a response code of 0 counts as success.
        HttpParams params = new HttpParams();
        params.put("postId", String.valueOf(postId));
        params.put("phoneModel", DeviceUtils.getPhoneModel());
        PostRequest postRequest = OkHttpUtils
                .post(Constant.SERVER_URL + "/secret/postPraise")
                .tag("FindEggsFragment")
                .params(params);
        postRequest
                .execute(new JsonCallback<PostPraiseModel>(PostPraiseModel.class, getActivity()) {

                    @Override
                    public void onError(boolean isFromCache, Call call,
                                        @Nullable okhttp3.Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        animView.setClickable(true);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, PostPraiseModel t,
                                          Request request, @Nullable okhttp3.Response response) {
                        animView.setClickable(true);
                        // On success the count is bumped locally through incrementPraise instead
                        // of reloading the post list; any other result, including a null model,
                        // shows a failure toast.
                        if (t != null && t.code == 0) {
                            incrementPraise(position);
                        } else {
                            ToastUtil.showShortToast(getActivity(), "点赞失败");
                        }
                    }
                });
    }

    /**
     * Adds one to the praise count of the post at position and marks it as praised. The guard only
     * checks that the list is not empty, so position must already be a valid index into posts. It
     * is called after a successful praise and for every UpdateCountEvent.
     */
    private void incrementPraise(int position) {
        if (posts != null && posts.size() > 0) {
            DiscoveryPost model = posts.get(position);
            model.setPraiseCount(model.getPraiseCount() + 1);
            model.setIsPraise(1);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the cache key from the list URL, both post ids and the user's email, then passes it
     * through StringUtils.encrypt. Because both ids are part of the key, a cached page is found
     * again only for the exact same id pair and account. For example, lastPostId "57" and
     * autoPostId "40" hash the string SERVER_URL +
     * "/secret/findPagingPostList?postId=57&autoPostId=40&email=" + email.
     */
    private String buildPostListCacheKey(String postId, String autoPostId) {
        String email = MyApplication.getInstance().getCurrentUser().getEmail();
        String cachekey = Constant.SERVER_URL + "/secret/findPagingPostList" + "?postId="
                + postId + "&autoPostId=" + autoPostId + "&email=" + email;
        cachekey = StringUtils.encrypt(cachekey);
        Log.debug(TAG, "cachekey:" + cachekey);
        return cachekey;
    }

    /**
     * One advert cache entry per account, keyed by "DiscoveryUserAdvert" plus the email.
     * refreshHeader, loadUserAdvert and uploadBgPicture all use this same key.
     */
    private String getAdvertCacheKey() {
        String email = MyApplication.getInstance().getCurrentUser().getEmail();
        String cachekey = "DiscoveryUserAdvert" + email;
        cachekey = StringUtils.encrypt(cachekey);
        Log.debug(TAG, "getAdvertUserCashKey:" + cachekey);
        return cachekey;
    }

    /**
     * Loads one page of posts. pageNo greater than 1 means load-more (append older posts);
     * otherwise it is a refresh (prepend newer ones). The ids sent are derived from the current
     * list before the request starts. On success the response is cached and applied to the list.
     * On failure the cached response for the same ids, if there is one, is applied the same way. A
     * pageNo of 1 also refreshes the advert header.
     */
    private void loadPosts(final int pageNo) {
        // Load-more sends the id of the oldest post shown. For example, with posts ids 57…40 and
        // lastPostId "57", autoPostId becomes "40". If that last id equals lastPostId, as when the
        // only post is 57, "-1" is sent instead. With an empty list, the previous autoPostId is
        // kept.
        if (pageNo > 1) {
            if (posts != null && posts.size() > 0) {
                autoPostId = String
                        .valueOf(posts.get(posts.size() - 1).getPostId());
                if (autoPostId.equals(lastPostId)) {
                    autoPostId = "-1";
                }
            }
        } else {
            // Refresh sends the id of the newest post shown. lastPostId is taken from it only
            // while lastPostId is still "0": with posts [57, …] and lastPostId "0", both become
            // "57"; once lastPostId is "57", a first post of 57 leaves it unchanged. An empty list
            // keeps both values, so a fresh start sends "0" and "0".
            if (posts != null && posts.size() > 0) {
                autoPostId = String.valueOf(posts.get(0).getPostId());
                if (!autoPostId.contentEquals(lastPostId)) {
                    if (lastPostId.contentEquals("0")) {
                        lastPostId = String.valueOf(autoPostId);
                    }
                }
            }
        }

        HttpParams params = new HttpParams();
        params.put("postId", lastPostId);
        params.put("autoPostId", autoPostId);
        LogUtil.debug("postId", "postId:" + lastPostId);
        LogUtil.debug("autoPostId", "postId auto:" + autoPostId);
        // The key is computed once before the request from the same ids that are sent, so the
        // error path reads exactly the entry that a success with these ids would have written.
        final String cachekey = buildPostListCacheKey(lastPostId, autoPostId);
        PostRequest postRequest = OkHttpUtils
                .post(Constant.SERVER_URL + "/secret/findPagingPostList")
                .tag("FindEggsFragment")
                .params(params);
        postRequest
                .execute(new GsonCallback<DiscoverPostList>(DiscoverPostList.class, getActivity()) {

                    @Override
                    public void onError(boolean isFromCache, Call call,
                                        @Nullable okhttp3.Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);

                        // After onDestroyView, ButterKnife has set the bound views to null. In
                        // that case the whole error path is skipped, including the cache fallback.
                        if (ptr != null) {
                            ptr.refreshComplete();
                            // Keeps the footer in its "more available" state so the user can retry
                            // load-more after a failure.
                            load_more_list_view_container.loadMoreFinish(false, true);

                            // This local variable shadows the posts field, which is why the field
                            // is reached as FindEggsFragment.this.posts below.
                            DiscoverPostList posts = null;
                            // Any exception while reading the cache is swallowed and treated as a
                            // cache miss.
                            try {
                                posts = (DiscoverPostList) ACache.get(getActivity())
                                        .getAsObject(cachekey);
                            } catch (Exception ex) {
                            }

                            if (posts != null) {
                                mProgressLayout.showContent();
                                firstLoad = false;

                                // The cached refresh result is prepended to the list only when it
                                // holds posts. Unlike the success path, it neither ends the footer
                                // nor touches lastPostId.
                                if (pageNo == 1
                                        && posts.getDiscoveryPosts() != null
                                        && posts.getDiscoveryPosts().size() > 0) {
                                    FindEggsFragment.this.posts.addAll(0, posts.getDiscoveryPosts());
                                    adapter.setItems(FindEggsFragment.this.posts);
                                }
                                if (pageNo > 1) {
                                    // More pages are assumed unless the response says pages == 1
                                    // or holds no posts. For example, pages 3 with 10 posts keeps
                                    // load-more enabled, while an empty page disables it.
                                    boolean hasMore = posts.getPages() != 1 ? true : false;
                                    if (posts.getDiscoveryPosts() != null
                                            && posts.getDiscoveryPosts().size() > 0) {
                                        FindEggsFragment.this.posts.addAll(posts.getDiscoveryPosts());
                                    } else {
                                        hasMore = false;
                                    }
                                    load_more_list_view_container.loadMoreFinish(false, hasMore);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                //这里显示缓存没有的情况
                                if (firstLoad) {
                                    // This branch runs only when nothing was ever shown and no
                                    // cache entry exists: a connected device gets the empty view
                                    // and an offline one gets the network-error view, and both
                                    // retry through retryListener.
                                    if (NetworkStatusManager.isNetworkConnected(getActivity())) {
                                        mProgressLayout.showNone(retryListener);
                                    } else {
                                        mProgressLayout.showNetError(retryListener);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponse(boolean isFromCache, DiscoverPostList t,
                                          Request request, okhttp3.Response response) {

                        if (t != null) {
                            mProgressLayout.showContent();
                            firstLoad = false;

                            // The server's postId becomes the lastPostId for the next request, so
                            // the refresh and load-more ids always follow the latest response.
                            lastPostId = String.valueOf(t.getPostId());
                            // Cached under the key of the ids sent, for the error path of a later
                            // identical request.
                            ACache.get(getActivity()).put(cachekey, t);
                            if (pageNo > 1) {
                                boolean hasMore = t.getPages() != 1 ? true : false;
                                if (t.getDiscoveryPosts() != null
                                        && t.getDiscoveryPosts().size() > 0) {
                                    // Load-more appends to the end of the list.
                                    // notifyDataSetChanged is enough because the adapter holds
                                    // this same list.
                                    posts.addAll(t.getDiscoveryPosts());
                                } else {
                                    hasMore = false;
                                }
                                load_more_list_view_container.loadMoreFinish(false, hasMore);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (t.getDiscoveryPosts() != null
                                        && t.getDiscoveryPosts().size() > 0) {
                                    // Refresh results go in front of the posts already shown.
                                    // setItems is called again with the same list object.
                                    posts.addAll(0, t.getDiscoveryPosts());
                                    adapter.setItems(posts);
                                }
                                ptr.refreshComplete();
                                // This tests the page field, not pageNo. An empty refresh marks
                                // the footer as empty with nothing more only while no load-more
                                // has advanced page.
                                if (page == 1
                                        && (t.getDiscoveryPosts() == null || t
                                        .getDiscoveryPosts().isEmpty())) {
                                    load_more_list_view_container.loadMoreFinish(true, false);
                                }
                            }
                        } else {
                            // A null model ends both the pull and the footer, and shows the empty
                            // view only before any content was loaded.
                            ptr.refreshComplete();
                            load_more_list_view_container.loadMoreFinish(true, false);
                            if (firstLoad) {
                                mProgressLayout.showNone(retryListener);
                            }
                        }
                    }

                });

        // The advert request runs alongside the list request on every refresh, but never on
        // load-more.
        if (pageNo == 1) {
            loadUserAdvert();
        }
    }

    /**
     * Sets the title, the tip banner and the wallet (left) and camera (right) buttons, then sets
     * the image loader for NineGridView. setImageLoader is a static call, so the loader applies to
     * every NineGridView.
     */
    private void initHeaderBar() {
        mHeaderBar.setTitle(getString(R.string.main_circle_txt));

        // NodoubleClickListener is used here so that a quick second tap does not open the activity
        // twice.
        tipView.setOnClickListener(new NodoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                openActivity(DiscoverReadyReleaseActivity.class);
            }
        });

        mHeaderBar.setLeftImageResource(R.drawable.explor_money);
        mHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开钱包界面
                openActivity(WalletMainActivity.class);
            }
        });

        mHeaderBar.setRightImageResource(R.drawable.explor_camera);
        mHeaderBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEnterpriseUser returns true when the email domain is in email_personal_list.
                // In that case the prompt is shown instead of opening DiscoverReleaseActivity.
                if (!isEnterpriseUser()) {
                    openActivity(DiscoverReleaseActivity.class);
                } else {
                    showErrorPrompt("企业邮箱用户才可以发布哦!");
                }
            }
        });

        // Shows the pending-release count as soon as the header bar is built.
        updateSendTip();
        NineGridView.setImageLoader(new GlideImageLoader());
    }

    /**
     * A single prompt dialog is created once and then shown again with the new message each time.
     */
    private void showErrorPrompt(String message) {
        if (errorDialog == null) {
            errorDialog = new MyDialogErrorPrompt(getActivity(), R.style.framedialog);
        }
        errorDialog.setMessage(message);
        errorDialog.show();
    }

    /**
     * Returns true when the part of the current user's email after '@' is found in the
     * email_personal_list array; the array is loaded on the first call and cached in the field.
     */
    private boolean isEnterpriseUser() {
        boolean isEnterprise = false;

        if (enterpriseDomains == null) {
            enterpriseDomains = Arrays.asList(getResources().getStringArray(
                    R.array.email_personal_list));
        }

        if (enterpriseDomains != null) {
            String email = MyApplication.getInstance().getCurrentUser().getEmail();
            // The email must contain '@'. Without one, names has a single element and names[1]
            // throws ArrayIndexOutOfBoundsException.
            String[] names = email.split("@");
            if (enterpriseDomains.contains(names[1])) {
                isEnterprise = true;
            }
        }
        return isEnterprise;
    }

    /**
     * Compares the user's enterprise value with the ordinal of EnterpriseEnum.personal. INVISIBLE
     * hides the camera icon but keeps its space in the bar.
     */
    private void updateRightImageVisibility() {
        // 是否是个人用户
        if (MyApplication.getInstance().getCurrentUser().getEnterprise() == EnterpriseEnum.personal
                .ordinal()) {
            mHeaderBar.getRightImageView().setVisibility(View.INVISIBLE);
        } else {
            mHeaderBar.getRightImageView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the first nonzero of three counts for the current user's releases, in this order:
     * failed, sending, then all. For example, 0 failed and 2 sending shows the sending text with
     * "2" even if there are 5 in total; the banner is hidden only when all three counts are 0.
     */
    private void updateSendTip() {
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        long countSendFail = DiscoverReleaseController.getInstance()
                .countFailedReleases(user.getEmail());
        if (countSendFail != 0) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getString(R.string.discover_release_send_fail_num_title,
                    String.valueOf(countSendFail)));
        } else {
            long countSending = DiscoverReleaseController.getInstance()
                    .countSendingReleases(user.getEmail());
            if (countSending != 0) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.discover_release_sending_num_title,
                        String.valueOf(countSending)));
            } else {
                long countAll = DiscoverReleaseController.getInstance()
                        .countAllReleases(user.getEmail());
                if (countAll != 0) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(getString(R.string.discover_release_send_num_title,
                            String.valueOf(countAll)));
                } else {
                    tipView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the header from user, or from the current user when null, and returns without changes
     * if there is no user. The avatar shows the default drawable first and is then replaced from
     * the network path or, when that is null, from the local head file.
     */
    private void refreshHeader(UserLocal user) {
        if (user == null) {
            user = MyApplication.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
        }
        Name name = FileTypeUtil.getNameFromUser(user);
        if (name.isShowImg()) {
            headIcon.setImageResource(R.drawable.head_default);
            // net
            if (name.getNetPath() != null) {
                ImageLoadProxy.displayImage(name.getNetPath(), headIcon);
            } else {
                // local
                ImageLoadProxy.displayFile(name.getHeadPath(), headIcon);
            }
        }

        // The advert data is always read from ACache here, even right after loadUserAdvert sets
        // the field. Callers therefore store to the cache before calling this method.
        userAdvert = (DiscoveryUserAdvert) ACache.get(MyApplication.getInstance()).getAsObject(
                getAdvertCacheKey());
        // With no cached advert only the hint text is set; the counters and background keep
        // whatever they showed before.
        if (userAdvert == null) {
            selBgText.setText(getResources().getString(R.string.headerbg_eggfind_lv_selbg_txt));
        } else {

            msgNumText.setText(StringUtils.formatCount(userAdvert.getAdvertCount()));
            actionNumText.setText(StringUtils.formatCount(userAdvert.getPraiseCount()));

            // A server background is shown with header_find_bg_icon as the fallback on load
            // failure; when there is no URL, that default drawable is set directly.
            if (!TextUtils.isEmpty(userAdvert.getBgPicture())) {
                ImageLoadProxy.displayWithOptions(userAdvert.getBgPicture(), headerBgImg,
                        ImageLoadProxy.optionsOnFailure(R.drawable.header_find_bg_icon));
            } else {
                headerBgImg.setImageResource(R.drawable.header_find_bg_icon);
            }

            // The "choose background" hint is cleared once a background picture exists and shown
            // again when there is none.
            if (!TextUtils.isEmpty(userAdvert.getBgPicture())) {
                selBgText.setText(null);
            } else {
                selBgText.setText(getResources().getString(R.string.headerbg_eggfind_lv_selbg_txt));
            }
        }
    }

    /**
     * 打开调查问卷界面
     *
     * @param data 问卷数据
     */
    private void openQuestionnaire(DiscoveryCaid data, int position, String popMessage, DiscoveryPost postModel) {
        // postModel.getContacts() must be non-null, because its companyName is put into the intent
        // unconditionally.
        Intent mIntent = new Intent(getActivity(), QuestionNairesDialogActivity.class);
        mIntent.putExtra(KEY_QUESTION, data);
        mIntent.putExtra(KEY_COUNT_POSITION, position);
        mIntent.putExtra(KEY_QUESTION_COMPANY, postModel.getContacts().companyName);

        // The server message is passed on only when it is non-empty; the animated path in openEgg
        // passes null, so no tip is sent.
        if (!StringUtils.isEmpty(popMessage)) {
            mIntent.putExtra(KEY_MESSAGE_TIP, popMessage);
        }
        getActivity().startActivity(mIntent);
    }

    /**
     * 开启彩蛋
     *
     * @param postId     帖子的id
     * @param position   下标
     * @param postModel
     */
    private void openEgg(final String postId, final int position, final DiscoveryPost postModel) {

        // Shows a progress dialog that both the success and error callbacks dismiss.
        showProgress("正在打开彩蛋...");

        HttpParams params = new HttpParams();
        params.put("postId", postId);

        PostRequest postRequest = OkHttpUtils
                .post(Constant.SERVER_URL + "/secret/openCaid")
                .tag("FindEggsFragment")
                .params(params);
        postRequest
                .execute(new JsonCallback<DiscoveryCaidData>(DiscoveryCaidData.class, getActivity()) {
                    @Override
                    public void onError(boolean isFromCache, Call call,
                                        @Nullable okhttp3.Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, DiscoveryCaidData t,
                                          Request request, @Nullable okhttp3.Response response) {
                        dismissProgress();
                        // A code of 0 with status 1 means the egg is already open, so the
                        // questionnaire opens at once with the server message. Any other status
                        // plays the egg animation first and then opens the questionnaire without a
                        // message.
                        if (t != null && t.code == 0) {
                            final DiscoveryCaid data = t.body;
                            if (data.status == 1) {
                                // 彩蛋已打开
                                openQuestionnaire(data, position, t.message, postModel);
                            } else {
                                // 彩蛋未打开
                                if (colorEggsDialog == null) {
                                    colorEggsDialog = new ColorEggsAnimDialog(getActivity());
                                }
                                // The finish listener is replaced on every call, so the reused
                                // dialog always opens the questionnaire for the data, position and
                                // post of this call.
                                colorEggsDialog.setOnFinishAnimationListener(new FAImageView.OnFinishAnimationListener() {
                                    @Override
                                    public void onFinishAnimation(boolean isCache) {
                                        openQuestionnaire(data, position, null, postModel);
                                    }
                                });
                                colorEggsDialog.show();
                            }
                        } else {
                            // 抽奖失败
                            if (noColorEggsDialog == null) {
                                // The failure dialog is created only once, with the message of the
                                // first failure; later failures show that same dialog without
                                // passing the new message.
                                noColorEggsDialog = new NoColorEggsAnimDialog(getActivity(), t.message);
                            }
                            noColorEggsDialog.show();
                        }
                    }

                });
    }

    /**
     * 加载用户的广告统计信息
     */
    private void loadUserAdvert() {
        // Sends no parameters besides the request tag. There is no error handler beyond the
        // callback's default, so a failure leaves the cached header as it was.
        PostRequest postRequest = OkHttpUtils
                .post(Constant.SERVER_URL + "/secret/userAdvertCountInfo")
                .tag("FindEggsFragment");
        postRequest
                .execute(new GsonCallback<DiscoveryUserAdvert>(DiscoveryUserAdvert.class, getActivity()) {

                    @Override
                    public void onResponse(boolean isFromCache, DiscoveryUserAdvert t,
                                          Request request, @Nullable okhttp3.Response response) {
                        // A non-null result is cached before refreshHeader runs, because
                        // refreshHeader reads the advert from the cache and not from the field.
                        if (t != null) {
                            userAdvert = t;
                            ACache.get(MyApplication.getInstance()).put(getAdvertCacheKey(),
                                    userAdvert);
                            refreshHeader(null);
                        }
                    }
                });
    }

    /**
     * Uploads the cropped background through FileUpdownController, then registers the returned URL
     * with the server and updates the cached advert and the header. One progress dialog covers the
     * upload and is dismissed as soon as the upload callback answers.
     */
    private void uploadBgPicture(final String filePath) {
        showProgress(getString(R.string.tip_submit_ing));
        // The upload name is "Img-discover", a random UUID and the extension from
        // FileUtils.getFileExtension, so each upload gets a new name even though the local file
        // path is fixed.
        String nick = new StringBuffer().append("Img-discover").append(UUID.randomUUID()).append(FileUtils.getFileExtension(filePath)).toString();
        final boolean isImg = true;
        FileUpdownController.getInstance(MyApplication.getInstance()).uploadDiscoveryImage(filePath, nick, isImg, new FileUpdownController.NettyFileSendListener() {

            @Override
            public void onSuccess(Message msg, String fileName, String filePath,
                                  Object who, Object cookie) {
                dismissProgress();
                if (msg != null) {
                    // The upload result carries the stored image URL in msg.obj; this is sent as
                    // bgPicture.
                    String url = msg.obj.toString();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("bgPicture", url);
                    // postFormWithTokenSync is a blocking call that runs inside the upload
                    // callback. A code of 0 means the server accepted the URL and returns the
                    // stored picture value in its body.
                    ResultHead<JsonElement> head = OKhttpController.getInstance().postFormWithTokenSync(TAG, Constant.SERVER_URL,
                            "/secret/updateBgPicture", params);
                    if (head.getCode() == 0) {

                        String picture = head.getBody().getAsString();
                        // With no cached advert, a fresh one holding only the picture is created,
                        // so the header shows the new background while its counts stay empty until
                        // loadUserAdvert answers.
                        if (userAdvert == null) {
                            userAdvert = new DiscoveryUserAdvert();
                        }
                        userAdvert.setBgPicture(picture);
                        ACache.get(MyApplication.getInstance()).put(getAdvertCacheKey(), userAdvert);
                        // The header refresh is posted to the UI thread because it changes views;
                        // getActivity() must still be attached when this callback runs.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshHeader(null);
                            }
                        });

                    } else {
                        ToastUtil.showLongToast(getActivity(),
                                getString(R.string.update_personalinfo_toserver_errorinfo));
                    }

                }
            }

            @Override
            public void onFailure(String filePath, String fileName, Object who, Object cookie) {
                // A failed upload shows the same error toast as a rejected bgPicture update.
                dismissProgress();
                ToastUtil.showLongToast(getActivity(),
                        getString(R.string.update_personalinfo_toserver_errorinfo));
            }

            @Override
            public void onProgress(String fileName, boolean isFinished, Long totalSize,
                                   int percent, Object who, Object cookie) {

            }
        });
    }

    /**
     * 帖子举报
     */
    private void reportPost(String postId) {

        // Shows progress while the report request runs. Code 0 shows a success toast, code 2 shows
        // the server message, and any other code closes the dialog without a message.
        showProgress("正在举报...");

        HttpParams params = new HttpParams();
        params.put("postId", postId);
        PostRequest postRequest = OkHttpUtils
                .post(Constant.SERVER_URL + "/secret/userAdvertReport")
                .tag("FindEggsFragment")
                .params(params);
        postRequest
                .execute(new JsonCallback<BaseApiModel>(BaseApiModel.class, getActivity()) {
                    @Override
                    public void onError(boolean isFromCache, Call call,
                                        @Nullable okhttp3.Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, BaseApiModel t, Request request, @Nullable okhttp3.Response response) {
                        dismissProgress();
                        if (t.code == 0) {
                            ToastUtil.showShortToast(getActivity(), "举报成功");
                        } else if (t.code == 2) {
                            ToastUtil.showShortToast(getActivity(), t.message);
                        }
                    }
                });
    }

    /**
     * 自定义图片裁剪
     */
    private void pickPhoto() {
        // Runtime permissions exist only from API 23, which is what SDK_INT > LOLLIPOP_MR1
        // selects. There, the picker opens only after CAMERA and READ_EXTERNAL_STORAGE are both
        // granted; a denial shows a toast and nothing else.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {

                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
                            Bundle bundle = new Bundle();
                            // 标记对照片单选还是多选
                            bundle.putInt("select_mode", 0);
                            // The picker is set up for a single photo with the camera shown, and
                            // with doodling, voice and video turned off. Its result returns to
                            // onActivityResult under SELECT_CUSTOM_PTHOTOS.
                            bundle.putBoolean("extra_need_tuya", false);
                            bundle.putBoolean("is_show_camera", true);
                            bundle.putBoolean("extra_tuya_need_voice", false);
                            bundle.putBoolean("is_show_video", false);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, ResultCode.SELECT_CUSTOM_PTHOTOS);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(getActivity(), getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Below API 23 the permissions come with installation, so the same picker intent is
            // started directly.
            Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
            Bundle bundle = new Bundle();
            // 标记对照片单选还是多选
            bundle.putInt("select_mode", 0);
            bundle.putBoolean("extra_need_tuya", false);
            bundle.putBoolean("is_show_camera", true);
            bundle.putBoolean("extra_tuya_need_voice", false);
            bundle.putBoolean("is_show_video", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, ResultCode.SELECT_CUSTOM_PTHOTOS);
        }
    }

    /**
     * The menu is built once with a single entry and its hint; its first item starts pickPhoto.
     */
    private void showBottomMenu() {
        if (bottomMenuDialog == null) {
            String[] texts = {
                    getString(R.string.headerbg_eggfind_dialog_tag_txt)};
            String[] hints = {
                    getString(R.string.headerbg_eggfind_dialog_hint_txt),};
            // setSelectedMenu receives texts.length, which is 1 for this single-entry menu.
            bottomMenuDialog = new MyBottomMenuDialog(getActivity(), R.style.framedialog)
                    .setMenuTexts(texts, hints).setSelectedMenu(texts.length)
                    .setListener(new MyBottomMenuDialog.BottomStandDilogListener() {

                        @Override
                        public void onItem1Click(View v) {
                            super.onItem1Click(v);

                            pickPhoto();
                        }

                    });
        }

        bottomMenuDialog.show();
    }

    /**
     * The confirm listener is replaced on every call, so the reused dialog always reports the post
     * that was tapped last.
     */
    private void showReportConfirm(final String postId) {
        if (confirmDialog == null) {
            confirmDialog = new MyDialogConfirm(getActivity(), R.style.framedialog);
        }
        confirmDialog.setListener(new MyDialogConfirm.OnDialogCickListener() {

            @Override
            public void onConfirm(View view) {
                reportPost(postId);
            }
        });
        confirmDialog.show();
        // The confirm button is coloured red after show() on every display.
        confirmDialog.getConfirmButton().setTextColor(Color.RED);
    }

    /**
     * Retry shows the loading view and reloads the current page number, which is 1 unless
     * load-more has advanced it.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mProgressLayout.showLoading();
            loadPosts(page);
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the @BindView fields are null; callbacks that are still running check ptr
        // for null before touching views.
        unbinder.unbind();
        // Pairs with the register call in onCreate, so no event handler touches the views after
        // they are unbound.
        EventBus.getDefault().unregister(this);
        // Cancels all requests sent with the "FindEggsFragment" tag: list, advert, praise, open
        // and report.
        OkHttpUtils.getInstance().cancelTag("FindEggsFragment");
    }

    /**
     * Handles two steps of the background flow. The picker result (a chosen photo or a camera
     * shot) starts Crop into bgPicturePath, and a successful crop uploads that file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS) {
            Log.debug(TAG, "findeggsfragment onActivityResult");
            // SELECT_MULTY_PTHOTOS returns a list of paths, of which only the first is cropped; an
            // empty or missing list does nothing.
            if (resultCode == ResultCode.SELECT_MULTY_PTHOTOS) {
                ArrayList<String> files = data.getStringArrayListExtra("key_photos_extra");
                if (files != null && files.size() > 0) {

                    // The destination directory and file are created before cropping. A failure in
                    // createNewFile is only printed, and the crop still starts.
                    File file = new File(bgPicturePath);
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Uri source = Uri.fromFile(new File(files.get(0)));
                    Uri destination = Uri.fromFile(new File(bgPicturePath));
                    // A fixed 108:47 aspect ratio is used. Passing this fragment makes the crop
                    // result come back here with SELECT_CAMER_CLOP.
                    Crop.of(source, destination).withAspect(108, 47).start(getActivity(), this, ResultCode.SELECT_CAMER_CLOP);
                }
            } else if (resultCode == ResultCode.SELECT_TUYA) {// 相机返回
                // The camera branch reads the shot path from the "selCamera" extra; data must be
                // non-null and carry it.
                String cameraPath = data.getStringExtra("selCamera");
                File file = new File(bgPicturePath);
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Uri source = Uri.fromFile(new File(cameraPath));
                Uri destination = Uri.fromFile(new File(bgPicturePath));
                Crop.of(source, destination).withAspect(108, 47).start(getActivity(), this, ResultCode.SELECT_CAMER_CLOP);
            }
        } else if (requestCode == ResultCode.SELECT_CAMER_CLOP) {
            // Uploads only when the crop was confirmed and the output file exists; a cancelled
            // crop leaves the current background.
            if (resultCode == Activity.RESULT_OK) {
                if (new File(bgPicturePath).exists()) {
                    uploadBgPicture(bgPicturePath);
                }
            }
        }
    }

    /**
     * After a login to the server the list is cleared and reloaded from the start, and the header
     * is redrawn for the current user.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventLoginServerEvent(LoginServerEvent event) {
        Log.debug(TAG, "onEventLoginServerEvent");
        refreshPosts(true);
        refreshHeader(null);
    }

    /**
     * The list is reset only when the new account has a non-empty token. The release tip and
     * header are updated for every account change, even without a token.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChangeEvent(AccountChangeEvent event) {
        if (event != null && event.getUserLocal() != null) {
            if (!TextUtils.isEmpty(event.getUserLocal().getToken())) {
                refreshPosts(true);
            }
        }
        updateSendTip();
        refreshHeader(null);
    }

    /**
     * Both this method and refreshColorEggEvent subscribe to UpdateCountEvent, so every such event
     * both adds a praise and marks the egg opened at the same position. Unlike the other handlers,
     * neither declares a thread mode.
     */
    @Subscribe
    public void updataColorEggsCount(UpdateCountEvent event) {
        if (event != null) {
            incrementPraise(event.getPosition());
        }
    }

    /**
     * With isRefresh true, the ids and page go back to their initial values and the list is
     * emptied, so the next load starts from "0"/"0". With false, the list and ids are kept and new
     * posts are only prepended.
     */
    private void refreshPosts(boolean isRefresh) {
        if (isRefresh) {
            lastPostId = "0";
            autoPostId = "0";
            page = 1;
            if (posts != null && posts.size() > 0) {
                posts.clear();
                adapter.notifyDataSetChanged();
            }
        }
        // Re-enables load-more before refreshing, since an earlier empty page may have turned it
        // off.
        load_more_list_view_container.loadMoreFinish(false, true);
        // autoRefresh shows the pull header and calls onRefreshBegin, which runs loadPosts(1).
        ptr.autoRefresh(true);
    }

    /**
     * A release event with status 2 pulls newer posts without clearing the list. The
     * pending-release tip is updated for every release event, including one without a bean.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void publishRefreshEvent(DiscoverNewReleseEvent event) {
        if (event.bean != null) {
            if (event.bean.getStatus() == 2) {
                refreshPosts(false);
            }
        }
        updateSendTip();
    }

    @Subscribe
    public void refreshColorEggEvent(UpdateCountEvent event) {
        if (event != null) {
            int position = event.getPosition();
            if (posts != null && posts.size() > 0) {
                // Marks the egg at position as opened. As in incrementPraise, the guard only
                // checks for a non-empty list, so the position must be a valid index.
                posts.get(position).setIsCaidOpened(1);// 已开彩蛋
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only delegates to BaseFragment; this fragment adds no behaviour of its own on network
     * changes.
     */
    @Override
    protected void onNetChanged(NetUtils.NetType netType) {
        super.onNetChanged(netType);
    }

    @Override
    protected void onNetDisconnected() {
        // Only delegates to BaseFragment; a disconnect does not change the list or the header.
        super.onNetDisconnected();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUserLocalUpdate(UserLocalUpdateEvent event) {
        // Redraws the header with the updated user passed in the event; an event without a user is
        // ignored.
        if (event.userLocal != null) {
            refreshHeader(event.userLocal);
        }
    }

}
