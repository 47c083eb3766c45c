/*
 * Holds one NavigationItem per bottom tab, built by init, and answers title, icon and intent
 * lookups by tab index. The tab index is the array index, so the order in the constructor is the
 * tab order.
 */
package com.ixvitro.bqpublic.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ixvitro.bqpublic.activity.navitem.ClassifyNavItem;
import com.ixvitro.bqpublic.activity.navitem.HomePageNavItem;
import com.ixvitro.bqpublic.activity.navitem.MoreNavItem;
import com.ixvitro.bqpublic.activity.navitem.NavigationItem;
import com.ixvitro.bqpublic.activity.navitem.VkfNavItem;

/**
 * 底部导航的四个页签：0首页，1分类，2在线客服（打开聊天界面），3更多（设置）
 */
public class NavigationStyle {
    private static NavigationStyle instance;
    private NavigationItem[] items;

    private NavigationStyle(Context context) {
        items = new NavigationItem[] { new HomePageNavItem(context), new ClassifyNavItem(context),
                new VkfNavItem(context), new MoreNavItem(context) };
    }

    /**
     * Must run before getInstace, which returns null until then. Calling it again rebuilds every
     * item with the new context.
     */
    public static void init(Context context) {
        instance = new NavigationStyle(context);
    }

    public static NavigationStyle getInstace() {
        return instance;
    }

    /**
     * Valid indexes are 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    public NavigationItem getNavigationItem(int i) {
        return items[i];
    }

    public String getTitle(int i) {
        return items[i].getTitle();
    }

    public Drawable getIconDrawable(int i) {
        return items[i].getIcon();
    }

    public Intent getIntent(int i) {
        return items[i].getIntent();
    }

    /** 在线客服页签不切换页面，而是打开聊天界面 */
    public boolean isVkfIndex(int i) {
        return items[i] instanceof VkfNavItem;
    }
}
