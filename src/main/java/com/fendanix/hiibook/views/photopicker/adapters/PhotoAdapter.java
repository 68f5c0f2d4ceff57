/*
 * Supplies grid cells for a photo picker: an optional camera cell, an optional record-video cell,
 * then one cell per Photo with its selection state. The cell type comes from flags on each Photo,
 * and the camera and video entries are Photo placeholders with a null path, inserted at the head
 * of the shared photos list. Clicks on photo cells go to a listener chosen by setChooseMode, which
 * edits selectedPaths in place and then notifies PhotoClickCallBack. Camera and video cells pass
 * clicks straight to the callback. setChooseMode must run before cells are shown, or photo cells
 * get no click handler.
 */
package com.fendanix.hiibook.views.photopicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.photopicker.OtherUtils;
import com.fendanix.hiibook.views.photopicker.beans.Photo;
import com.fendanix.hiibook.views.photopicker.widgets.SquareImageView;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    /**
     * Shared with the caller; the camera and video setters insert their placeholders into this
     * same list.
     */
    private List<Photo> photos;
    private Context context;
    /**
     * Side length of the camera and video cells in pixels, set in the constructor.
     */
    private int itemSize;

    /**
     * 相机开关
     */
    private boolean cameraEnabled = false;

    /**
     * 视频开关
     */
    private boolean videoEnabled = false;

    /**
     * 点击事件外层回调接口
     */
    private PhotoClickCallBack photoClickCallBack;

    /**
     * 选择的图片
     */
    private List<String> selectedPaths;

    /**
     * 图片点击事件
     */
    private View.OnClickListener itemClickListener;

    /**
     * 1: 多选 其余: 单选
     *
     */
    private int chooseMode = 0;

    /**
     * 选择图片的最大张数，默认9张
     */
    private int maxSelected = 9;

    /**
     * Values 0 to 2 match getViewTypeCount's 3, since ListView needs view types in the range from
     * zero to the count.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_PHOTO = 2;

    @Override
    public Object getItem(int i) {
        return getPhoto(i);
    }

    public PhotoAdapter(Context context, List<Photo> photos, List<String> selectedPaths) {
        this.photos = photos;
        this.context = context;
        this.selectedPaths = selectedPaths;

        // One third of the screen width after taking off 4dp, e.g. a 1080px screen where 4dp is
        // 12px gives (1080 - 12) / 3 = 356.
        itemSize = (OtherUtils.getScreenWidth(this.context)) - OtherUtils.dp2px(this.context, 2 * 2);
        itemSize /= 3;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // getPhoto is null only when the list is empty; camera is checked before video, so a Photo
        // with both flags counts as camera.
        if (getPhoto(position) != null) {
            if (getPhoto(position).isCamera()) return TYPE_CAMERA;
            if (getPhoto(position).isVideo()) return TYPE_VIDEO;
        }
        return TYPE_PHOTO;
    }

    @Override
    public int getCount() {
        // Reads photos directly, so the list must not be null here.
        return photos.size();
    }

    public Photo getPhoto(int position) {
        if (photos != null && photos.size() != 0) {
            return photos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The item id is the Photo's own id, not its position.
        return photos.get(i).getId();
    }


    public void setPhotos(List<Photo> photos) {
        // Replaces the list reference only; placeholders added earlier are not carried over, and
        // no redraw is requested.
        this.photos = photos;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
        // Each call with true inserts another placeholder at index 0; false does not remove one
        // already added.
        if (this.cameraEnabled) {
            // The null path marks this entry as the camera cell rather than a real photo.
            Photo cameraPhoto = new Photo(null);
            cameraPhoto.setIsCamera(true);
            photos.add(0, cameraPhoto);
        }
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }


    public void setPhotoClickCallBack(PhotoClickCallBack photoClickCallBack) {
        this.photoClickCallBack = photoClickCallBack;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * 设置图片选择的模式
     *
     * @param chooseMode
     */
    public void setChooseMode(int chooseMode) {
        // 1 selects multi-choice; any other value selects single choice.
        this.chooseMode = chooseMode;
        if (this.chooseMode == 1) {
            //当是多选的时候
            bindMultiChoiceListener();
        } else {
            //单选
            bindSingleChoiceListener();
        }
    }

    /**
     * 单选的点击事件
     */
    private void bindSingleChoiceListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path comes from the tag that getView put on imageview_photo inside the
                // clicked wrapper.
                String path = v.findViewById(R.id.imageview_photo).getTag().toString();
                // Single choice replaces the whole selection with this one path; no checkmark is
                // redrawn because single mode hides it.
                selectedPaths.clear();
                selectedPaths.add(path);
                if (photoClickCallBack != null) {
                    //执行回调
                    photoClickCallBack.onSelectionChanged();
                }
            }
        };
    }

    /**
     * 多选的点击事件
     */
    private void bindMultiChoiceListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = v.findViewById(R.id.imageview_photo).getTag().toString();
                // Clicking a selected path deselects it; the visible cell is updated directly,
                // without redrawing the grid.
                if (selectedPaths.contains(path)) {
                    v.findViewById(R.id.mask).setVisibility(View.GONE);
                    v.findViewById(R.id.checkmark).setSelected(false);
                    selectedPaths.remove(path);
                } else {
                    // The limit applies only when adding, e.g. with maxSelected 9 and 9 already
                    // chosen, the toast shows and the callback is skipped.
                    if (selectedPaths.size() >= maxSelected) {
                        Toast.makeText(context, "已经达到选择上线", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedPaths.add(path);
                        v.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.checkmark).setSelected(true);
                    }
                }
                if (photoClickCallBack != null) {
                    //执行回调
                    photoClickCallBack.onSelectionChanged();
                }
            }
        };
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // ListView reuses a view only for the same type, so the holder casts below match what each
        // layout's tag holds.
        int itemType = getItemViewType(i);
        if (itemType == TYPE_CAMERA) {
            ViewCameraHolder mCameraHolder;
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.item_camerapicker_layout, null);
                view.setTag(null);
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                mCameraHolder = new ViewCameraHolder(view);
                view.setTag(mCameraHolder);
            } else {
                mCameraHolder = (ViewCameraHolder) view.getTag();
            }

            // The listener is attached again on every getView, so a reused view always carries the
            // current callback.
            bindCameraClick(mCameraHolder);
        } else if (itemType == TYPE_VIDEO) {
            ViewCameraHolder mCameraHolder;
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.item_camerapicker_layout, null);
                view.setTag(null);
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                mCameraHolder = new ViewCameraHolder(view);
                view.setTag(mCameraHolder);
            } else {
                mCameraHolder = (ViewCameraHolder) view.getTag();
            }
            // Only the video cell overwrites the label; the camera cell keeps the text from the
            // layout.
            mCameraHolder.text.setText("录制视频");
            bindVideoClick(mCameraHolder);
        } else {
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.item_photopicker_layout, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Photo photo = getPhoto(i);
            // Stores the path for the click listeners, which read it back from this view's tag.
            holder.imageviewPhoto.setTag(photo.getPath());
            // Null until setChooseMode has run.
            holder.wrapLayout.setOnClickListener(itemClickListener);

            if (chooseMode == 1) {
                //多选
                holder.checkmark.setVisibility(View.VISIBLE);


                // Redraws selection from selectedPaths on every bind, so a reused cell never keeps
                // another photo's checkmark.
                if (selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                    holder.checkmark.setSelected(true);
                    holder.mask.setVisibility(View.VISIBLE);
                } else {
                    holder.checkmark.setSelected(false);
                    holder.mask.setVisibility(View.GONE);
                }
            } else {
                //单选
                holder.checkmark.setVisibility(View.GONE);
            }

            // Photo cells get no explicit size here, unlike the camera and video cells.
            ImageLoadProxy.displayFileWithLoading(photo.getPath(), holder.imageviewPhoto);
        }
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.imageview_photo)
        SquareImageView imageviewPhoto;
        @BindView(R.id.mask)
        View mask;
        @BindView(R.id.checkmark)
        ImageView checkmark;
        @BindView(R.id.wrap_layout)
        FrameLayout wrapLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ViewCameraHolder {
        @BindView(R.id.imgView)
        ImageView imgView;
        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.wrap_layout)
        LinearLayout wrapLayout;

        ViewCameraHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 绑定相机的点击事件
     * @param cameraHolder
     */
    private void bindCameraClick(ViewCameraHolder cameraHolder) {
        // Forwards the click only; this adapter keeps no camera state.
        cameraHolder.wrapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickCallBack != null) {
                    photoClickCallBack.onCameraClick(v);
                }
            }
        });
    }

    /**
     * 绑定视频事件
     * @param cameraHolder
     */
    private void bindVideoClick(ViewCameraHolder cameraHolder) {
        // Forwards the click only; this adapter keeps no video state.
        cameraHolder.wrapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickCallBack != null) {
                    photoClickCallBack.onVideoClick(v);
                }
            }
        });
    }
    /**
     * 照片点击事件外抛的接口
     */
    public interface PhotoClickCallBack {
        /**
         * Item的选择改变事件
         */
        void onSelectionChanged();

        /**
         * 相机点击回调
         */
        void onCameraClick(View v);

        /**
         * 视频相关的点击回调
         * @param v
         */
        void onVideoClick(View v);
    }


    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     *  设置是否具有录制视频功能
     * @param videoEnabled
     */
    public void setVideoEnabled(boolean videoEnabled) {
        // Camera always ends up first: with camera enabled, video goes to index 1. If video is
        // enabled first, it goes to index 0 and a later camera insert at 0 pushes it to index 1.
        this.videoEnabled = videoEnabled;
        if (this.videoEnabled) {
            Photo video = new Photo(null);
            video.setVideo(true);
            if (cameraEnabled) {
                // Assumes the camera placeholder is already at index 0.
                photos.add(1, video);
            } else {
                photos.add(0, video);
            }
        }
    }
}
