/*
 * Pages the built-in face views from FaceViewHolder in a ViewPager; instantiateItem adds the
 * prebuilt view for the position and returns it as its key.
 */
package com.ixvitro.bqpublic.faces;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvitro.bqpublic.activity.BqPublicActivity;

/**
 * 系统表情适配器
 */
public class ChatSysFaceAdapter extends ChatFaceAdapter {

    public ChatSysFaceAdapter(BqPublicActivity context) {
        views = new FaceViewHolder(context).getViews();
    }

    @Override
    public Object instantiateItem(View child, int pos) {
        ((ViewPager) child).addView(views.get(pos), 0);
        return views.get(pos);
    }
}
