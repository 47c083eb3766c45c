/*
 * Describes the third bottom tab. Its title comes from the replace_main_tab_2 string, and its
 * intent opens BqPublicActivity with no extras, so no URL state is kept.
 */
package com.ixvitro.bqpublic.activity.navitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.dorlarex.bqpublic.R;

/**
 * 斗图的navitem
 *
 */
@SuppressWarnings("rawtypes")
public class VkfNavItem extends NavigationItem
{
    public VkfNavItem(Context context)
    {
        super(context);
    }

    @Override
    public String getTitle()
    {
        return context.getResources().getString(R.string.replace_main_tab_2);
    }

    @Override
    public Drawable getIcon()
    {
        // Each call loads the drawable again and sizes it to its minimum width and height, which
        // it needs before it can be drawn.
        Drawable icon = context.getResources().getDrawable(R.drawable.main_bottombar_2_default);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        return icon;
    }

    @Override
    public Intent getIntent()
    {
        Intent mIntent = new Intent(context, BqPublicActivity.class);
        return mIntent;
    }
}
