/*
 * Shows a grid of top-level menu entries above a list of link items, with an extra "like" entry
 * whose list holds the current user's liked links. Picking an entry clears the list, sets
 * selectedWinId and posts a request; a reply fills windowList only while selectedWinId still
 * equals the id it was made for, so a late reply for an earlier pick is dropped. When a request
 * fails or cannot be built, data is read from the local store through WindowMessageController and
 * passed to a main-looper Handler whose codes relayout the grid (0), replace the item list (1) or
 * replace the titles (2). A search bar, like/unlike actions and EventBus events for account, login
 * and window-version changes also refill these lists.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.adapters.WindowAdapter;
import com.fendanix.hiibook.adapters.WindowTitleAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.WindowMessageController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.events.WindowVersionChangeEvent;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the click target for the title bar and the list rows, and as a receiver of POST results
 * whose outcome is dispatched by endpoint path in onPostResult.
 */
public class MainWindowFragment extends BaseFragment implements View.OnClickListener, ListView.OnItemClickListener, HttpPostReceiverListener {
	private final String tag = "MainWindowFragment";
	/**
	 * Backing list shared by reference with WindowAdapter; it is always refilled in place with
	 * clear and addAll, so the adapter never needs a new list, only notifyDataSetChanged.
	 */
	private List<WinlinkLocal> windowList = new ArrayList<WinlinkLocal>();
	/**
	 * Shared by reference with WindowTitleAdapter; its size also sets the grid's column count in
	 * updateGridLayout.
	 */
	private List<WinlinkLocal> titleList = new ArrayList<WinlinkLocal>();
	private ListView listView;
	private WindowAdapter windowAdapter;
	private DisplayMetrics metrics;
	private View rootView;
	private Button backButton;
	private Button menuButton;
	private TextView titleView;
	private View loadingView;//加载中的等待框
	private View emptyView;//没有数据时显示的view

	private EditText searchEdit;
	private View searchBar;

	private GridView titleGrid;
	private WindowTitleAdapter titleAdapter;

	/**
	 * -1 means the "like" entry is selected; any other value is the winId of the selected title,
	 * checked by callbacks against the id their request was made for.
	 */
	private int selectedWinId = -1;
	private TextView emptyConfirm;
	private Activity activity;
	/**
	 * Its email goes with every request; the load and like methods log and stop when it is null.
	 */
	private UserLocal currentUser;

	/**
	 * 用于navigation title的item 点击事件
	 *
	 * @param action        <br>        0 点击了title</br>
	 *                      <br>       1 点击了删除</br>
	 *                      <br>       2 点击了喜欢</br>
	 *                      <br>       3 点击了item</br>
	 * @param titlePosition -1: 点击了‘喜欢’
	 */
	public interface OnWindowTitleClickListener {
		/**
		 * action selects the branch of the switch below; titlePosition is only read for action 0,
		 * where -1 picks the like list.
		 */
		public void onTitleClick(View view, int action, WinlinkLocal winlinkLocal, int titlePosition);
	}

	/**
	 * One instance is handed to both the title grid adapter and the item list adapter, so title
	 * taps and row buttons all land in this switch.
	 */
	private OnWindowTitleClickListener titleListener = new OnWindowTitleClickListener() {

		@Override
		public void onTitleClick(View view, int action, WinlinkLocal winlinkLocal, int titlePosition) {
			switch (action) {
				case 0://点击了title item
					//清除listview之前显示的
					windowList.clear();
					windowAdapter.notifyDataSetChanged();

					if (titlePosition == -1) { //点击了‘喜欢’
						// Must be set before loadLikeList, because its callbacks only show data
						// while selectedWinId is -1.
						selectedWinId = -1;

						loadLikeList();

						//友盟统计
						if (winlinkLocal != null) {
							// Analytics event is logged only for a real tap; resetTitleSelection
							// passes a null item, so a programmatic reset logs nothing.
							HashMap<String, String> map = new HashMap<>();
							map.put("喜欢", "1");
							UmengUtils.logEventWithParams(activity, "Windows_title_item", map);
						}
					} else {
						if (winlinkLocal != null) {
							if (loadingView != null)
								loadingView.setVisibility(View.VISIBLE);
							//加载 winItem
							selectedWinId = winlinkLocal.getWinId();
							loadItemsByWinId(winlinkLocal.getWinId());

							//友盟统计
							HashMap<String, String> map = new HashMap<>();
							map.put(winlinkLocal.getTitle(), "1");
							UmengUtils.logEventWithParams(activity, "Windows_title_item", map);
						}
					}
					break;
				case 1: //删除
					if (winlinkLocal != null) {
						if (loadingView != null)
							loadingView.setVisibility(View.VISIBLE);
						// The loading view shown here is hidden by removeLike's callbacks.
						removeLike(winlinkLocal.getWinId(), winlinkLocal);

					}
					break;
				case 2: //添加喜好
					if (winlinkLocal != null) {
						if (loadingView != null)
							loadingView.setVisibility(View.VISIBLE);
						addLike(winlinkLocal.getWinId(), winlinkLocal);
					}
					break;
				case 3:  //点击了item
					// Opens the item's URL and title in HtmlActivity, the same target as a plain
					// row tap in onItemClick.
					Intent intent = HtmlActivity.newIntent(activity, winlinkLocal.getUrl(), winlinkLocal.getTitle(), false);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * 关闭搜索栏并选中‘喜欢’
	 */
	public void resetTitleSelection() {
		// Before onAttach there is no activity, and the calls below need it.
		if (activity == null)
			return;

		if (backButton != null) {
			// Clicking the back button runs onClick, which closes the search bar and hides the
			// keyboard.
			if (backButton.getVisibility() == View.VISIBLE)
				backButton.performClick();
		}
		// Only acts once titles are loaded; selected id -1 highlights the like cell in the grid.
		if (titleList.size() > 0 && titleAdapter != null) {
			//手动选择第一个选项
			titleAdapter.setSelectedWinId(-1);
			titleAdapter.notifyDataSetChanged();
			// Acts as a tap on the like entry with no item, which sets selectedWinId to -1 and
			// reloads the like list.
			titleListener.onTitleClick(null, 0, null, -1);
		}

	}

	/**
	 * 选中默认第一个
	 */
	private void selectFirstTitle() {
		// Used by the empty-view confirm button; it highlights the first menu title and loads its
		// children as if it were tapped at position 0.
		if (activity == null)
			return;
		if (titleList.size() > 0 && titleAdapter != null) {
			//手动选择第一个选项
			titleAdapter.setSelectedWinId(titleList.get(0).getWinId());
			titleAdapter.notifyDataSetChanged();
			titleListener.onTitleClick(null, 0, titleList.get(0), 0);
		}

	}

	private ProgressDialog progressDialog;

	/**
	 * Builds a dialog with the searching message that stays open when the user touches outside it.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(getString(R.string.tip_search_ing));
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Later callbacks reach the application through this field, so it is filled before any
		// view or request exists.
		this.activity = getActivity();
		currentUser = ((MyApplication) this.activity.getApplication()).getCurrentUser();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with unregister in onDestroy, so events are received for the
		// fragment's whole life, not only while its view exists.
		EventBus.getDefault().register(this);
	}

	public void setCurrentUser(UserLocal userLocal) {
		currentUser = userLocal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: metrics must be filled before initViews, since updateGridLayout reads
		// density and screen width, and initViews must run before loadLikeList, which uses
		// windowAdapter.
		rootView = inflater.inflate(R.layout.window, container, false);
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		initViews(rootView);
		bindClickListeners();
		//在首页显示 喜好 的数据
		loadLikeList();

		// This fragment subscribes to the same event, so posting it makes
		// onEventWindowVersionChange load cached root titles into the grid.
		EventBus.getDefault().post(new WindowVersionChangeEvent());
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Looks up the title bar, search bar, loading and empty views, then wires both adapters to the
	 * shared lists and titleListener.
	 */
	private void initViews(View rootView) {
		View titleView = rootView.findViewById(R.id.main_title);
		//更换背景色
		titleView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleView.findViewById(R.id.back);
		this.titleView = (TextView) titleView.findViewById(R.id.title);
		menuButton = (Button) titleView.findViewById(R.id.menu);
		// The back button stays hidden until the search bar opens.
		backButton.setVisibility(View.INVISIBLE);
		menuButton.setBackgroundResource(R.drawable.button_window_menusearch_sel);
		this.titleView.setText(getResources().getString(R.string.main_bottom_window));

		loadingView = rootView.findViewById(R.id.net_jiazai);
		emptyView = rootView.findViewById(R.id.nodataContainer);
		emptyConfirm = (TextView) emptyView.findViewById(R.id.confim);
		initProgressDialog();

		searchBar = rootView.findViewById(R.id.search_title);
		searchBar.findViewById(R.id.search_view).findViewById(R.id.title_bg).setBackgroundResource(0);
		searchEdit = (EditText) searchBar.findViewById(R.id.search_view).findViewById(R.id.editText1);

		searchBar.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton.performClick();
			}
		});
		// The hint is blanked while the field has focus and set back to the search prompt when
		// focus leaves.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean b) {
				if (b) {
					searchEdit.setHint("");
				} else {
					searchEdit.setHint("搜索");
				}
			}
		});
		// Only the IME search action with a non-empty query starts a search and returns true to
		// consume the key; anything else returns false so default handling runs.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					String query = searchEdit.getText().toString();
					if (!query.contentEquals("")) {
						// The list is emptied before the request so old results are not mixed with
						// the search reply.
						windowList.clear();
						windowAdapter.notifyDataSetChanged();
						searchItems(query);
						return true;
					}
				}
				return false;
			}
		});


		listView = (ListView) rootView.findViewById(R.id.window);
		View gridContainer = rootView.findViewById(R.id.grid_receivers);
		// The adapter keeps the titleList reference, so later clear and addAll calls reach it
		// without a new adapter.
		titleAdapter = new WindowTitleAdapter(activity, titleList);
		titleAdapter.setTitleListener(titleListener);

		titleGrid = (GridView) gridContainer.findViewById(R.id.grid);
		titleGrid.setAdapter(titleAdapter);

		//设置item的长度
		updateGridLayout(20);

		windowAdapter = new WindowAdapter(activity, windowList);
		windowAdapter.setListener(titleListener);
		listView.setAdapter(windowAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * @param gridItemNum Grid 额外的item 个数
	 */
	private void updateGridLayout(int gridItemNum) {
		//计算grid的显示项目,item的宽度为75dp
		LinearLayout.LayoutParams titleGridParams = null;

		// Column count is one per title, plus gridItemNum extras, plus one for the like cell.
		int numColums = titleList.size() + gridItemNum + 1; //1表示喜好

		// Each column starts at 75dp in pixels, spare screen width is shared out among the
		// columns, and the grid is made as wide as all columns together. For example, with density
		// 2, a 1080px wide screen, 3 titles and gridItemNum 0: numColums is 4, width 150,
		// realWidth 600, so each column gets (1080-600)/4 = 120 more, giving width 270 and
		// realWidth 1080.
		int width = (int) (75 * metrics.density); //item 默认的宽度
		int realWidth = numColums * width;

		int avaterWidth = (metrics.widthPixels - realWidth) / numColums;

		// When the columns already exceed the screen the share is zero or negative and is skipped;
		// with the 20 extras above, 21 columns at 150px give 3150px and the share is
		// (1080-3150)/21 = -98, so the width stays 150.
		if (avaterWidth > 0) {
			width += avaterWidth;
			realWidth = numColums * width;
		}
		//最终的宽度
		titleGridParams = new LinearLayout.LayoutParams(realWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleGrid.setLayoutParams(titleGridParams);
		titleGrid.setColumnWidth(width);
		titleGrid.setNumColumns(numColums);

		titleAdapter.notifyDataSetChanged();
	}

	/**
	 * Back, menu and empty-confirm clicks all go to onClick, which tells them apart by view
	 * identity.
	 */
	private void bindClickListeners() {
		emptyConfirm.setOnClickListener(this);
		this.menuButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
	}

	/**
	 * A sync with the server is started each time the fragment becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		//先同步server的数据
		WindowMessageController.getInstance(activity.getApplication()).syncWinlinks();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end here pairs with page start in onResume, so each visible period is timed as one
		// analytics page view.
		MobclickAgent.onPageEnd("MainScreenWindow");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreenWindow");
	}

	/**
	 * The menu button opens the search bar, back closes it, and the empty-view confirm loads the
	 * first menu title.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.menuButton) {
			toggleSearchBar(true);
		} else if (v == this.backButton) {
			toggleSearchBar(false);
		} else if (v == emptyConfirm) {
			selectFirstTitle();
		}
	}

	/**
	 * The back button is made INVISIBLE so it keeps its place in the title bar, while the search
	 * bar is GONE and gives up its space.
	 */
	private void toggleSearchBar(boolean show) {
		if (show) {
			backButton.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
			searchBar.setVisibility(View.GONE);
			hideKeyboard();
		}
	}

	/**
	 * Posts the query with the user's email; a non-null parseable reply replaces windowList, and
	 * otherwise the list stays as the caller left it, already empty.
	 */
	private void searchItems(String title) {
		if (title == null || title.contentEquals(""))
			Toast.makeText(activity, "请输入查询内容", Toast.LENGTH_SHORT).show();
		else {
			loadingView.setVisibility(View.VISIBLE);

			try {
				// Every request in this class carries the same tag string.
				PostRequest request = OkHttpUtils.post(Constant.SERVER + "/secret/queryItemList")
						.tag("MainWindowFragment")
						.params("email", currentUser.getEmail())
						.params("title", title);
				request.setCertificates(new InputStream[0]);
				request.execute(new GsonCallback<String>(String.class, activity.getApplication()) {
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response,
										@Nullable Exception e) {
						// Base error handling runs first; then the loading view is hidden.
						super.onError(isFromCache, call, response, e);
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						if (t != null) {
							List<WinlinkLocal> winlinks = GsonUtils.jsonToList(t, WinlinkLocal.class);
							if (winlinks != null) {
								windowList.clear();
								windowList.addAll(winlinks);
								windowAdapter.notifyDataSetChanged();
							}
						}

						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);
					}
				});
			} catch (Exception e) {
				if (loadingView != null)
					loadingView.setVisibility(View.INVISIBLE);
			}
		}
	}


	/**
	 * 加载menu
	 */
	private void loadMenu() {
		// Asks the server for all menu titles; on success they are saved locally, sorted and put
		// into titleList, then code 0 relayouts the grid.
		try {
			PostRequest request = OkHttpUtils.post(Constant.SERVER + "/secret/findMenuAll")
					.tag("MainWindowFragment");
			request.setCertificates(new InputStream[0]);

			request.execute(new GsonCallback<String>(String.class, activity.getApplication()) {
				@Override
				public void onError(boolean isFromCache, Call call, @Nullable Response response,
									@Nullable Exception e) {
					super.onError(isFromCache, call, response, e);

					if (loadingView != null)
						loadingView.setVisibility(View.INVISIBLE);
					// Cached root titles are used only while no titles are shown yet, so a failed
					// refresh never replaces titles already on screen.
					if (titleList.size() < 1) {
						//查找本地缓存的
						List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findRootWinlinks();
						if (winlinks != null) {
							sortWindows(winlinks);
							Message message = new Message();
							message.what = 2;
							message.obj = winlinks;
							handler.sendMessage(message);
						}
					}
				}

				@Override
				public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
					if (loadingView != null)
						loadingView.setVisibility(View.INVISIBLE);
					if (t != null) {
						List<WinlinkLocal> winlinks = GsonUtils.jsonToList(t, WinlinkLocal.class);

						if (winlinks != null) {
							//保存数据
							if (activity != null)
								WindowMessageController.getInstance(activity.getApplication()).saveWinlinks(winlinks);
							// Sorting happens after saving, so only the displayed list is in sort
							// order.
							sortWindows(winlinks);

							titleList.clear();
							titleList.addAll(winlinks);
							handler.sendEmptyMessage(0);
						}
					}
				}
			});
		} catch (Exception e) {
			if (loadingView != null)
				loadingView.setVisibility(View.INVISIBLE);
			if (titleList.size() < 1) {
				//查找本地缓存的
				List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findRootWinlinks();
				if (winlinks != null) {
					sortWindows(winlinks);
					Message message = new Message();
					message.what = 2;
					message.obj = winlinks;
					handler.sendMessage(message);
				}
			}
		}

	}


	/**
	 * @param winItemId 用于在回调里面判断
	 */
	private void loadItemsByWinId(final int winItemId) {
		// Loads the children of one menu entry, switching the adapter out of like mode first.
		if (currentUser == null) {
			Log.info(tag, "currentuser is null");
			return;
		}

		//判断喜好跟菜单项的显示方式
		windowAdapter.setLikeMode(false);


		// When the controller reports support, the menu is refreshed and the items are fetched
		// from the server; otherwise the children come straight from the local store on a pool
		// thread.
		if(WindowMessageController.getInstance(activity.getApplication()).isSupported()) {
			WindowMessageController.getInstance(activity.getApplication()).refreshMenu();
			try {
				PostRequest request = OkHttpUtils.post(Constant.SERVER + "/secret/findItemList")
						.tag("MainWindowFragment")
						.params("winId", "" + winItemId).params("email", currentUser.getEmail());

				request.setCertificates(new InputStream[0]);

				request.execute(new GsonCallback<String>(String.class, activity.getApplication()) {
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response,
										@Nullable Exception e) {
						super.onError(isFromCache, call, response, e);
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);

						//如果选中的是Winlink，则从菜单读取
						if (selectedWinId == winItemId) {
							//查找本地缓存的
							List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findChildWinlinks(winItemId);
							if (winlinks != null) {
								sortWindows(winlinks);
								Message message = new Message();
								message.what = 1;
								message.obj = winlinks;
								handler.sendMessage(message);
							}
						}
					}

					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);
						// A null body leaves the list empty, as titleListener cleared it before
						// the request.
						if (t != null) {
							List<WinlinkLocal> winlinks = GsonUtils.jsonToList(t, WinlinkLocal.class);

							//如果选中的是Winlink，则显示
							if (selectedWinId == winItemId) {
								if (winlinks != null) {
									sortWindows(winlinks);
									windowList.clear();
									windowList.addAll(winlinks);
									windowAdapter.notifyDataSetChanged();

									//保存数据
									if (activity != null)
										WindowMessageController.getInstance(activity.getApplication()).storeWinlinks(winlinks);
								}
							}
						}
					}
				});
			} catch (Exception e) {
				if (loadingView != null)
					loadingView.setVisibility(View.INVISIBLE);

				//如果选中的是Winlink，则从菜单读取
				if (selectedWinId == winItemId) {
					//查找本地缓存的
					List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findChildWinlinks(winItemId);
					if (winlinks != null) {
						sortWindows(winlinks);
						Message message = new Message();
						message.what = 1;
						message.obj = winlinks;
						handler.sendMessage(message);
					}
				}
			}
		}
		else{
			//加载本地的 menu
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; the sorted result goes to the main-looper handler
					// as code 1 so the list is changed there.
					List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findChildWinlinks(winItemId);
					if (winlinks != null) {
						sortWindows(winlinks);
						Message message = new Message();
						message.what = 1;
						message.obj = winlinks;
						handler.sendMessage(message);
					}
				}
			});
		}
	}

	/**
	 * Bound to the main looper, so list and view updates from background work run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// titleList was already refilled by the sender; only the grid columns are
					// recomputed, with no extra columns.
					updateGridLayout(0);
					break;
				case 1:
					// Replaces the visible items and shows the empty view when the new list has no
					// entries.
					List<WinlinkLocal> winlinks = (List<WinlinkLocal>) msg.obj;
					if (winlinks != null) {
						windowList.clear();
						windowList.addAll(winlinks);
						windowAdapter.notifyDataSetChanged();

						if (emptyView != null) {
							if (windowList.size() == 0)
								emptyView.setVisibility(View.VISIBLE);
							else
								emptyView.setVisibility(View.GONE);
						}
					}
					break;
				case 2:
					List<WinlinkLocal> roots = (List<WinlinkLocal>) msg.obj;
					// A null or empty root list is ignored, so an empty cache never clears titles
					// already shown.
					if (roots != null && roots.size() > 0) {
						titleList.clear();
						titleList.addAll(roots);

						updateGridLayout(0);
					}
					break;
			}
		}
	};

	/**
	 * 加载最顶层喜欢列表
	 */
	private void loadLikeList() {
		// Loads the user's liked links and switches the adapter to like mode.
		if (currentUser == null)
			Log.info(tag, "currentuser is null");
		else {
			//判断喜好跟菜单项的显示方式
			windowAdapter.setLikeMode(true);

			try {
				PostRequest request = OkHttpUtils.post(Constant.SERVER + "/secret/findLikeList")
						.tag("MainWindowFragment").params("email", currentUser.getEmail());
				request.setCertificates(new InputStream[0]);
				request.execute(new GsonCallback<String>(String.class, activity.getApplication()) {
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response,
										@Nullable Exception e) {
						super.onError(isFromCache, call, response, e);
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);

						//如果选中的是喜好，则显示
						if (selectedWinId == -1) {
							//查找本地缓存的like 列表
							List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findSavedWinlinksForUser(currentUser);
							if (winlinks != null) {
								sortWindows(winlinks);
								Message message = new Message();
								message.what = 1;
								message.obj = winlinks;
								handler.sendMessage(message);

								if (winlinks.size() > 0)
									emptyView.setVisibility(View.GONE);
								else
									emptyView.setVisibility(View.VISIBLE);
							} else
								emptyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);

						//如果选中的是喜好，则显示
						if (selectedWinId == -1) {

							List<WinlinkLocal> winlinks = GsonUtils.jsonToList(t, WinlinkLocal.class);

							if (winlinks != null) {
								sortWindows(winlinks);
								windowList.clear();
								windowList.addAll(winlinks);
								windowAdapter.notifyDataSetChanged();

								//保存数据
								if (activity != null)
									WindowMessageController.getInstance(activity.getApplication()).saveWinlinksForUser(winlinks, currentUser);

								if (winlinks.size() > 0)
									emptyView.setVisibility(View.GONE);
								else
									emptyView.setVisibility(View.VISIBLE);
							} else
								emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
			} catch (Exception e) {
				if (loadingView != null)
					loadingView.setVisibility(View.INVISIBLE);

				//如果选中的是喜好，则显示
				if (selectedWinId == -1) {
					//查找本地缓存的like 列表
					List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findSavedWinlinksForUser(currentUser);
					if (winlinks != null) {
						sortWindows(winlinks);
						Message message = new Message();
						message.what = 1;
						message.obj = winlinks;
						handler.sendMessage(message);
					}
				}
			}
		}

	}


	/**
	 * Sorts in place, ascending by getSort(), with the compareTo result turned into -1, 0 or 1.
	 */
	private void sortWindows(List<WinlinkLocal> winlinks) {
		Collections.sort(winlinks, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareWinlinks((WinlinkLocal) o1, (WinlinkLocal) o2);
			}

			public int compareWinlinks(WinlinkLocal o1, WinlinkLocal o2) {
				int result = 0;
				try {
					result = o1.getSort().compareTo(o2.getSort());
					if (result > 0) {
						return 1;
					} else if (result == 0) {
						return 0;
					} else {
						return -1;
					}
				} catch (Exception e) {

				}
				return 0;
			}
		});
	}


	/**
	 * 加喜好
	 *
	 * @param winItemId  要添加的winId
	 * @param winlinkLocal 在回调里面更新
	 */
	private void addLike(final int winItemId, final WinlinkLocal winlinkLocal) {

		// Marks a link as liked on the server; on reply the item, its like count, the local store
		// and the list are updated.
		if (currentUser == null)
			Log.info(tag, "currentuser is null");
		else {
			try {
				PostRequest request = OkHttpUtils.post(Constant.SERVER + "/secret/addLikeLink")
						.tag("MainWindowFragment")
						.params("email", currentUser.getEmail()).params("winId", "" + winItemId);

				request.setCertificates(new InputStream[0]);

				request.execute(new GsonCallback<String>(String.class, activity.getApplication()) {
					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						// The like flag is set on every reply, before the body is read.
						winlinkLocal.setIslike(1);

						if (t != null) {
							//{"likeCount":3}
							JsonElement jsonElement = new JsonParser().parse(t);

							// Only a JSON object with a likeCount key changes the count; a body of
							// {"likeCount":3} sets it to 3, and any other body leaves the count as
							// it was.
							if(jsonElement!=null && jsonElement.isJsonObject()){
								JsonObject jsonObject = jsonElement.getAsJsonObject();

								if(jsonObject!=null && jsonObject.has("likeCount")){
									int likeCount = jsonElement.getAsJsonObject().get("likeCount").getAsInt();
									winlinkLocal.setLikeCount(likeCount);
								}
							}
						}

						// While the like list is shown, the item is taken out of windowList.
						if (windowAdapter.isLikeMode()) {
							windowList.remove(winlinkLocal);
						}

						// The single updated item is saved into this user's local like list.
						List<WinlinkLocal> winlinkLocals = new ArrayList<WinlinkLocal>();
						winlinkLocals.add(winlinkLocal);
						WindowMessageController.getInstance(activity.getApplication())
								.saveWinlinksForUser(winlinkLocals, currentUser);

						windowAdapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删喜好
	 *
	 * @param winItemId  用于在回调里面判断
	 * @param winlinkLocal 在回调里面更新
	 */
	private void removeLike(final int winItemId, final WinlinkLocal winlinkLocal) {

		// Removes a like on the server; only a non-null reply changes the item's flag, the list
		// and the local store.
		if (currentUser == null)
			Log.info(tag, "currentuser is null");
		else {
			try {
				PostRequest request = OkHttpUtils.post(Constant.SERVER + "/secret/delLikeLink")
						.tag("MainWindowFragment")
						.params("winId", "" + winItemId)
						.params("email", currentUser.getEmail());
				request.setCertificates(new InputStream[0]);

				request.execute(new GsonCallback<String>(String.class, activity.getApplication()) {
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response,
										@Nullable Exception e) {
						super.onError(isFromCache, call, response, e);
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);

						//如果选中的是Winlink，则显示
						if (selectedWinId == winItemId) {
							//查找本地缓存的
							List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findChildWinlinks(winItemId);
							if (winlinks != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = winlinks;
								handler.sendMessage(message);
							}
						}
					}

					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						if (loadingView != null)
							loadingView.setVisibility(View.INVISIBLE);


						if (t != null) {
							winlinkLocal.setIslike(0);

							// In like mode the unliked item leaves the visible list; in menu mode
							// it stays with its flag cleared.
							if (windowAdapter.isLikeMode()) {
								windowList.remove(winlinkLocal);
							}
							//从本地like 列表删除数据
							if (activity != null)
								WindowMessageController.getInstance(activity.getApplication())
										.unsaveWinlink(winlinkLocal, currentUser);

							windowAdapter.notifyDataSetChanged();
							// The empty view follows the list size after removal, so unliking the
							// last liked item shows it.
							if (emptyView != null) {
								if (windowList.size() == 0)
									emptyView.setVisibility(View.VISIBLE);
								else
									emptyView.setVisibility(View.GONE);
							}
						}
					}
				});
			} catch (Exception e) {

				if (loadingView != null)
					loadingView.setVisibility(View.INVISIBLE);

				//如果选中的是Winlink，则显示
				if (selectedWinId == winItemId) {
					//查找本地缓存的
					List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findChildWinlinks(winItemId);
					if (winlinks != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = winlinks;
						handler.sendMessage(message);
					}
				}
			}

		}
	}


	/*============================item click ========================*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes windowList directly, the list backing the adapter.
		Intent intent = HtmlActivity.newIntent(activity, windowList.get(position).getUrl(), windowList.get(position).getTitle(), false);
		startActivity(intent);
	}

	@Override
	public void onPostResult(int status, ResultHead<JsonElement> result, String url, Object tag) {
		if (loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);


		if (status == 0) {
			if (result.getMethod().contentEquals("/secret/findMenuAll")) {
				ArrayList<WinlinkLocal> winlinks = GsonUtils.resultToList(result, WinlinkLocal.class);

				if (winlinks != null) {
					//保存临时的数据到本地
					if (activity != null)
						WindowMessageController.getInstance(activity.getApplication()).saveWinlinks(winlinks);

					titleList.clear();
					titleList.addAll(winlinks);
					handler.sendEmptyMessage(0);
				}
			} else if (result.getMethod().contentEquals("/secret/findItemList")) {
				ArrayList<WinlinkLocal> winlinks = GsonUtils.resultToList(result, WinlinkLocal.class);
				// For item lists the tag holds the int win id, so a reply for an entry no longer
				// selected is dropped.
				int winItemId = (int) tag;

				if (selectedWinId == winItemId && winlinks != null) {
					windowList.clear();
					windowList.addAll(winlinks);
					windowAdapter.notifyDataSetChanged();

					//保存数据
					if (activity != null)
						WindowMessageController.getInstance(activity.getApplication()).storeWinlinks(winlinks);
				}
			} else if (result.getMethod().contentEquals("/secret/findLikeList")) {
				//如果选中的是喜好，则直接显示
				if (selectedWinId == -1) {
					ArrayList<WinlinkLocal> winlinks = GsonUtils.resultToList(result, WinlinkLocal.class);
					if (winlinks != null) {
						windowList.clear();
						windowList.addAll(winlinks);
						windowAdapter.notifyDataSetChanged();

						//保存数据
						if (activity != null)
							WindowMessageController.getInstance(activity.getApplication()).saveWinlinksForUser(winlinks, currentUser);
					}
				}
			} else if (result.getMethod().contentEquals("/secret/addLikeLink")) {
				if (tag instanceof WinlinkLocal) {
					WinlinkLocal winlinkLocal = (WinlinkLocal) tag;

					// Unlike addLike's reply parsing, this path only adds one to the stored like
					// count.
					winlinkLocal.setIslike(1);
					//更新num, 这里只做简单的递增
					winlinkLocal.setLikeCount(winlinkLocal.getLikeCount() + 1);

					// In like mode the item is taken out of the visible list, matching addLike's
					// response handling.
					if (windowAdapter.isLikeMode())
						windowList.remove(winlinkLocal);

					List<WinlinkLocal> winlinkLocals = new ArrayList<WinlinkLocal>();
					winlinkLocals.add(winlinkLocal);
					WindowMessageController.getInstance(activity.getApplication())
							.saveWinlinksForUser(winlinkLocals, currentUser);
				}
				windowAdapter.notifyDataSetChanged();
			} else if (result.getMethod().contentEquals("/secret/delLikeLink")) {
				if (tag instanceof WinlinkLocal) {
					WinlinkLocal winlinkLocal = (WinlinkLocal) tag;

					winlinkLocal.setIslike(0);

					if (windowAdapter.isLikeMode()) {
						windowList.remove(winlinkLocal);
					}
					//从本地like 列表删除数据
					if (activity != null)
						WindowMessageController.getInstance(activity.getApplication())
								.unsaveWinlink(winlinkLocal, currentUser);
				}
				windowAdapter.notifyDataSetChanged();
			} else if (result.getMethod().contentEquals("/secret/queryItemList")) {
				ArrayList<WinlinkLocal> winlinks = GsonUtils.resultToList(result, WinlinkLocal.class);

				if (winlinks != null) {
					windowList.clear();
					windowList.addAll(winlinks);
					windowAdapter.notifyDataSetChanged();
				}
			}
		}
		//请求失败时，直接从数据库中获取
		else if (result != null && activity != null) {
			// On failure the cached data for the failed endpoint is read on a pool thread, then
			// handed to the main-looper handler.
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (result.getMethod().contentEquals("/secret/findMenuAll")) {
						// Cached titles are loaded only when none are shown yet, matching
						// loadMenu's fallback.
						if (titleList.size() < 1) {
							//查找本地缓存的
							List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findRootWinlinks();
							if (winlinks != null) {
								Message message = new Message();
								message.what = 2;
								message.obj = winlinks;
								handler.sendMessage(message);
							}
						}
					} else if (result.getMethod().contentEquals("/secret/findLikeList")) {
						if (selectedWinId == -1) {
							//查找本地缓存的like 列表
							List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findSavedWinlinksForUser(currentUser);
							if (winlinks != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = winlinks;
								handler.sendMessage(message);
							}
						}
					} else if (result.getMethod().contentEquals("/secret/findItemList")) {
						// The int win id from the tag makes sure the cached children belong to the
						// entry still selected.
						int winItemId = (int) tag;
						//如果选中的是Winlink，则显示
						if (selectedWinId == winItemId) {
							//查找本地缓存的
							List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findChildWinlinks(winItemId);
							if (winlinks != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = winlinks;
								handler.sendMessage(message);
							}
						}
					}
				}
			});
		}
	}

	/*===========eventbus onevent=============*/
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventAccountChange(AccountChangeEvent accountChangeEvent) {
		// A null event or deletion of the current user is ignored; any other action switches to
		// the user it carries.
		if (accountChangeEvent == null || accountChangeEvent.getAction() == AccountChangeEvent.DELETE_CURRENT_USER)
			return;

		currentUser = accountChangeEvent.getUserLocal();

		//刷新title
		EventBus.getDefault().post(new WindowVersionChangeEvent());

		resetTitleSelection();
	}

	/**
	 * Runs on a background thread, so the store is read there and the root titles reach the grid
	 * through handler code 2.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventWindowVersionChange(WindowVersionChangeEvent event) {
		List<WinlinkLocal> winlinks = WindowMessageController.getInstance(activity.getApplication()).findRootWinlinks();
		if (winlinks != null) {
			Message message = new Message();
			message.what = 2;
			message.obj = winlinks;
			handler.sendMessage(message);
		}
	}

	/**
	 * After a server login the like list is fetched again and a sync is started, as in onStart.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventLoginServerEvent(LoginServerEvent loginServerEvent) {
		//用户登录之后，加载like列表
		loadLikeList();

		//同步server的数据
		WindowMessageController.getInstance(activity.getApplication()).syncWinlinks();
	}
}
