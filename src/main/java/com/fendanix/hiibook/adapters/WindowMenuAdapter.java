/*
 * Fills a list of WinlinkLocal entries. Each row shows an image, a title, a subtitle, a like count
 * and a favourite marker. getView inflates window_item only when no recycled row is given, keeps a
 * ViewHolder in the row's tag, and rebinds every field from the inherited items list at that
 * position. Head images load through the shared ImageLoader with the options built in the
 * constructor.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.WinlinkLocal;

public class WindowMenuAdapter  extends BaseListAdapter<WinlinkLocal>{

	private DisplayImageOptions displayOptions;
	public WindowMenuAdapter(Activity context) {
		super(context);
		// head_default stands in while loading, for an empty URI and on failure. RGB_565 stores
		// two bytes per pixel instead of four for ARGB_8888, and results are cached in memory and
		// on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_default)
		.showImageForEmptyUri(R.drawable.head_default)
		.showImageOnFail(R.drawable.head_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in the tag, so findViewById work happens
		// once per inflated row.
		if(convertView==null){
			convertView = activity.getLayoutInflater().inflate(R.layout.window_item, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		WinlinkLocal window = items.get(position);
		holder.mName.setText(window.getTitle());
		holder.mContent.setText(window.getSubTitle());
		// The count is joined to the tip_total string with no separator, e.g. a count of 5 gives
		// "5" directly followed by that text.
		holder.mNum.setText(window.getLikeCount()+activity.getString(R.string.tip_total));
		// Any nonzero islike value selects the highlighted background. Both branches set a
		// background, so a recycled row never keeps the previous item's marker.
		if(window.getIslike()!=0){
			holder.mShoucang.setBackgroundResource(R.drawable.window_item_shoucang);
		}else{
			holder.mShoucang.setBackgroundResource(R.drawable.window_item_shoucang_nor);
		}
		// The same ImageView can be reused for another position, and the loading placeholder from
		// displayOptions covers it until the new image arrives.
		ImageLoader.getInstance().displayImage(window.getImgUrl(), holder.mHeadicon,displayOptions);
		return convertView;
	}
	/**
	 * ButterKnife.bind fills these fields through WindowMenuAdapter$ViewHolder_ViewBinding, which
	 * writes them directly, so they must not be private.
	 */
	static class ViewHolder {
        @BindView(R.id.headicon) ImageView mHeadicon;
        @BindView(R.id.centerLine) View mCenterLine;
        @BindView(R.id.line) View mLine;
        @BindView(R.id.name) TextView mName;
        @BindView(R.id.content) TextView mContent;
        @BindView(R.id.shoucang) TextView mShoucang;
        @BindView(R.id.num) TextView mNum;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
