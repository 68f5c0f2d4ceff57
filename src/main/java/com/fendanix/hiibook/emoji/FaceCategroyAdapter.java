/*
 * Feeds a ViewPager with the pages of a face panel. When the adapter is made with TYPE_EMOJI, one
 * emoji page comes first, and every later position maps to one folder path from imagePaths,
 * shifted back by that page. getItem hands each new page fragment its folder path as an argument
 * (none for the emoji page) together with the current OnOperationListener. The fragment then
 * builds a GridView with an adapter of its own: the emojis plus a trailing delete cell, or the
 * visible files of the folder. Taps go to the listener as onEmojiSelected, onEmojiDeleted or
 * onPackageSelected.
 */
package com.fendanix.hiibook.emoji;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the face panel. With type 1 the first page is the emoji grid (its last cell
 * deletes); then one page per picture package folder in imagePaths, a grid of its pictures.
 */
public class FaceCategroyAdapter extends FragmentStatePagerAdapter {

    /**
     * The only type value that adds the emoji page; any other value gives picture pages only.
     */
    public static final int TYPE_EMOJI = 1;

    private final int type;
    private List<String> imagePaths = new ArrayList<String>();
    private OnOperationListener listener;

    public FaceCategroyAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    /**
     * notifyDataSetChanged makes the pager ask getCount again; a null list counts as zero folders.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }

    /**
     * Only fragments made by getItem after this call get the new listener, since getItem copies
     * the field at creation.
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    private int emojiPages() {
        return type == TYPE_EMOJI ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Example: TYPE_EMOJI with three folders gives 4 pages, and position 2 shows
        // imagePaths.get(1).
        return emojiPages() + (imagePaths == null ? 0 : imagePaths.size());
    }

    @Override
    public Fragment getItem(int position) {
        FacePageFragment fragment = new FacePageFragment();
        Bundle args = new Bundle();
        // The emoji page gets an empty Bundle, so its fragment finds no path and builds the emoji
        // grid.
        if (position >= emojiPages()) {
            args.putString(FacePageFragment.KEY_PATH, imagePaths.get(position - emojiPages()));
        }
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The emoji tab is labelled with the first emoji of the table, and a folder tab with the
        // last segment of its path.
        if (position < emojiPages()) {
            return DisplayRules.getAllEmojicons().get(0).getEmoji();
        }
        return new File(imagePaths.get(position - emojiPages())).getName();
    }

    /**
     * One page: the emoji grid (no path argument) or the pictures of one folder.
     */
    public static class FacePageFragment extends Fragment {

        static final String KEY_PATH = "path";

        OnOperationListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Either no arguments or a Bundle without the path key means the emoji page.
            final String path = getArguments() == null ? null : getArguments().getString(KEY_PATH);
            GridView grid = new GridView(getActivity());
            grid.setNumColumns(path == null ? 7 : 4);
            grid.setGravity(Gravity.CENTER);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            if (path == null) {
                final List<Emojicon> emojis = DisplayRules.getAllEmojicons();
                grid.setAdapter(new EmojiGridAdapter(emojis));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener == null) {
                            return;
                        }
                        // EmojiGridAdapter has one more cell than there are emojis; that last
                        // position is the delete key and reports null.
                        if (position == emojis.size()) {
                            listener.onEmojiDeleted(null);
                        } else {
                            listener.onEmojiSelected(emojis.get(position));
                        }
                    }
                });
            } else {
                final List<String> pictures = new ArrayList<String>();
                // listFiles gives null when the path is not a readable folder, which leaves the
                // page empty; only visible regular files are kept, in the order listFiles returns
                // them.
                File[] files = new File(path).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile() && !file.isHidden()) {
                            pictures.add(file.getAbsolutePath());
                        }
                    }
                }
                grid.setAdapter(new PictureGridAdapter(pictures));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // The listener gets the picture's absolute path.
                            listener.onPackageSelected(pictures.get(position));
                        }
                    }
                });
            }
            return grid;
        }
    }

    /** The emojis, then a delete key. */
    static class EmojiGridAdapter extends BaseAdapter {

        private final List<Emojicon> emojis;

        EmojiGridAdapter(List<Emojicon> emojis) {
            this.emojis = emojis;
        }

        @Override
        public int getCount() {
            // One cell past the emojis is the delete key, and getItem returns null for it.
            return emojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < emojis.size() ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused, and its gravity, size, padding and text are all set
            // again each time.
            TextView tv = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // This is 6dp of vertical padding turned into pixels; at density 2 that is 12 pixels.
            int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
            tv.setPadding(0, pad, 0, pad);
            tv.setText(position < emojis.size() ? emojis.get(position).getEmoji() : "\u232B");
            return tv;
        }
    }

    static class PictureGridAdapter extends BaseAdapter {

        private final List<String> pictures;

        PictureGridAdapter(List<String> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(parent.getContext());
            // Every row is 64dp high, for example 192 pixels at density 3.
            int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 4 decodes a quarter of the width and height, a sixteenth of the
            // pixels, and the file is decoded again on every getView call; a file that cannot be
            // decoded gives null, which leaves the cell without a picture.
            options.inSampleSize = 4;
            iv.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position), options));
            return iv;
        }
    }
}
