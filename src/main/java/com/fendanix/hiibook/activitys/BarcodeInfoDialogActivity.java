/*
 * Shows a dialog-style card with a user's avatar, name, email and signature, plus a QR code that
 * encodes the email, and can share an image of the card. onCreate binds views through ButterKnife,
 * and then loadUserInfo fills the card from a UserLocal or a LinkUser chosen by the "type" extra.
 * A share click captures view_share_content into a bitmap, inserts it into the media store,
 * resolves the stored file path and hands it to ShareController. onActivityResult forwards results
 * to UMShareAPI so the share flow can finish.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.barcode.DisplayUtil;
import com.fendanix.hiibook.barcode.utils.CodeUtils;
import com.fendanix.hiibook.controller.ShareController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.RichTextUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

public class BarcodeInfoDialogActivity extends Activity {
	@BindView(R.id.view_share_content)
	LinearLayout view_share_content;

	@BindView(R.id.view_share_full)
	LinearLayout view_share_full;

	@BindView(R.id.profile_image)
    CircleImageView profileImage;
	
	@BindView(R.id.tv_name)
    TextView tvName;
	
	@BindView(R.id.tv_address)
    TextView tvAddress;
	
	@BindView(R.id.tv_sign_info)
    TextView tvSignInfo;
	
	@BindView(R.id.imv_close)
	ImageView imvClose;

	@BindView(R.id.imv_qrcode)
	ImageView imageView;
	
	@BindView(R.id.imv_share)
	ImageView imvShare;
	private UserLocal userLocal = null;
	private String type = "";
	private LinkUser linkUser = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_info_dialog);
        ButterKnife.bind(this);
		// Touches outside the dialog window do not close it; only the close button does.
		setFinishOnTouchOutside(false);
		loadUserInfo();

    }

	/** 加载界面 */
	private void loadUserInfo() {
		// 获取Bundle

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// "type" must be exactly "userLocal" or "linkUser"; any other value leaves both users
			// null and the card unfilled.
			String type = extras.getString("type");
			if (!StringUtils.isEmpty(type) && type.equals("userLocal")) {
				userLocal = (UserLocal) extras.getSerializable("user");
			} else if (!StringUtils.isEmpty(type) && type.equals("linkUser")) {
				linkUser= (LinkUser) extras.getSerializable("user");
			}
		}
		// The QR bitmap is 210 dp square, converted to pixels for this screen.
		int size = DisplayUtil.dpToPx(BarcodeInfoDialogActivity.this,210.0F);
		int heightSize = DisplayUtil.dpToPx(BarcodeInfoDialogActivity.this,210.0F);
		if (userLocal != null){
			Bitmap mBitmap = CodeUtils.createQrCode(userLocal.getEmail(), size, heightSize, null);
			imageView.setImageBitmap(mBitmap);
			Name imgname = FileTypeUtil.getNameFromUser(userLocal);
			// The default head is shown first, then replaced by the network image if a net path
			// exists, otherwise by the local head file.
			if (imgname.isShowImg()) {
				profileImage.setImageResource(R.drawable.head_default);
				if(imgname.getNetPath()!=null){
					ImageLoadProxy.displayImage(imgname.getNetPath(), profileImage);
				}else{
					ImageLoadProxy.displayFile(imgname.getHeadPath(), profileImage);
				}
			}
			tvName.setText(userLocal.getUserVirtualName());
			tvAddress.setText(userLocal.getEmail());
			tvSignInfo.setText(RichTextUtils.parseRichText(userLocal.getSignature()));
		}


		if (linkUser != null) {
			Bitmap mBitmap = CodeUtils.createQrCode(linkUser.getEmail(), size, heightSize, null);
			imageView.setImageBitmap(mBitmap);
			ImageLoadProxy.displayImage(linkUser.getPortraitPath(), profileImage);
			tvName.setText(linkUser.getUserVirtualName());
			tvAddress.setText(linkUser.getEmail());
			tvSignInfo.setText(RichTextUtils.parseRichText(linkUser.getSignature()));
		}
	}
	
	@OnClick({R.id.imv_close, R.id.imv_share})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.imv_close:
			finish();
			break;
		case R.id.imv_share:
			// Clicks arrive on the UI thread, so the runnable runs at once; the capture has to be
			// on the UI thread because it lays out and draws a view.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String path = saveShareImage(view_share_content); //保存分享布局截图

					// The share listener does nothing in any of its callbacks.
					ShareController.shareFileToWeixin(BarcodeInfoDialogActivity.this, path, new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {

						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {

						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {

						}
					});
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 将结果转交友盟分享回调
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Umeng share SDK receive results from the activity it launched.
		UMShareAPI.get(BarcodeInfoDialogActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	/*** 
	 * 保存截图并返回图片路径
	 * @return 
	 */ 
	public String saveShareImage(View view_share_content) {
		Bitmap bitmap = captureShareContent();
		// insertImage returns a content URI string, or null on failure, which becomes an empty
		// path.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
		// The bitmap is recycled once the media store has its copy.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return TextUtils.isEmpty(path) ? "" : getPathFromUri(this, Uri.parse(path));
	}

	/**
	 * 截取分享布局
	 * @return
	 */
	private Bitmap captureShareContent() {
		// The size comes from the view's current width and height, so the view must already be
		// laid out; a zero width or height makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(view_share_content.getWidth(), view_share_content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		view_share_content.layout(view_share_content.getLeft(), view_share_content.getTop(), view_share_content.getWidth(), view_share_content.getHeight() + 60);
		view_share_content.draw(canvas);
		return bmp;
	}

	/**
	 * Reads the DATA column for the content URI to get a file path; a null cursor gives an empty
	 * string, and an opened cursor is closed in finally.
	 */
	private static String getPathFromUri(Context context, Uri uri) {
		String path;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		if(cursor == null) {
			return "";
		} try {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
		return path;
	}
}
