/*
 * Supplies the pages of one shop banner pager: each page shows a ShopModel's image, with a
 * placeholder while it loads, and opens ShopWebViewActivity with the model's link when tapped.
 * MainShopAdapter sets the list through setModels and then notifies the pager; getRealCount
 * reports the list size, and instantiateRealItem builds the page for a position within it.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ShopWebViewActivity;
import com.fendanix.hiibook.model.shop.ShopModel;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.CircleViewPaper.CarouselPagerAdapter;
import com.fendanix.hiibook.widgets.CircleViewPaper.CarouselViewPager;

import java.util.List;

public class MainShopViewPagerAdapter extends CarouselPagerAdapter<CarouselViewPager> {
    private final String TAG = "MainShopViewPagerAdapter";

    private Context context;
    private List<ShopModel> models;

    public MainShopViewPagerAdapter(Context context, CarouselViewPager viewPager) {
        super(viewPager);
        this.context = context;
    }

    @Override
    public int getRealCount() {
        // A null list counts as zero pages, which MainShopAdapter treats like a single-page pager.
        return null == models ? 0 : models.size();
    }

    @Override
    public Object instantiateRealItem(ViewGroup container, final int position) {
        // The page is inflated without a parent, so it gets full width and height explicitly when
        // added to the container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpaper_img_item, null);
        bindModel(view, position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private void bindModel(View view, final int position){
        // position indexes models directly, so it must be below getRealCount.
        final ShopModel model = this.models.get(position);
        ImageLoadProxy.displayWithPlaceholder(model.getImg_url(), (ImageView) view.findViewById(R.id.img),R.drawable.shop_item_banner_default_icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info(TAG, "shop viewpager click:" + position);
                Intent intent=new Intent();
                intent.setClass(context, ShopWebViewActivity.class);
                intent.putExtra("extral_html_url", model.getHref());
                context.startActivity(intent);
            }
        });
    }

    public List<ShopModel> getModels() {
        return models;
    }

    public void setModels(List<ShopModel> models) {
        this.models = models;
    }
}
