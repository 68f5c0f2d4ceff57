/*
 * Lets the user annotate a captured picture and send the result back to the hosting activity. The
 * user draws strokes on a TuyaView in one of eight colours, types text into an overlay field and
 * optionally records a voice clip. Sending renders the whole annotated view into a bitmap, and
 * SaveBitmapTask writes it as a JPEG on a background thread. The saved image path and the recorded
 * voice path are then passed to TakePhotoActivity. setBitmap must be called before onResume for
 * the picture to show. Stroke width and colour are set through static fields of TuyaView, and
 * mhand updates the recording-time label.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.TakePhotoActivity;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.photo.TuyaView;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Receives every click in the screen through onClick, which tells the controls apart by object
 * identity, so each clickable view must also be stored in one of the fields below.
 */
public class TuyaFragement extends Fragment implements View.OnClickListener {
	
	// 画图
	private Button backButton;
	private Button menuButton;
	private TextView tuyaView;	//笔迹
	private TextView writeView; //文字
	private TextView voiceView; //音频
	private TextView sendView;	//发送
	private EditText editView;	//文字框
	private ImageView imageView;
	private View rootView;
	private View tuyaResultView;
	private TuyaView tuyaCavnsView;
	//音频录制
	private View tuyaVoiceView;		
	private TextView voicePlayView;
	private TextView voiceDelView;
	private TextView voiceRecordView;
	private TextView voiceRecordTimeView;
	//涂鸦笔色彩   黑、红、黄、蓝、白、粉、绿、紫。
	private View tuyaColorView;
	private TextView blackView;
	private TextView redView;
	private TextView yellowView;
	private TextView blueView;
	private TextView whiteView;
	private TextView pinkView;
	private TextView greenView;
	private TextView purpleView;
	
	
	/**
	 * Log tag used by both save tasks when they report the target file path.
	 */
	private final String tag = "TuyaFragement";
	/**
	 * Picture handed in through setBitmap. It is shown only in onResume, and a null value leaves
	 * the image view as the layout defines it.
	 */
	private Bitmap bigmap;
	/**
	 * Directory the saved images go into. The save tasks append the timestamped file name
	 * directly, so this value needs its own trailing separator.
	 */
	private String filepath=Constant.PATH_TUYA;
	
	private RecordUtil mRecordUtil;
	private final static int RECORD_ING = 1;
	private final static int RECORD_ED = 2;
	/**
	 * Recording state. It starts at 0, becomes RECORD_ING on finger down and RECORD_ED on finger
	 * up, and guards against starting or stopping a recording twice.
	 */
	private int mRecord_State = 0;
	
	//录制的音频文件路径
	private String tuyaVoicePaht=null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused when the view is created again, so the
		// controls and listeners are set up only once per fragment instance.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.mail_tuya,container,false);
			initView(rootView);
			// srokeWidth is static on TuyaView, so this width applies to every TuyaView, not only
			// the one in this layout.
			TuyaView.srokeWidth = 15;
			initListener();
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached root from its parent lets onCreateView return the same view next
		// time without it already having a parent. The canvas and text are cleared first so the
		// next session starts blank.
		if(rootView!=null){
			clearTuya();
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(bigmap!=null){
			imageView.setImageBitmap(bigmap);
			// Message 0 resets the time label to the 30-unit limit text, so a label left over from
			// an earlier recording is not shown.
			mhand.sendEmptyMessage(0);	//设置录制的时长
		}
	}
	
	/**
	 * 传入抓拍的图片
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap){
		bigmap = bitmap;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(View rootView) {
		View daoHangView = rootView.findViewById(R.id.main_title);
		daoHangView.setBackgroundResource(R.drawable.tool_bottom_bg);
		
		backButton = (Button)daoHangView.findViewById(R.id.back);
		((TextView)daoHangView.findViewById(R.id.title)).setText("涂鸦");
		menuButton= (Button)daoHangView.findViewById(R.id.menu);
		menuButton.setBackgroundResource(R.drawable.tuya_chexiao_sel);
		menuButton.setVisibility(View.VISIBLE);
		tuyaView = (TextView) rootView.findViewById(R.id.tool_tuya);
		writeView = (TextView) rootView.findViewById(R.id.tool_write);
		voiceView = (TextView) rootView.findViewById(R.id.tool_voice);
		sendView = (TextView) rootView.findViewById(R.id.tool_send);
		editView = (EditText) rootView.findViewById(R.id.editText1);
		// The text box stays disabled until the text tool is chosen in selAction(1).
		editView.setEnabled(false);
		imageView = (ImageView) rootView.findViewById(R.id.imageView1);
		tuyaResultView = rootView.findViewById(R.id.tuya);
		tuyaCavnsView = (TuyaView) rootView.findViewById(R.id.tuyaView);
		tuyaVoiceView = rootView.findViewById(R.id.tuya_voice_sel);
		voicePlayView = (TextView)tuyaVoiceView.findViewById(R.id.voic_play_icon);
		voiceDelView = (TextView)tuyaVoiceView.findViewById(R.id.voic_del_icon);
		voiceRecordView = (TextView)tuyaVoiceView.findViewById(R.id.voic_press_icon);
		voiceRecordTimeView = (TextView)tuyaVoiceView.findViewById(R.id.voic_record_time);
		//涂鸦笔色彩   黑、红、黄、蓝、白、粉、绿、紫。
		tuyaColorView=rootView.findViewById(R.id.tuya_color_sel);
		blackView = (TextView)tuyaColorView.findViewById(R.id.black).findViewById(R.id.textView1);
		redView = (TextView)tuyaColorView.findViewById(R.id.red).findViewById(R.id.textView1);
		yellowView = (TextView)tuyaColorView.findViewById(R.id.yellow).findViewById(R.id.textView1);
		blueView = (TextView)tuyaColorView.findViewById(R.id.blue).findViewById(R.id.textView1);
		whiteView = (TextView)tuyaColorView.findViewById(R.id.white).findViewById(R.id.textView1);
		pinkView = (TextView)tuyaColorView.findViewById(R.id.pink).findViewById(R.id.textView1);
		greenView = (TextView)tuyaColorView.findViewById(R.id.green).findViewById(R.id.textView1);
		purpleView = (TextView)tuyaColorView.findViewById(R.id.purple).findViewById(R.id.textView1);
		
		// Selecting case 8 sets TuyaView.color and marks that swatch, so the canvas colour and the
		// highlighted swatch agree from the start.
		selColor(8);	//紫色,默认被选
	}
	
	/**
	 * 初始化点击事件
	 */
	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		writeView.setOnClickListener(this);
		tuyaView.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		voicePlayView.setOnClickListener(this);
		voiceDelView.setOnClickListener(this);
		// Registering a click listener makes the record button clickable. A clickable view
		// consumes ACTION_DOWN in its own onTouchEvent, so the touch listener below still receives
		// ACTION_UP even though it returns false.
		voiceRecordView.setOnClickListener(this);
		voiceRecordView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// A second ACTION_DOWN while already recording is ignored, so only one
					// recorder session runs at a time.
					if(mRecord_State!=RECORD_ING){
						voiceRecordView.setBackgroundResource(R.drawable.tuya_voice_rec_h);
						mRecord_State = RECORD_ING;
						//开始录音
						if(mRecordUtil==null){
							mRecordUtil = new RecordUtil();
						}
						// Each press records into a new file named from the current millisecond
						// time, so later recordings do not overwrite earlier ones.
						mRecordUtil.setFilePath(Constant.PATH_VOICE_RECORD+System.currentTimeMillis()+".amr");
						mRecordUtil.startRecord(new RecordUtil.OnReceiveRecordTime() {
							@Override
							public void onTick(int time) {
								// The tick value is posted to mhand rather than written to the
								// label here, so the text update runs on the thread that created
								// the handler.
								Message msg = new Message();
								msg.what=RECORD_ING;
								msg.obj = time;
								mhand.sendMessage(msg);
							}
						});
					}
					break;
				case MotionEvent.ACTION_UP:
					if(mRecord_State==RECORD_ING){
						voiceRecordView.setBackgroundResource(R.drawable.tuya_voice_rec_nor);
						mRecord_State = RECORD_ED;
						//停止录制
						try {
							mRecordUtil.stopRecord(null);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The path is kept only if the file really exists after stopping.
						// Otherwise tuyaVoicePaht keeps whatever earlier recording it held, or
						// null.
						File file = new File(mRecordUtil.getFilePath());
						if(file.exists()){
							tuyaVoicePaht=mRecordUtil.getFilePath();
						}
					}
					break;
				}
				return false;
			}
		});
		blackView.setOnClickListener(this);
		redView.setOnClickListener(this);
		yellowView.setOnClickListener(this);
		blueView.setOnClickListener(this);
		whiteView.setOnClickListener(this);
		pinkView.setOnClickListener(this);
		greenView.setOnClickListener(this);
		purpleView.setOnClickListener(this);
	}
	
	/**
	 * Handles three message types. RECORD_ING shows the elapsed value sent by onTick, RECORD_ED is
	 * accepted but does nothing, and 0 shows the maximum-length text.
	 */
	private Handler mhand = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case RECORD_ING:
				int recordTime = (Integer)msg.obj;
				voiceRecordTimeView.setText("已录制"+recordTime+"'");
				break;
			case RECORD_ED:
				break;
			case 0:
				voiceRecordTimeView.setText("最多可以录制30'");
				break;
			}
		};
	};
	
	/**
	 * 保存并返回图片
	 */
	private void savePic() {
		// A blank text box is hidden before the snapshot so an empty field does not show up in the
		// saved image. Any non-blank text is forced visible so it is captured.
		if(editView.getText().toString().trim().contentEquals("")){
			editView.setVisibility(View.INVISIBLE);
		}else{
			editView.setVisibility(View.VISIBLE);
		}
		
		//先缓存tuyaResultView
		boolean drawingCacheEnabled = tuyaResultView.isDrawingCacheEnabled();
		if (!drawingCacheEnabled){
			tuyaResultView.setDrawingCacheEnabled(true);
		}
		// The view is measured and laid out at exactly the screen size before the cache is built,
		// so the snapshot has full-screen dimensions even if the view has not been laid out yet.
		tuyaResultView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(getActivity()), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(getActivity()), View.MeasureSpec.EXACTLY));
		tuyaResultView.layout(0, 0, tuyaResultView.getMeasuredWidth(), tuyaResultView.getMeasuredHeight());
		tuyaResultView.buildDrawingCache();
		
		Bitmap temp = tuyaResultView.getDrawingCache();
		if(temp==null){
			temp = tuyaResultView.getDrawingCache();
		}
		
		if (temp == null) {
			Toast.makeText(getActivity(), "图片保存失败,请重新拍照", Toast.LENGTH_SHORT).show();
		} else {
			// The cached bitmap belongs to the view and is destroyed two lines later, so the
			// pixels are first copied into a separate bitmap in RGB_565, which has no alpha
			// channel.
			Bitmap bitmap = temp.copy(Bitmap.Config.RGB_565, false);

			// 摧毁缓存
			tuyaResultView.destroyDrawingCache();
			tuyaResultView.setDrawingCacheEnabled(false);

			if (bitmap == null) {
				Toast.makeText(getActivity(), "抓取图片失败,请重新拍照", Toast.LENGTH_SHORT).show();
			} else {
				// The copy is handed to the background task, which recycles it after writing, so
				// it must not be used here once execute has been called.
				SaveBitmapTask task = new SaveBitmapTask();
				task.execute(bitmap);
			}
		}
	}
	
	/**
	 * Empties the text box and calls undo(true) on the canvas. The menu button instead calls
	 * undo(false).
	 */
	public void clearTuya(){
		editView.setText("");
		tuyaCavnsView.undo(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v==writeView){
			selAction(1);
		}else if(v==voiceView){
			selAction(3);
		}else if(v==tuyaView){
			selAction(2);
		}else if(v==sendView){
			savePic();
		}else if(v==backButton){
			// The canvas and text are cleared before the back stack is popped, so returning to
			// this fragment does not show the previous annotations.
			clearTuya();
			getFragmentManager().popBackStack();
		}else if(v==menuButton){
			//撤销
			tuyaCavnsView.undo(false);
		}else if(v==blackView){
			selColor(1);
		}else if(v==redView){
			selColor(2);
		}else if(v==yellowView){
			selColor(3);
		}else if(v==blueView){
			selColor(4);
		}else if(v==whiteView){
			selColor(5);
		}else if(v==pinkView){
			selColor(6);
		}else if(v==greenView){
			selColor(7);
		}else if(v==purpleView){
			selColor(8);
		}else if(v==voicePlayView){
			// Playback only happens once a recording has been kept. The recorder helper is created
			// lazily, the same way as in the touch handler, so playing works even if nothing was
			// recorded in this instance.
			if(tuyaVoicePaht!=null){
				if(mRecordUtil==null){
					mRecordUtil = new RecordUtil();
				}
				mRecordUtil.play(tuyaVoicePaht);
			}
		}else if(v==voiceDelView){
			// Only the stored path is dropped, so a later send passes null as the voice path.
			// Message 0 resets the time label.
			tuyaVoicePaht=null;
			mhand.sendEmptyMessage(0);
			Toast.makeText(getActivity(), "已经删除录音文件", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 选择状态：  1：文字        2：涂鸦    3：语音
	 * @param state
	 */
	private void selAction(int state){
		// Case 1 opens text entry and hides both panels. Cases 2 and 3 disable text entry, hide
		// the other panel and toggle their own panel, so a second tap on the same tool closes it.
		// Any other value does nothing.
		switch(state){
		case 1:
			editView.setVisibility(View.VISIBLE);
			editView.setEnabled(true);
			editView.requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state rather than forcing it open.
			// Tapping the text tool again while the keyboard is up can therefore close it.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			tuyaVoiceView.setVisibility(View.INVISIBLE);
			tuyaColorView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			editView.setEnabled(false);
			editView.clearFocus();
			tuyaVoiceView.setVisibility(View.INVISIBLE);
			if(tuyaColorView.getVisibility()==View.VISIBLE){
				tuyaColorView.setVisibility(View.INVISIBLE);
			}else{
				tuyaColorView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			editView.setEnabled(false);
			editView.clearFocus();
			tuyaColorView.setVisibility(View.INVISIBLE);
			if(tuyaVoiceView.getVisibility()==View.VISIBLE){
				tuyaVoiceView.setVisibility(View.INVISIBLE);
			}else{
				tuyaVoiceView.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}
	
	/**
	 * 黑、红、黄、蓝、白、粉、绿、紫。
	 */
	private void selColor(int state){
		// Values 1 to 8 follow the order of the colour list above. Each case sets the static
		// TuyaView.color, gives its own swatch the selected drawable (the purple case uses the
		// _pre variant) and resets the other seven to _nor. Any other value changes nothing.
		switch(state){
		case 1:
			TuyaView.color = Color.parseColor("#000000");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_cho);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 2:
			TuyaView.color = Color.parseColor("#d34114");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_cho);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 3:
			TuyaView.color = Color.parseColor("#d3bf14");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_cho);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 4:
			TuyaView.color = Color.parseColor("#059eed");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_cho);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 5:
			TuyaView.color = Color.parseColor("#ffffff");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_cho);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 6:
			TuyaView.color = Color.parseColor("#d31472");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_cho);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 7:
			TuyaView.color = Color.parseColor("#14d39b");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_cho);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
			break;
		case 8:
			TuyaView.color = Color.parseColor("#8d14d3");
			blackView.setBackgroundResource(R.drawable.tuya_color_black_nor);
			redView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
			yellowView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
			blueView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
			whiteView.setBackgroundResource(R.drawable.tuya_color_white_nor);
			pinkView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
			greenView.setBackgroundResource(R.drawable.tuya_color_green_nor);
			purpleView.setBackgroundResource(R.drawable.tuya_color_purple_pre);
			break;
		}
	}
	
	
	// 保存图片
		class SaveBitmapTask extends AsyncTask<Bitmap, String, String> {
			@Override
			protected String doInBackground(Bitmap... arg0) {
				// The file name is built from the current time down to the second plus a .jpg
				// suffix, so two saves within the same second use the same path.
				String fname = DateFormat.format("yyyyMMddhhmmss", new Date())
						.toString() + ".jpg";
				Log.info(tag,filepath+fname);
				FileOutputStream fos = null;
				try {
					Bitmap bitmap = arg0[0];
					File file = new File(filepath);
					if (!file.exists()) {
						// Any missing directories are created first, since FileOutputStream does
						// not create parent folders.
						file.mkdirs();
					}
					fos = new FileOutputStream(filepath + fname);
					// Quality 100 keeps the highest JPEG quality. The bitmap is recycled after
					// writing because it is the private copy made in savePic.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					bitmap.recycle();
					return filepath + fname;
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					// Any exception, including failure to create the stream, leads to null, which
					// onPostExecute reports as a save failure.
					return null;
				}

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 讲抓拍的图片保存到本地返回给Activity
				Activity activity = getActivity();
				if (result == null) {
					if (activity != null) {
						Toast.makeText(activity, "文件保存失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (activity != null) {
						((TakePhotoActivity) activity).setActivityResult(result,tuyaVoicePaht);
					}
				}
			}
		}

	// 保存图片
	class SavePictureTask extends AsyncTask<byte[], String, String> {
		/**
		 * Writes the given byte array unchanged to a timestamped .jpg in the same directory and
		 * returns null in every case, so callers cannot tell success from failure by the result.
		 */
		@Override
		protected String doInBackground(byte[]... arg0) {
			String fname = DateFormat.format("yyyyMMddhhmmss", new Date())
					.toString() + ".jpg";
			Log.info(tag,filepath+fname);
			try {
				File file = new File(filepath);
				if (!file.exists()) {
					file.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(filepath + fname);
				byte[] b = arg0[0];
				fos.write(b);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
