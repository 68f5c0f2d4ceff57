/*
 * Shows the contents of an archive attachment as a folder tree that can be browsed. The intent
 * extras give either a mail attachment or a meeting annex, from which a server path and, for local
 * attachments, a local path are worked out. In upload mode, onCreate first asks /file/isexists
 * whether the server has the file; if it does not, the file is uploaded through
 * FileUpdownController before /comfile/comall is asked for the listing. The server returns one
 * flat list whose entry names are full inner paths. allFiles keeps that list, fileList is the
 * visible slice picked out by getRootFile or geNextFile, and pathStack records the opened folders
 * so the back button can rebuild the parent listing.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.ZipFileListAdapter;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.callback.PostReceiverCallback;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.netclient.bean.ComFile;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.OnlinePahtUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZipOnlineActivity extends Activity implements
		HttpPostReceiverListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private View daohangView;
	private TextView titleView;
	private Button menuButton;
	private Button backButton;

	private TextView filePathView;
	private ListView mListView;
	private ZipFileListAdapter zipAdapter;
	private ArrayList<ComFile> fileList = new ArrayList<ComFile>();
	private List<ComFile> allFiles = new ArrayList<ComFile>();

	/**
	 * Title for the header; stays empty when the extra is neither a MailAttachment nor a
	 * MeetingAnnexsLocal.
	 */
	private String name = "";
	private String tag = "ZipOnlineActivity";
	private Serializable curSerialObj;
	/**
	 * The server-side form of the path, made by FileUtils.getPathByType; localPath is set only for
	 * a MailAttachment that has a local path.
	 */
	private String netPath;
	private String localPath;
	private List<String> pathStack = new ArrayList<String>();

	public static Intent actionIntent(Context context, Serializable obj) {
		// Without the flag, upload mode is on.
		return actionIntent(context, obj, true);
	}

	public static Intent actionIntent(Context context, Serializable obj,
			boolean isUpload) {
		Intent intent = new Intent(context, ZipOnlineActivity.class);
		intent.putExtra("obj", obj);
		intent.putExtra("upload", isUpload);
		return intent;
	}

	/**
	 * Filled from the "upload" extra in initData, which defaults to false when the extra is
	 * missing.
	 */
	private boolean isNeedUpload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select);
		// initData must come first: initView sets the title from name, and the requests below need
		// netPath or localPath.
		initData();
		initView();
		initListener();
		if (!isNeedUpload) {
			postGetData(netPath, null);
		} else {
			// Upload mode prefers the local path, so a file that is missing on the server can be
			// uploaded from the device.
			if (!TextUtils.isEmpty(localPath)) {
				postData(localPath);
			} else {
				postData(netPath);
			}
		}

	}

	private void initView() {
		daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) daohangView.findViewById(R.id.back);
		menuButton = (Button) daohangView.findViewById(R.id.menu);
		menuButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
		menuButton.setVisibility(View.VISIBLE);
		titleView = (TextView) daohangView.findViewById(R.id.title);
		titleView.setText(name);
		filePathView = (TextView) findViewById(R.id.file_path);
		filePathView.setText("/");
		mListView = (ListView) findViewById(R.id.listView1);
		zipAdapter = new ZipFileListAdapter(this, fileList);
		mListView.setAdapter(zipAdapter);
	}

	private void initData() {
		curSerialObj = getIntent().getSerializableExtra("obj");
		isNeedUpload = getIntent().getBooleanExtra("upload", false);
		// A local path wins over a server path: the local path is converted with type 3 and the
		// server path with type 2. If both are null, netPath stays null.
		if (curSerialObj instanceof MailAttachment) {
			MailAttachment attachment = (MailAttachment) curSerialObj;
			if (attachment.getPath() != null) {
				Log.info(tag, "local path:" + attachment.getPath());
				localPath = attachment.getPath();
				netPath = FileUtils.getPathByType(attachment.getPath(), 3);
			} else if (attachment.getServerPaht() != null) {
				Log.info(tag, "server path:" + attachment.getServerPaht());
				netPath = FileUtils.getPathByType(attachment.getServerPaht(), 2);
			}
			name = attachment.getName();
		} else if (curSerialObj instanceof MeetingAnnexsLocal) {
			MeetingAnnexsLocal annex = (MeetingAnnexsLocal) curSerialObj;
			netPath = FileUtils.getPathByType(annex.getAnnexPath(), 2);
			name = annex.getAnnexName();
		}
	}

	private void initListener() {
		daohangView.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	private void postGetData(String filePaht, String password) {
		Map<String, String> map = new HashMap<String, String>();
		// The password is added only when it is non-null; every call in this class passes null.
		map.put("filePath", filePaht);
		if (password != null) {
			map.put("password", password);
		}
		Log.info(tag, "param path" + ":" + filePaht + " " + password);
		OkHttpUtils.post(Constant.postfileExistUrl + "/comfile/comall").tag(tag)
				.execute(new PostReceiverCallback("/comfile/comall", map, filePaht, this));
	}

	private void postData(String localPath) {
		// The parameter hides the field. The server is asked about the converted path, while the
		// raw local path travels as the extra object so the upload can read the file.
		String md5Paht = FileUtils.getPathByType(localPath, 3);
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", md5Paht);
		Log.info(tag, "param path" + ":" + md5Paht);
		OkHttpUtils.post(Constant.postfileExistUrl + "/file/isexists").tag(tag)
				.execute(new PostReceiverCallback("/file/isexists", map, localPath, this));
	}

	/*
	 * 获取根目录文件
	 */
	public List<ComFile> getRootFile() {
		// A root entry has no slash, or a single slash as its last character: "a.txt" and "docs/"
		// are kept, and "docs/a.txt" is dropped.
		List<ComFile> newList = new ArrayList<ComFile>();
		String path;
		for (Iterator<ComFile> it = allFiles.iterator(); it.hasNext();) {
			ComFile comFile = it.next();
			path = comFile.getFileName();
			int index = path.indexOf("/");
			if (index == -1) {
				newList.add(comFile);
			}
			if (index == path.length() - 1) {
				newList.add(comFile);
			}
		}
		return newList;
	}

	/*
	 * 获取文件列表，根据关键词去除关键词以后的文件列表
	 */
	public List<ComFile> geNextFile(String prevPath) {
		List<ComFile> newList = new ArrayList<ComFile>();
		String path;
		for (Iterator<ComFile> it = allFiles.iterator(); it.hasNext();) {
			ComFile comFile = it.next();
			path = comFile.getFileName();
			// The match can be anywhere in the name, and every occurrence is removed. With
			// prevPath "docs/": "docs/a.txt" becomes "a.txt" and is kept, "docs/sub/" becomes
			// "sub/" and is kept, "docs/sub/b.txt" becomes "sub/b.txt" and is dropped, and "docs/"
			// itself becomes "" and is skipped.
			if (path.contains(prevPath)) {
				path = path.replace(prevPath, "");
				if (!path.contentEquals("")) {
					int index = path.indexOf("/");
					if (index == -1) {
						newList.add(comFile);
					}
					if (index == path.length() - 1) {
						newList.add(comFile);
					}
				}
			}
		}
		return newList;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 shows msg.obj as a short toast; other codes are ignored.
			switch (msg.what) {
			case 1:
				Toast.makeText(ZipOnlineActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPostResult(int code, ResultHead<JsonElement> res,
			String message, Object tempOjb) {
		// Code 0 is success for either request. Code 2 is acted on only for /file/isexists, and
		// any other code is ignored without a message.
		if (code == 0) {
			if (res.getMethod().contentEquals("/comfile/comall")) {
				List<ComFile> files = GsonUtils.resultToList(res,
						ComFile.class);
				if (files != null) {
					// allFiles holds the whole flat listing. It is appended to, never cleared, and
					// every view is filtered out of it.
					allFiles.addAll(files);
					fileList.clear();
					fileList.addAll(getRootFile());
					zipAdapter.notifyDataSetChanged();
				}
			} else if (res.getMethod().contentEquals("/file/isexists")) {
				// true means the server already has the file, so the listing is requested straight
				// away. false means the file is uploaded first and listed from onSuccess.
				boolean isOK = GsonUtils.jsonToObj(res, boolean.class).booleanValue();
				if (isOK) {
					postGetData(netPath, null);
				} else {
					final String localPaht = (String) tempOjb;
					// The local path is given both as the file to send and as the task key. On
					// success the listing is requested, which appends to allFiles; a failure is
					// only logged, and the list stays empty.
					FileUpdownController.getInstance(getApplication())
							.queueTask(localPaht, true, localPaht,
									0,
									new FileUpdownController.NettyFileSendListener() {

										@Override
										public void onSuccess(Message serVerMsg, 
												String addressKey, String msg,
												Object obj, Object curObj) {
											postGetData(netPath, null);
										}

										@Override
										public void onFailure(
												String addressKey, String msg,
												Object obj, Object curObj) {
											Log.info(tag, addressKey
													+ " send fail: " + msg);
										}

										@Override
										public void onProgress(
												String addressKey,
												boolean isUpload,
												Long progress, int fileType,
												Object obj, Object curObj) {
											Log.info(tag,
													addressKey + " "
															+ progress);
										}
									});
				}
			}
		} else if (code == 2) {
			// Code 2 for the existence check is handled like a false answer: upload, then request
			// the listing.
			if (res.getMethod().contentEquals("/file/isexists")) {
				final String localPaht = (String) tempOjb;
				Log.info(tag, "开始上传：" + localPaht);
				FileUpdownController.getInstance(getApplication())
						.queueTask(localPaht, true, localPaht,
								0,
								new FileUpdownController.NettyFileSendListener() {

									@Override
									public void onSuccess(Message serVerMsg, 
											String addressKey, String msg,
											Object obj, Object curObj) {
										postGetData(netPath, null);
									}

									@Override
									public void onFailure(String addressKey,
											String msg, Object obj,
											Object curObj) {
										Log.info(tag, addressKey + " send fail: "
												+ msg);
									}

									@Override
									public void onProgress(String addressKey,
											boolean isUpload, Long progress,
											int fileType, Object obj,
											Object curObj) {
										Log.info(tag, addressKey + " " + progress);
									}
								});
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// A label of "/" means the root is showing, so back closes the screen instead of
			// moving up.
			if (filePathView.getText().toString().contentEquals("/")) {
				finish();
			} else {
				String parentPath = getPathFromStack();
				fileList.clear();
				// null means only one folder level was open. The root listing is rebuilt and the
				// label reset here, because getPathFromStack does not set the label in that case.
				if (parentPath == null) {
					fileList.addAll(getRootFile());
					filePathView.setText("/");
				} else {
					fileList.addAll(geNextFile(parentPath));
				}
				zipAdapter.notifyDataSetChanged();
			}
		} else if (v == menuButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ComFile currFile = fileList.get(position);
		// View type 0 from the adapter marks a folder, which opens in place; any other type is
		// opened as a page.
		if (zipAdapter.getItemViewType(position) == 0) {
			// The full entry name, such as "docs/sub/", is pushed because geNextFile removes
			// exactly that string to find the children.
			pushPathToStack(currFile.getFileName());
			fileList.clear();
			fileList.addAll(geNextFile(currFile.getFileName()));
			zipAdapter.notifyDataSetChanged();
		} else {
			// The page address is built from the entry's filePath, a slash and its full fileName.
			String htmlPath = OnlinePahtUtils.postNoNeedMd5(currFile
					.getFilePath() + "/" + currFile.getFileName());
			Log.info(tag,
					"zip see path:" + currFile.getFilePath() + "/"
							+ currFile.getFileName());
			startActivity(HtmlActivity.newIntent(this, htmlPath,
					currFile.getFileName()));
		}
	}

	private void pushPathToStack(String path) {
		// pathStack is a stack of full folder names with the newest last, and the label shows the
		// top one.
		synchronized (pathStack) {
			pathStack.add(path);
		}
		filePathView.setText(path);
	}

	// Pops the current directory and returns its parent, or null when going back to the root
	private String getPathFromStack() {
		synchronized (pathStack) {
			String parentPath = null;
			// With ["docs/", "docs/sub/"], "docs/sub/" is removed and "docs/" is returned. With
			// just ["docs/"], the stack is cleared and null is returned.
			if (pathStack.size() > 1) {
				pathStack.remove(pathStack.size()-1);
				parentPath = pathStack.get(pathStack.size()-1);
				filePathView.setText(parentPath);
			} else {
				pathStack.clear();
			}
			return parentPath;
		}
	}
}
