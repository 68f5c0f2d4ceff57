/*
 * Feeds a list of shop entries into a list view with two row layouts: entries whose module code is
 * "banner" become an image pager with dot indicators, and all others become a single tappable
 * image row. getView inflates a layout only when no recycled view is supplied, does the one-time
 * setup then, and rebinds data on every call through bindBanner or bindShopItem. The dot
 * container's tag carries the page count from bindBanner to updateIndicators, which the page
 * listener calls. Each pager created is kept in pagers so setPagersLifeCycle can reach all of them
 * later.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ShopWebViewActivity;
import com.fendanix.hiibook.model.shop.ShopItem;
import com.fendanix.hiibook.model.shop.ShopModel;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.SystemUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.CircleViewPaper.CarouselViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainShopAdapter extends BaseAdapter {

    private final String TAG = "MainShopAdapter";
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_ITEM = 1;
    private static final String BANNER_MODULE_CODE = "banner";
    private Context context;
    private LayoutInflater inflater;
    private List<ShopItem> items;
    /**
     * Horizontal padding in pixels on each side of an indicator dot, 3dp converted once in the
     * constructor.
     */
    private int dotPadding = 0;
    private Bitmap flippedLineBitmap;
    /**
     * Every banner pager inflated by getView, in creation order; recycled views skip the inflate
     * branch and are not added again.
     */
    private List<CarouselViewPager> pagers = new ArrayList<>();

    public MainShopAdapter(Context context,List<ShopItem>items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.dotPadding = SystemUtils.dip2px(this.context, 3f);
        // Upside-down copy of the divider line, used on even rows
        Bitmap bitmap= BitmapFactory.decodeResource(this.context.getResources(), R.drawable.line_shop_to_up);
        Matrix matrix= new Matrix();
        matrix.setRotate(180);
        // Built once here and shared by every item row, rather than rotated on each bind.
        flippedLineBitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both TYPE_ constants, since getItemViewType returns 0 or 1 and recycled views
        // are kept apart by type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact match of the module code with "banner" selects the banner layout; any
        // other code, including "Banner", gets the item layout.
        return BANNER_MODULE_CODE.contentEquals(this.items.get(position).getModule_code()) ?
                TYPE_BANNER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type){
            case TYPE_BANNER:
                ViewHolder holder;
                // A null convertView means nothing can be reused, so the layout is inflated and
                // configured once; a recycled view already carries its holder in its tag and skips
                // that setup.
                if(null == convertView){
                    convertView =
                            this.inflater.inflate(R.layout.listview_header_viewpager,null);
                    holder = new ViewHolder(convertView);
                    setupBannerHolder(holder);
                    pagers.add(holder.viewpager);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Binding runs on both branches so a recycled banner row shows the models of the
                // entry now at this position.
                bindBanner(holder, position, convertView);
                break;
            case TYPE_ITEM:
                ViewShopItemHolder shopItemHolder;
                if(null == convertView){
                    convertView =
                            this.inflater.inflate(R.layout.listview_shop_item,null);
                    shopItemHolder = new ViewShopItemHolder(convertView);
                    sizeItemImage(shopItemHolder);
                    convertView.setTag(shopItemHolder);
                }else {
                    shopItemHolder = (ViewShopItemHolder) convertView.getTag();
                }
                bindShopItem(shopItemHolder, position, convertView);
                break;
        }
        return convertView;
    }

    /**
     * Sets the image height to 47% of screen width with integer math: a 1080-pixel-wide screen
     * gives 1080 * 47 / 100 = 507. The cast requires the image to sit in a RelativeLayout.
     */
    private void sizeItemImage(ViewShopItemHolder shopItemHolder) {
        ViewGroup.LayoutParams params= shopItemHolder.img.getLayoutParams();
        ((RelativeLayout.LayoutParams)params).height = ScreenUtils.getScreenWidth(context) * 47 / 100;
    }

    /**
     * Runs only when a banner view is first inflated, so each pager gets one adapter and one page
     * listener; the listener captures this holder and keeps updating its dots across later
     * rebinds.
     */
    private void setupBannerHolder(final ViewHolder holder){
        holder.viewpager.setAdapter(new MainShopViewPagerAdapter(this.context, holder.viewpager));
        ViewGroup.LayoutParams params= holder.viewpager.getLayoutParams();
        ((RelativeLayout.LayoutParams)params).height = ScreenUtils.getScreenWidth(context) * 47 / 100;
        holder.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(holder, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Odd positions show the divider drawable as is and even positions the rotated bitmap, so
     * position 3 gets the resource and position 4 the rotated copy. Only the first model of the
     * entry is shown, so its data list needs at least one element.
     */
    private void bindShopItem(ViewShopItemHolder holder,int position, View convertView){
        if (position % 2 == 1) {
            holder.lineBottom.setImageResource(R.drawable.line_shop_to_up);
        } else {
            holder.lineBottom.setImageBitmap(flippedLineBitmap);
        }
        final ShopItem item= this.items.get(position);
        final ShopModel model = item.getData().get(0);
        ImageLoadProxy.displayWithPlaceholder(model.getImg_url(), holder.img, R.drawable.shop_item_default_icon);
        // The listener is replaced on every bind, so a recycled row opens the link of its current
        // entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopWebViewActivity.class);
                intent.putExtra("extral_html_url", model.getHref());
                context.startActivity(intent);
            }
        });
    }

    private void bindBanner(final ViewHolder holder,final int  position,View convertView){
        ShopItem item = this.items.get(position);
        MainShopViewPagerAdapter pagerAdapter = (MainShopViewPagerAdapter)
                holder.viewpager.getAdapter();
        pagerAdapter.setModels(item.getData());
        // With no data or a single page the dots are hidden, the pager gets the fixed value 2, and
        // the tag is set to 0 so updateIndicators does nothing.
        if(item.getData() == null || item.getData().size() < 2){
            holder.viewpager.setLifeCycle(2);
            holder.tagContainer.setVisibility(View.GONE);
            holder.tagContainer.setTag(0);
        }else {
            holder.tagContainer.setVisibility(View.VISIBLE);
            int size = item.getData().size();
            // Match the number of indicator dots to the number of pages
            int diff = size - holder.tagContainer.getChildCount();
            // Surplus dots are removed from the start and missing ones are appended in the off
            // state: 5 pages and 3 dots give diff 2 and two dots are added; 2 pages and 4 dots
            // remove the first 2.
            if(diff < 0){
                holder.tagContainer.removeViews(0, Math.abs(diff));
            }else if(diff > 0){
                for(int i = 0; i < diff; i++){
                    ImageView tag = new ImageView(this.context);
                    tag.setPadding(this.dotPadding,0, this.dotPadding,0);
                    tag.setImageResource(R.drawable.sel_dian_icon_off);
                    holder.tagContainer.addView(tag);
                }
            }
            holder.tagContainer.setTag(size);
        }
        // Called after the models are swapped so the pager rebuilds its pages.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Lights the dot for the selected page and turns the rest off, reducing the position modulo
     * the page count: position 7 with 5 pages lights dot 2. A missing or zero tag skips the
     * update, and it stops early if the container has fewer dots than the tag says.
     */
    private void updateIndicators(final ViewHolder holder, int position){
        if(holder.tagContainer.getTag() == null) return;
        int max = (Integer)holder.tagContainer.getTag();
        if(max == 0) return;
        int selIndex = position % max;
        ImageView img;
        for(int i = 0; i < max; i++){
            img = (ImageView) holder.tagContainer.getChildAt(i);
            if(img == null) return;
            if(i == selIndex) {
                Log.info(TAG, selIndex + "sel img tag "+ img.getLeft());
                img.setImageResource(R.drawable.sel_dian_icon_on);
            } else {
                Log.info(TAG, selIndex + "not sel img tag " + img.getLeft());
                img.setImageResource(R.drawable.sel_dian_icon_off);
            }
        }
    }

    /**
     * Pagers with more than one page get lifeCycle; those with zero or one page get the fixed
     * value 2, the same value bindBanner uses.
     */
    public void setPagersLifeCycle(int lifeCycle){
        for(CarouselViewPager pager : pagers){
            if(pager == null) continue;
            if(((MainShopViewPagerAdapter)pager.getAdapter()).getRealCount() > 1){
                pager.setLifeCycle(lifeCycle);
            }else {
                pager.setLifeCycle(2);
            }
        }
    }

    static class ViewShopItemHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.line_top)
        ImageView lineTop;
        @BindView(R.id.line_bottom)
        ImageView lineBottom;

        ViewShopItemHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ViewHolder {
        @BindView(R.id.viewpager)
        CarouselViewPager viewpager;
        @BindView(R.id.tag_container)
        LinearLayout tagContainer;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
