/*
 * A menu node: parent items keep their children in subMenus through addSubMenu, and type holds
 * TYPE_CLICK or TYPE_VIEW, the latter pairing with linkUrl. Menus sort by rank and match by sid.
 */
package com.ixvitro.bqpublic.entity;

import com.ixvitro.bqpublic.activity.iupdate.IMenuItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu implements Serializable,IMenuItem,Comparable<Menu> {
	
	/*点击事件 */
	public static final short TYPE_CLICK = 0;
	/*链接 */
	public static final short TYPE_VIEW = 1;
	private static final long serialVersionUID = 1L;
	public long sid;
	public long parentId;
	/*排序字段 */
	public short rank;
	/*菜单层级 */
	public short level; 
	public String name;
	public short type;    
	public String linkUrl;
	/*二级菜单 */
	public ArrayList<Menu> subMenus;
	
	public Menu() {
		// Every constructor creates subMenus, so addSubMenu never meets a null list.
		subMenus = new ArrayList<Menu>();
	}
	
	
	public Menu(long sid, long parentId, short rank, short level, String name, short type, String linkUrl) {
		super();
		this.sid = sid;
		this.parentId = parentId;
		this.rank = rank;
		this.level = level;
		this.name = name;
		this.type = type;
		this.linkUrl = linkUrl;
		subMenus = new ArrayList<Menu>();
	}

	
	/**
	 * This form leaves linkUrl null.
	 */
	public Menu(long sid, long parentId, short rank, short level, String name, short type) {
		super();
		this.sid = sid;
		this.parentId = parentId;
		this.rank = rank;
		this.level = level;
		this.name = name;
		this.type = type;
		subMenus = new ArrayList<Menu>();
	}

	@Override
	public String toString() {
		return "Menu [sid=" + sid + ", parentId=" + parentId + ", rank=" + rank
				+ ", level=" + level + ", name=" + name + ", type=" + type
				+ ", linkUrl=" + linkUrl + ", subMenus=" + subMenus + "]";
	}


	@Override
	public int compareTo(Menu another) {
		// Both shorts widen to int, so the difference cannot overflow; rank 2 against rank 5 gives
		// -3, placing it first.
		return this.rank - another.rank;
	}

	@Override
	public void addSubMenu(Menu menuInfo) {
		subMenus.add(menuInfo);
	}

	@Override
	public boolean equals(Object o) {
		if(o.getClass()==Menu.class){
			Menu menu = (Menu)o;
			// Only sid decides equality; name, rank and children are ignored.
			return menu.sid==sid;
		}
		return false;
	}
	
	

}
