/*
 * Supplies the rows of a list for one meeting. Position 0 is a header showing the meeting's theme,
 * creation date, member count, two switches and admin actions, and each later position shows one
 * member from persons, offset by one. getView picks the row type, inflates and caches a holder on
 * first use, then calls bindInfoHolder or bindPersonItem to fill it. The meeting, the caller's
 * role and permissions, and the user email set through setters decide which header controls show
 * and what they do; setRolePermission redraws the list. Switch changes are saved through
 * MeetingMgrController or a queued DbUpdateObjHandler task.
 */
package com.fendanix.hiibook.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fsck.k9.Account;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddMeetPersonActivity;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.MeetModifyThemeActivity;
import com.fendanix.hiibook.activitys.MeetPermissionAssignActivity;
import com.fendanix.hiibook.controller.MeetingMgrController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.TopSetMeetEntity;
import com.fendanix.hiibook.events.MeetMsgUpdateEvent;
import com.fendanix.hiibook.model.MeetingRoleAndPermisson;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.viewbean.MeetPersonBean;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.MyDialogConfirm;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class MeetInfoAdapter extends BaseAdapter {
	/**
	 * View type values returned by getItemViewType. getViewTypeCount must stay at 2 to cover both,
	 * so that convert views are reused only for rows of the same type.
	 */
	public static final int TYPE_INFO = 0;
	public static final int TYPE_ITEM = 1;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Members shown below the header. It may be null, and then only the header row appears.
	 */
	private List<MeetPersonBean> persons;
	private String tag = "MeetInfoAdapter";
	private MeetingLinkLocal meetingLink;
	private String email = "";
	private DisplayImageOptions displayOptions;
	/**
	 * Used with the meeting id to look up the current user's MeetingUserLocal in bindInfoHolder.
	 * Until set, the lookup uses the empty string.
	 */
	private String userEmail = "";
	/**
	 * Created lazily by showTipDialog and reused for every later tip.
	 */
	private MyDialogConfirm confirmDialog;
	/**
	 * Receives taps on the header icon. While it is null, those taps do nothing.
	 */
	private MeetInfoActivity.OnHeadImageClickListener headImageClickListener = null;
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public MeetInfoActivity.OnHeadImageClickListener getHeadImageClickListener() {
		return headImageClickListener;
	}

	public void setOnHeadImageClickListener(MeetInfoActivity.OnHeadImageClickListener onHeadImageClickListener) {
		this.headImageClickListener = onHeadImageClickListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first position is the header; every other position maps to persons.get(position
		// - 1) in getView.
		if (position == 0)
			return TYPE_INFO;
		else
			return TYPE_ITEM;

	}
	public void setOnReciverItemClickListener(OnReciverItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Role and module permissions of the current user. It is null until setRolePermission is
	 * called, and while null the header hides the permission-assignment and add-member views.
	 */
	private MeetingRoleAndPermisson rolePermission =null;
	public MeetInfoAdapter(Context context, MeetingLinkLocal meetingLink,
			List<MeetPersonBean> persons) {
		this.context = context;
		this.meetingLink = meetingLink;
		this.persons = persons;
		// The email is copied only when a meeting is given; a null meeting leaves the default
		// empty string.
		if (meetingLink != null)
			setEmail(meetingLink.getEmail());
		inflater = LayoutInflater.from(context);
		// Member head images show head_default while loading, for an empty URI and on failure.
		// They are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
		// view.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
	@Override
	public int getCount() {
		// Adds one slot for the header: with 3 persons the count is 4, and a null list still gives
		// 1.
		if (persons ==null)
		{
			return 1;
		}
		return persons.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewInfoHolder holderHead = null;
		ViewItemHolder holderItem = null;
		final int type = getItemViewType(position);
		switch (type) {
		case TYPE_INFO:
			// Setup done only for a newly inflated header: name and toOtherContainer stay hidden
			// and the top-set label is fixed. timeIconImg is hidden here too, but bindInfoHolder
			// sets its visibility again on every bind. Reused rows get their holder back from the
			// view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.meet_info_item, null);
				holderHead = new ViewInfoHolder(convertView);
				holderHead.timeIconImg.setVisibility(View.GONE);
				holderHead.name.setVisibility(View.GONE);
				holderHead.toOtherContainer.setVisibility(View.GONE);
				holderHead.topSetText.setText(context.getString(R.string.meet_info_topSetMeetText));
				convertView.setTag(holderHead);
			} else {
				holderHead = (ViewInfoHolder) convertView.getTag();
			}
			bindInfoHolder(holderHead);
			// headImageClickListener is read at tap time, so a listener set after the row was
			// drawn still takes effect.
			holderHead.headIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headImageClickListener != null) {
						headImageClickListener.onClick();
					}
				}
			});
			break;
		case TYPE_ITEM:
			// Member rows crop their head image to the center; this runs once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.linkman_itme, null);
				holderItem = new ViewItemHolder(convertView);
				holderItem.headIcon
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holderItem);
			} else {
				holderItem = (ViewItemHolder) convertView.getTag();
			}
			// Position 1 maps to persons index 0 because position 0 is the header.
			bindPersonItem(holderItem,persons.get(position - 1));
			break;
		default:
			break;
		}

		return convertView;
	}

	@SuppressLint("StringFormatMatches")
	private void bindInfoHolder(ViewInfoHolder holder) {

		// Theme, date, member count, icon and both switch listeners are set only when a meeting is
		// present.
		if (meetingLink != null) {
			holder.vitalName.setText(Html.fromHtml(meetingLink.getTheme()));
			// getLongtime is taken as milliseconds since the epoch and formatted by DateUtils into
			// the string's placeholder.
			holder.date.setText(context.getResources().getString(R.string.meet_info_createTimeText,DateUtils.formatDate(new Date(meetingLink.getLongtime()))));
			// Counts only members, so a null list shows 0.
			holder.personNumTitle.setText(context.getResources().getString(R.string.meet_info_totalPersonText,persons == null ? 0 : persons.size()));
			loadThemeIcon(meetingLink, holder);
			// switchButton1 reflects the stored top-set flag, and a missing top-set entity counts
			// as off.
			if (meetingLink.getTopSetMeetEntity()!=null && meetingLink.getTopSetMeetEntity().isTop())
			{
				holder.switchButton1.setChecked(true);
			}else
			{
				holder.switchButton1.setChecked(false);
			}
			holder.switchButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Pins or unpins the meeting through setTopSet on every toggle.
					setTopSet(isChecked);
				}
			});
			holder.themeModifyImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The theme edit screen receives the meeting under the key
					// extra_meet_info_data.
					Intent intent = new Intent(context,MeetModifyThemeActivity.class);
					intent.putExtra("extra_meet_info_data", meetingLink);
					context.startActivity(intent);
				}
			});
			holder.switchButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked means isRejectMessage 0 and unchecked means 1. Each change is saved
					// at once through MeetingMgrController.
					if (isChecked) {
						meetingLink.setIsRejectMessage(0);
						MeetingMgrController.getInstance().saveMeetingLink(meetingLink);
						// The explanatory tip appears only while this flag is still true. It is
						// cleared before the dialog opens, so the tip is not shown again while the
						// flag stays false.
						if (SpCache.getBoolean("SP_FIRST_MEETMSG_SILENT_KEY", true)) {
							SpCache.putBoolean("SP_FIRST_MEETMSG_SILENT_KEY", false);
							showTipDialog(ResourceUtils.getString(R.string.dialog_msgsilent_title_txt),
									ResourceUtils.getString(R.string.dialog_msgsilent_content_txt),R.drawable.tips_miandarao);
						}

					} else {
						meetingLink.setIsRejectMessage(1);
						MeetingMgrController.getInstance().saveMeetingLink(meetingLink);

					}
				}
			});
		}
		// switchButton2 follows the stored copy of the meeting rather than the in-memory one. A
		// stored value of 0 shows it on, and a meeting missing from the store shows it off.
		MeetingLinkLocal storedMeetingLink = MeetingMgrController.getInstance().findMeetingLink(meetingLink.getMeetingId());
		if (storedMeetingLink != null) {
			if (storedMeetingLink.getIsRejectMessage() == 0) {
				holder.switchButton2.setChecked(true);
			} else {
				holder.switchButton2.setChecked(false);
			}
		} else {
			holder.switchButton2.setChecked(false);
		}

		// Only SUPER_ADMIN sees permission assignment and theme editing, plus the make-permanent
		// view when the meeting is temporary (isTemp 1).
		if (rolePermission != null && rolePermission.role.role.equals("SUPER_ADMIN"))
		{
			holder.view_permission_assign.setVisibility(View.VISIBLE);

			if (meetingLink.getIsTemp() ==1)
			{
				//临时状态
				holder.timeIconImg.setVisibility(View.VISIBLE);
				holder.viewForeverAssign.setVisibility(View.VISIBLE);
			}else
			{
				//永久状态
				holder.timeIconImg.setVisibility(View.GONE);
				holder.viewForeverAssign.setVisibility(View.GONE);
			}

			holder.themeModifyImgView.setVisibility(View.VISIBLE);
			holder.themeModifyTxtView.setVisibility(View.VISIBLE);
		}else
		{
			// Any other role still gets the time icon according to isTemp, but the permission,
			// permanent-assignment and theme-edit views are hidden.
			holder.view_permission_assign.setVisibility(View.GONE);
			//非超级管理员状态
			if (meetingLink.getIsTemp() ==1)
			{
				//临时状态
				holder.timeIconImg.setVisibility(View.VISIBLE);
			}else
			{
				//永久状态
				holder.timeIconImg.setVisibility(View.GONE);
			}
			holder.viewForeverAssign.setVisibility(View.GONE);
			holder.themeModifyImgView.setVisibility(View.GONE);
			holder.themeModifyTxtView.setVisibility(View.GONE);
		}
		holder.view_permission_assign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The permission assignment screen receives the meeting under the key
				// meetlinklocal.
				Intent intent = new Intent(context,MeetPermissionAssignActivity.class);
				intent.putExtra("meetlinklocal",meetingLink);
				context.startActivity(intent);
			}
		});
		MyApplication myApp=MyApplication.getInstance();
		myApp.getCurrentUser();
		final Account account=myApp.getCurrentAccount();
		// Current user's membership record, looked up by userEmail and the meeting id. It may be
		// null, and the add-member tap handler allows for that.
		final MeetingUserLocal meetingUser = MeetingMgrController.getInstance().findMeetingUser(userEmail, meetingLink.getMeetingId());

		if (rolePermission!=null) {
			// The add-member view shows for SUPER_ADMIN or ADMIN, or when module m_user is 0. It
			// is hidden otherwise, and also when rolePermission is null.
			if (rolePermission.role.role.equals("SUPER_ADMIN") || rolePermission.role.role.equals("ADMIN") || rolePermission.module.m_user == 0) {
				//管理员或观察员
				holder.view_add_meet_person.setVisibility(View.VISIBLE);
			} else {
				holder.view_add_meet_person.setVisibility(View.GONE);
			}
		}else
		{
			holder.view_add_meet_person.setVisibility(View.GONE);
		}
		holder.viewForeverAssign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap goes to the OnReciverItemClickListener only when one has been set.
				if (itemClickListener!=null)
				{
					itemClickListener.onForeverAssignClick();
				}
			}
		});
		holder.view_add_meet_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//观察员,创建者可以添加人员
				if ((meetingUser != null && meetingUser.getRole().equals("ADMIN")) ||
						(meetingUser != null && meetingUser.getRole().equals("SUPER_ADMIN")) ||
						(rolePermission!=null && rolePermission.module.m_user==0)) {
					context.startActivity(AddMeetPersonActivity.createIntent(context,account,true,meetingLink));
				} else {
					Toast.makeText(context, context.getString(R.string.tip_not_invit_permission), Toast.LENGTH_SHORT).show();
				}


			}
		});

	}

	/**
	 * Receives the permanent-assignment tap; it is set through setOnReciverItemClickListener and
	 * may be null.
	 */
	private OnReciverItemClickListener itemClickListener;

	public interface OnReciverItemClickListener{
		void onForeverAssignClick();
	}

	/**
	 * Header row holder, stored as the row's view tag; ButterKnife.bind fills each field from its
	 * annotated id.
	 */
	class ViewInfoHolder {
		@BindView(R.id.headIcon)
		CircleImageView headIcon;
		@BindView(R.id.vital_name)
		TextView vitalName;
		@BindView(R.id.mark_modify_imgView)
		ImageView themeModifyImgView;
		@BindView(R.id.mark_modify_tv)
		TextView themeModifyTxtView;
		@BindView(R.id.name)
		TextView name;
		@BindView(R.id.toEmail)
		RelativeLayout toEmail;
		@BindView(R.id.toAttach)
		RelativeLayout toAttach;
		@BindView(R.id.toMeet)
		RelativeLayout toMeet;
		@BindView(R.id.date)
		TextView date;
		@BindView(R.id.text)
		TextView topSetText;
		@BindView(R.id.switchButton1)
		SwitchButton switchButton1;
		@BindView(R.id.switchButton2)
		SwitchButton switchButton2;
		@BindView(R.id.personNumTitle)
		TextView personNumTitle;
		@BindView(R.id.toOtherContainer)
		LinearLayout toOtherContainer;
		@BindView(R.id.view_permission_assign)
		View view_permission_assign;
		@BindView(R.id.view_add_meet_person)
		View view_add_meet_person;
		@BindView(R.id.view_forever_assign)
		RelativeLayout viewForeverAssign;
		@BindView(R.id.time_icon_img)
		ImageView timeIconImg;

		ViewInfoHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Member row holder, stored as the row's view tag and filled the same way from its annotated
	 * ids.
	 */
	class ViewItemHolder {
		@BindView(R.id.headicon)
		CircleImageView headIcon;
		@BindView(R.id.headiconName)
		TextView headiconName;
		@BindView(R.id.createrIcon)
		ImageView createrIcon;
		@BindView(R.id.name)
		TextView name;
		@BindView(R.id.content)
		TextView content;
		@BindView(R.id.num)
		TextView num;

		ViewItemHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	static class ViewQuiteHolder {
		@BindView(R.id.exit)
		TextView content;

		ViewQuiteHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	private void bindPersonItem(ViewItemHolder holder, MeetPersonBean meetPersonBean) {
		// meetPersonBean and its linkUser must be non-null, because their fields are read
		// directly.
		LinkUser linkUser = meetPersonBean.linkUser;

		// Clears the text first so a reused row does not keep another member's text.
		holder.name.setText("");
		holder.content.setText("");
		holder.headiconName.setText("");
		// Name decides the head: an image path, a plain color, or a drawable on a color. The
		// initials text is kept only when no image is shown.
		Name name = FileTypeUtil.getNameFromUser(linkUser);
		holder.headiconName.setText(name.getName());

		// Resetting the tag to "" means a late image load for the previous member no longer
		// matches, so onLoadingComplete ignores it.
		holder.headIcon.setTag("");
		holder.headIcon.setImageBitmap(null);

		// num is shown only for role 0; INVISIBLE keeps its layout space.
		if (linkUser.getRole() == 0)
			holder.num.setVisibility(View.VISIBLE);
		else
			holder.num.setVisibility(View.INVISIBLE);
		holder.headIcon.setImageBitmap(null);
		if (name.isShowImg()) {
			holder.headiconName.setText("");
			// A network path takes precedence over the local head path. The tag is set to the same
			// path given to the loader, which onLoadingComplete compares against.
			if (name.getNetPath() != null) {
				holder.headIcon.setTag(name.getNetPath());
				ImageLoader.getInstance().displayImage(name.getNetPath(),
						holder.headIcon, displayOptions, imageLoadingListener);
			} else {
				holder.headIcon.setTag(name.getHeadPath());
				AttahcImgLoader.displayImage(name.getHeadPath(), holder.headIcon,
						displayOptions, imageLoadingListener);
			}
		} else {
			if (name.isShowColor()) {
				// Resource 0 clears the image, leaving only the background color.
				holder.headIcon.setImageResource(0);
				holder.headIcon.setBackgroundColor(name.getColor());
			} else {
				holder.headIcon.setImageResource(name.getRes());
				holder.headIcon.setBackgroundColor(name.getColor());
			}

		}

		holder.name.setText(linkUser.getUserVirtualName());
		holder.content.setText(linkUser.getEmail());
		MeetingUserLocal meetingUserLocal = meetPersonBean.meetingUserLocal;
		holder.createrIcon.setTag(meetingUserLocal);

		// SUPER_ADMIN and ADMIN get their badge and colored text, and everyone else gets a hidden
		// badge and default colors. All three branches set the colors, because rows are reused.
		if (meetingUserLocal != null && meetingUserLocal.getRole().equals("SUPER_ADMIN")) {
			holder.createrIcon.setVisibility(View.VISIBLE);
			holder.createrIcon.setImageResource(R.drawable.icon_super_admin);
			holder.name.setTextColor(context.getResources().getColor(R.color.meet_allperson_creater_textColor));
			holder.content.setTextColor(context.getResources().getColor(R.color.meet_allperson_creater_textColor));
		} else if (meetingUserLocal != null && meetingUserLocal.getRole().equals("ADMIN")) {
			holder.createrIcon.setVisibility(View.VISIBLE);
			holder.createrIcon.setImageResource(R.drawable.icon_admin);
			holder.name.setTextColor(Color.parseColor("#6cccf5"));
			holder.content.setTextColor(Color.parseColor("#6cccf5"));
		}else
		{
			holder.createrIcon.setVisibility(View.INVISIBLE);
			holder.name.setTextColor(context.getResources().getColor(R.color.mainMailItem_title_textColor));
			holder.content.setTextColor(context.getResources().getColor(R.color.mainMailItem_content_textColor));
		}
	}

	private void loadThemeIcon(MeetingLinkLocal meetingLink,
							   final ViewInfoHolder holder) {
		// The theme image URL takes precedence; otherwise a drawable is chosen from the meeting
		// color, or im_meeting_red when no color is set.
		if (!TextUtils.isEmpty(meetingLink.getThemeImg())) {
			ImageLoadProxy.displayImage(meetingLink.getThemeImg(),
					holder.headIcon);
		} else {

			if (TextUtils.isEmpty(meetingLink.getColor()))
			{
				holder.headIcon.setImageResource(R.drawable.im_meeting_red);
			}else
			{
				holder.headIcon.setImageResource(Utils.getDrawableResByColor(meetingLink.getColor()));
			}

		}

	}

	/**
	 * One listener shared by every member row's image loads.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.head_default);

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// skip results for views that were recycled to another image
			if (imageUri != null
					&& !imageUri.equals(view.getTag()))
				return;
			if (view != null) {
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Creates the top-set entity on first use (type 1, meeting id, host email) and stamps the
	 * current time for both pin and unpin. It then attaches the entity to the meeting, queues a
	 * DbUpdateObjHandler with message type 1012 on the application's task worker, and posts a
	 * MeetMsgUpdateEvent.
	 */
	private void setTopSet(boolean isChecked) {
		TopSetMeetEntity meetEntity =meetingLink.getTopSetMeetEntity();
		if (meetEntity == null) {
			meetEntity = new TopSetMeetEntity();
			meetEntity.setType(1);
			meetEntity.setMeetingId(meetingLink.getMeetingId());
			meetEntity.setHostEmail(meetingLink.getHostEmail());
		}
		meetEntity.setTime(System.currentTimeMillis());
		if (isChecked) {
			meetEntity.setTop(true);
			// First-time tip, handled like the silent-mode tip: the flag is cleared before the
			// dialog is shown.
			if (SpCache.getBoolean("SP_FIRST_MEETTOPSET_SILENT_KEY", true)) {
				SpCache.putBoolean("SP_FIRST_MEETTOPSET_SILENT_KEY", false);
				showTipDialog(ResourceUtils.getString(R.string.dialog_meettop_title_txt),
						ResourceUtils.getString(R.string.dialog_meettop_content_txt),R.drawable.meeting_top);
			}
		} else {
			meetEntity.setTop(false);
		}
		meetingLink.setTopSetMeetEntity(meetEntity);
		DbUpdateObj dbUpdateObj = new DbUpdateObj();
		dbUpdateObj.setMsgType(1012);
		Message message = new Message();
		message.obj =meetEntity;
		dbUpdateObj.setMsg(message);
		((MyApplication) context.getApplicationContext()).getTaskWorker()
				.enqueue(new DbUpdateObjHandler(context.getApplicationContext(), dbUpdateObj));
		EventBus.getDefault().post(new MeetMsgUpdateEvent(meetEntity,1));
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserEmail(String email) {
		this.userEmail = email;
	}

	/**
	 * Shows the reused dialog first, then sets its title, content and head image on each call.
	 */
	public void showTipDialog(String title, String content, int headRes) {
		if (confirmDialog==null)
			confirmDialog = new MyDialogConfirm(context,R.style.framedialog);
		confirmDialog.show();
		confirmDialog.setTitle(title).setContent(content).getHeadImage().setImageResource(headRes);
		confirmDialog.setShowKnown(true);
	}

	public MeetingLinkLocal getMeetingLink() {
		return meetingLink;
	}

	/**
	 * Unlike the constructor, this requires a non-null meeting because getEmail is called
	 * directly. It does not redraw the list.
	 */
	public void setMeetingLink(MeetingLinkLocal meetingLink) {
		this.meetingLink = meetingLink;
		setEmail(meetingLink.getEmail());
	}

	/**
	 * Calls notifyDataSetChanged so the header's role-based views are evaluated again.
	 */
	public void setRolePermission(MeetingRoleAndPermisson rolePermission) {
		this.rolePermission = rolePermission;
		notifyDataSetChanged();
	}


}
