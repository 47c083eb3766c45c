/*
 * Pages the custom face grids that CustomFaceViewHolder builds for the given face list and page
 * into a ViewPager.
 */
package com.ixvitro.bqpublic.faces;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvitro.bqpublic.activity.BqPublicActivity;

import java.util.List;

/**
 * 自定义表情适配器
 */
public class ChatCustomFaceAdapter extends ChatFaceAdapter {

    public ChatCustomFaceAdapter(BqPublicActivity context, List<CustomFaceData> customFacePaths, int currentPage) {
        views = new CustomFaceViewHolder(context, customFacePaths, currentPage).getViews();
    }

    /**
     * Inserts the prebuilt page at index 0 of the pager and returns that same view as the page's
     * key.
     */
    @Override
    public Object instantiateItem(View child, int pos) {
        ((ViewPager) child).addView(views.get(pos), 0);
        return views.get(pos);
    }
}
