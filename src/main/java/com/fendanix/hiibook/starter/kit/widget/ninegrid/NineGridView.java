/*
 * Arranges the pictures of one adapter as child ImageViews. setAdapter trims the list, fixes the
 * row and column counts and makes one cell per picture. onMeasure then works out a single cell
 * size from the offered width, and onLayout places each cell by its index, row by row. The counts,
 * cell size and list are shared fields, so setAdapter has to run before a measure shows anything,
 * and the framework measures before it lays out. Each cell's click handler reads the adapter and
 * list fields at tap time.
 */
package com.fendanix.hiibook.starter.kit.widget.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendanix.hiibook.starter.kit.widget.ninegrid.imageloader.GlideImageLoader;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.preview.NineGridViewClickAdapter;

import java.util.List;

/**
 * Shows up to nine pictures of a post: one picture alone, kept in its proportions when its size is
 * known; four pictures as 2 x 2; otherwise rows of three square cells. A tap on a cell goes to the
 * adapter. The pictures are loaded by the loader set once with setImageLoader; a picture on the
 * device (a post not yet sent) is shown from its file, others from their thumbnail address.
 */
public class NineGridView extends ViewGroup {

    /** Loads one picture address into a cell. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }

    /**
     * Pictures past this count are dropped by setAdapter and never shown.
     */
    private static final int MAX_IMAGES = 9;

    /** The app sets its loader once; until then the grid loads with the same default one. */
    private static ImageLoader imageLoader = new GlideImageLoader();

    /**
     * Gap in px between neighbouring cells, across and down, from 3 dp.
     */
    private final int gridSpacing;
    /**
     * Upper bound in px (250 dp) for the longer side of a lone picture.
     */
    private final int singleImageSize;
    /**
     * columnCount and rowCount are set by setAdapter, and gridWidth and gridHeight by onMeasure;
     * every cell shares that one size.
     */
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;

    private NineGridViewClickAdapter adapter;
    /**
     * The list after trimming. With more than nine pictures it is a subList view backed by the
     * adapter's list.
     */
    private List<ImageInfo> imageInfos;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridSpacing = dp(3);
        singleImageSize = dp(250);
    }

    /**
     * The field is static, so this swaps the loader for every grid, and it takes effect on each
     * grid's next setAdapter.
     */
    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        this.adapter = adapter;
        // The adapter and its list must be non-null, or these calls throw.
        List<ImageInfo> infos = adapter.getImageInfo();
        if (infos.size() > MAX_IMAGES) {
            infos = infos.subList(0, MAX_IMAGES);
        }
        imageInfos = infos;
        int count = infos.size();
        // Examples: 4 gives 2 x 2; 5 gives min(5,3)=3 columns and (5+2)/3=2 rows; 1 gives 1 x 1; 9
        // gives 3 x 3; 0 gives 0 x 0 and no cells.
        if (count == 4) {
            rowCount = 2;
            columnCount = 2;
        } else {
            columnCount = Math.min(count, 3);
            rowCount = (count + 2) / 3;
        }

        // Old cells go first, so a grid given a new adapter shows only the new pictures.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the trimmed list, so the viewer gets at most nine pictures.
                    NineGridView.this.adapter.onImageItemClick(getContext(), NineGridView.this, index, imageInfos);
                }
            });
            addView(imageView, generateDefaultLayoutParams());
            ImageInfo info = infos.get(i);
            String url = info.getNativeUrl() != null ? "file://" + info.getNativeUrl() : info.thumbnailUrl;
            imageLoader.onDisplayImage(getContext(), imageView, url);
        }
        // The counts and children changed, so measuring has to run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        // With no pictures or no inner width, the grid takes the offered width and a height of
        // zero.
        if (imageInfos != null && imageInfos.size() > 0 && totalWidth > 0) {
            if (imageInfos.size() == 1) {
                ImageInfo info = imageInfos.get(0);
                gridWidth = Math.min(singleImageSize, totalWidth);
                if (info.getImageViewWidth() > 0 && info.getImageViewHeight() > 0) {
                    // Keeps the picture's proportions within singleImageSize on its longer side.
                    if (info.getImageViewWidth() >= info.getImageViewHeight()) {
                        // Example: a 750 px cell width and an 800x600 picture give a height of
                        // 750*600/800 = 562. A 600x800 picture gives a height of 750 and a width
                        // of 562.
                        gridHeight = gridWidth * info.getImageViewHeight() / info.getImageViewWidth();
                    } else {
                        gridHeight = gridWidth;
                        gridWidth = gridHeight * info.getImageViewWidth() / info.getImageViewHeight();
                    }
                } else {
                    // Size unknown: shown as a square.
                    gridHeight = gridWidth;
                }
            } else {
                // The cell always fits three columns and two gaps, even with fewer pictures. For
                // example, 1000 px and a 9 px gap give (1000-18)/3 = 327, so two pictures take
                // only 327*2+9 = 663 px.
                gridWidth = (totalWidth - gridSpacing * 2) / 3;
                gridHeight = gridWidth;
            }
            // The measured size is the cells plus the gaps plus padding, whatever mode the spec
            // has. For example, 3 columns give 327*3+18 = 999 plus padding.
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < getChildCount(); i++) {
                // Every child is forced to exactly the cell size.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major order. columnCount is at least 1 whenever there are children, so this
            // never divides by zero.
            int row = i / columnCount;
            int column = i % columnCount;
            // Example: index 4 with 3 columns is row 1, column 1, so left = gridWidth +
            // gridSpacing + paddingLeft.
            int left = (gridWidth + gridSpacing) * column + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * row + getPaddingTop();
            getChildAt(i).layout(left, top, left + gridWidth, top + gridHeight);
        }
    }

    private int dp(int value) {
        // The float is truncated; 3 dp at density 2.75 is 8.25, giving 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
