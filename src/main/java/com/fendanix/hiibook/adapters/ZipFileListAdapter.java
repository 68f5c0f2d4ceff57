/*
 * Shows a list of file entries in a ListView, with directory rows showing only a name and file
 * rows adding a type icon. getItemViewType decides a row's kind from its file name through isFile.
 * getView inflates the matching layout, caches its views in a ViewHolder and, for file rows, has
 * initHeadIcon set an icon or load the file's picture through ImageLoader. The list passed in is
 * kept by reference, so a caller that changes it must call notifyDataSetChanged.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.netclient.bean.ComFile;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.ArrayList;

public class ZipFileListAdapter extends BaseAdapter {


    /**
     * View type ids; ListView requires each to lie in 0 to getViewTypeCount()-1, which is 0 to 1
     * here.
     */
    private final int box = 0;
    private final int file = 1;
    private ArrayList<ComFile> fileList;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * One listener shared by all rows; it sets the loaded bitmap on whichever view that load was
     * for.
     */
    private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            if (arg1 != null) {
                ((ImageView) arg1)
                        .setImageBitmap(arg2);
            }
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }
    };

    /**
     * fileList must not be null, since getCount calls size on it.
     */
    public ZipFileListAdapter(Context context, ArrayList<ComFile> fileList) {
        this.fileList = fileList;
        // The options built next show attachment_other while loading, for an empty URI and on
        // failure. They cache in memory only, with no disk cache, and decode as RGB_565 scaled to
        // the exact view size.
        inflater = LayoutInflater.from(context);
        // 设置图片加载配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.attachment_other)
                .showImageForEmptyUri(R.drawable.attachment_other)
                .showImageOnFail(R.drawable.attachment_other)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A row's kind depends only on its file name; a null name throws here.
        if (isFile(fileList.get(position).getFileName()))
            return file;
        return box;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, or ListView's
        // recycling breaks.
        return 2;
    }

    /**
     * Treats a path ending in "/" as a directory. For example, "a/b/" has its last slash at 3,
     * which equals length-1, so it gives false. "a/b.txt" has its last slash at 3 against length
     * 7, so it gives true. "readme" and "" have no slash, so they give true.
     */
    private boolean isFile(String path) {
        int pos = path.lastIndexOf("/");
        if (pos == -1)
            return true;
        else if (pos == path.length() - 1)
            return false;
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ListView only hands back a convertView of the same view type, so a recycled holder
        // always has the fields its kind needs.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == box) {
                convertView = inflater.inflate(R.layout.file_select_itme_p,
                        parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.textView1);
            } else {

                convertView = inflater.inflate(R.layout.attach_item, null);
                holder.headText = (TextView) convertView.findViewById(R.id.headiconName);
                holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.date = (TextView) convertView.findViewById(R.id.date);
            }
            // The holder is stored on the row so later calls skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both row kinds show the raw file name, including any trailing slash on directories.
        holder.name.setText(fileList.get(position).getFileName());
        // Only file rows have headIcon; calling initHeadIcon on a box row would use a null field.
        if (getItemViewType(position) == file) {
            initHeadIcon(holder, fileList.get(position).getFilePath());
        }


        return convertView;
    }

    /**
     * Box rows fill only name. File rows also fill headText, headIcon, content and date, though
     * this adapter writes only name and headIcon.
     */
    public class ViewHolder {
        public TextView name;
        public TextView content;
        public ImageView headIcon;
        public TextView headText;
        public TextView date;
    }

    /**
     * 初始化头像
     *
     * @param holder
     */
    private void initHeadIcon(ViewHolder holder, String path) {
        try {
            holder.headIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each code selects a fixed drawable, except 7, which loads the file's own picture;
            // every other code, 12 included, gets attachment_other.
            switch (FileTypeUtil.getFileType(path)) {
                case 1:
                    holder.headIcon.setImageResource(R.drawable.attachment_word);
                    break;
                case 2:
                    holder.headIcon.setImageResource(R.drawable.attachment_excel);
                    break;
                case 3:
                    holder.headIcon.setImageResource(R.drawable.attachment_pdf);
                    break;
                case 4:
                    holder.headIcon.setImageResource(R.drawable.attachment_ppt);
                    break;
                case 5:
                    holder.headIcon.setImageResource(R.drawable.attachment_video);
                    break;
                case 6:
                    holder.headIcon.setImageResource(R.drawable.attachment_txt);
                    break;
                case 7:
                    // CENTER draws the picture unscaled in the middle of the icon view.
                    holder.headIcon.setScaleType(ImageView.ScaleType.CENTER);
                    ImageLoader.getInstance().displayImage(
                            "file:///mnt" + path.replace(Constant.sdpath,
                                    "/sdcard"), holder.headIcon,
                            options, imgLoadListener);
                    break;
                case 8:
                    holder.headIcon.setImageResource(R.drawable.attachment_voice);
                    break;
                case 9:
                    holder.headIcon.setImageResource(R.drawable.attachment_video);
                    break;
                case 10:
                    holder.headIcon.setImageResource(R.drawable.attachment_rar);
                    break;
                default:
                    holder.headIcon.setImageResource(R.drawable.attachment_other);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
