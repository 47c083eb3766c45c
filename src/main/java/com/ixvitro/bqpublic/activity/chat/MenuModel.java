/*
 * Turns a flat list of Menu entries into level-1 menus, each with its direct level-2 children
 * attached, kept in endMenus in input order. initMenu must run before menuSize or getMenu return
 * anything. generaMenuView then fills a LinearLayout with one button per submenu entry. Each
 * button posts CHAT_ONCLCIK_MENU with its Menu to the given Handler, and the method returns the
 * widest item so the caller can size the popup.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.entity.Menu;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;

/**
 * 菜单模型：整理一层菜单及其子菜单
 */
public class MenuModel {

	/** 最终菜单集合*/
	public ArrayList<Menu> endMenus;
	/** 一层菜单数量 */
	public int parentSize;
	
	public MenuModel(){
		endMenus = new ArrayList<Menu>();
		parentSize = 0;
	}
	/**
	 * 初始化菜单
	 * @param menuArr
	 */
	public void initMenu(ArrayList<Menu> menuArr) {
		endMenus.clear();
		endMenus.removeAll(endMenus);
		// Parents are picked first, then children are attached to those same Menu objects;
		// parentSize counts only the level-1 entries.
		ArrayList<Menu> menuParents = getParentMenu(menuArr);
		setSubMenu(menuArr, menuParents);
		parentSize = menuParents.size();
	}
	
	public int menuSize(){
		return endMenus.size();
	}
	
	public Menu getMenu(int i) {
		Menu item = null;
		// Returns null for an index past the end; a negative index still throws from
		// ArrayList.get.
		if(i<endMenus.size())
			item = endMenus.get(i);
		return item;
	}
	
	/**
	 * 获取第一层菜单
	 * @param menuArr
	 * @return
	 */
	public ArrayList<Menu> getParentMenu(ArrayList<Menu> menuArr) {
		ArrayList<Menu> menuParents = new ArrayList<Menu>();
		for (Menu menu : menuArr) {
			// Keeps only level-1 entries, in input order.
			if (menu.level == 1) {
				menuParents.add(menu);
			}
		}
		return menuParents;
	}
	
	/**
	 * 将解析的菜单分类
	 * @param menuArr 菜单集合
	 * @param parentMenu 一层菜单集合
	 */
	public void setSubMenu(ArrayList<Menu> menuArr, ArrayList<Menu> parentMenu) {
		for (Menu menu : parentMenu) {
			for (Menu m : menuArr) {
				// A child must name this parent's sid and be exactly one level deeper. For
				// example, parent sid 5 at level 1 takes entries with parentId 5 and level 2;
				// level-3 entries attach to no menu here.
				if (m.parentId == menu.sid && m.level == menu.level + 1) {
					menu.addSubMenu(m);
				}
			}
			// Each parent is added even when no children matched.
			endMenus.add(menu);
		}
	}
	
	/**
	 * 生成菜单控件
	 * 
	 * @param mContext
	 *            上下文
	 * @param handler
	 *            接收菜单点击消息的handler
	 * @param subMenuView
	 *            放置菜单子选项的布局
	 * @param subMenu
	 *            菜单子选项集合
	 * @return 菜单子选项 最大的宽度值
	 */
	
	public int generaMenuView(Context mContext, final Handler handler,
			LinearLayout subMenuView, ArrayList<Menu> subMenu) {
		// A null or empty submenu returns 0 and leaves the existing views in place.
		if (subMenu == null || subMenu.size() <= 0) {
			return 0;
		}
		subMenuView.removeAllViews();
		// 设置每个子条目layout属性
		int maxWidth = 0;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Height 0 with weight 1 makes the items share subMenuView's height equally when that
		// layout is vertical.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		itemParams.weight = 1;
		itemParams.leftMargin = 3;
		itemParams.rightMargin = 3;
		// One-pixel-high divider, added between items but not after the last one.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		int menusCount = subMenu.size();
		for (int i = 0; i < menusCount; i++) {
			Menu menu = subMenu.get(i);
			View item = layoutInflater.inflate(R.layout.popup_menu_item, null);
			View divider = layoutInflater.inflate(R.layout.popup_menu_horizon_divider,null);
			Button menuNameTv = (Button) item.findViewById(R.id.menuName);
			menuNameTv.setText(menu.name);
			// The tag carries the Menu, so the single listener code can tell which entry was
			// tapped.
			item.setTag(menu);
			
			subMenuView.addView(item, itemParams);
			if(i != menusCount -1)
				subMenuView.addView(divider, lp);
			
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Menu menu = (Menu) v.getTag();
					// Message.obtain(handler) sets the target, which sendToTarget needs.
					Message msg = Message.obtain(handler);
					msg.what = GlobalConstant.CHAT_ONCLCIK_MENU;
					msg.obj = menu;
					msg.sendToTarget();
				}
			});

			// 测量子条目宽度，记录最大宽度
			item.measure(0, 0);
			if (item.getMeasuredWidth() > maxWidth) {
				maxWidth = item.getMeasuredWidth();
			}
		}
		return maxWidth;
	}
}
