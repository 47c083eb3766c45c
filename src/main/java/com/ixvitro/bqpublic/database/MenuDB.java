/*
 * Stores Menu entries in the menu SQLite table through AbstractDB, keyed by a sid that the caller
 * supplies rather than the database. The read methods turn each cursor row into a Menu through
 * cursorToItem and sort by rank ascending. They can cover the whole table, a single level or the
 * children of a single parent. itemToContentValues writes every column including sid, and both
 * addItem and updateItem rely on that.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.Menu;

import java.util.ArrayList;
import java.util.List;

public class MenuDB extends AbstractDB<Menu> {
	protected static String TABLE_NAME = "menu";

	protected static String SID = "sid";
	protected static String PARENTID = "parentId";
	protected static String RANK = "rank";
	protected static String LEVEL = "level";
	protected static String NAME = "name";
	protected static String TYPE = "type";
	protected static String LINK_URL = "linkUrl";

	public static String[] ALL_COLUMNS = new String[] { SID, PARENTID, RANK, LEVEL, NAME, TYPE, LINK_URL };

	public List<Menu> getMenuListByLevel(short level) {
		List<Menu> result = new ArrayList<Menu>();
		// Bound text such as "2" is converted to a number before the comparison, because the level
		// column has numeric affinity, so it matches rows stored as 2.
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where " + LEVEL + "=? order by " + RANK + " asc", new String[] { level + "" });
		while (cursor.moveToNext()) {
			Menu menu = cursorToItem(cursor);
			result.add(menu);
		}
		// An empty result skips the loop and returns an empty list; the cursor is closed in either
		// case before returning.
		cursor.close();
		return result;
	}

	/**
	 * Orders by rank alone, so entries from different levels and parents are interleaved by their
	 * rank values.
	 */
	public  ArrayList<Menu> getMenuList() {
		ArrayList<Menu> menuList = new ArrayList<Menu>();
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " order by " + RANK + " asc", new String[] {});
		while (cursor.moveToNext()) {
			Menu menu = cursorToItem(cursor);
			menuList.add(menu);
		}
		cursor.close();
		return menuList;
	}

	/**
	 * Lists the direct children of one parent in rank order; a parentId with no children gives an
	 * empty list.
	 */
	public List<Menu> getSubMenuListByParenId(long parentId) {
		List<Menu> result = new ArrayList<Menu>();
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where " + PARENTID + "=? order by " + RANK + " asc", new String[] { parentId + "" });
		while (cursor.moveToNext()) {
			Menu menu = cursorToItem(cursor);
			result.add(menu);
		}
		cursor.close();
		return result;
	}

	public Menu findMenuById(long sid) {
		List<Menu> result = getItemsByField(SID, "" + sid);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	public void deleteAllMenu() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}

	// 创建表
	public static String getCreateSQL() {
		// sid is declared "integer primary key" without autoincrement, so it becomes the rowid and
		// holds exactly the sid value that itemToContentValues writes.
		return "create table if not exists " + TABLE_NAME + "(" + SID + " integer primary key," + PARENTID + " long," + RANK + " short," + LEVEL + " short," + NAME + " varchar," + TYPE
				+ " short," + LINK_URL + " varchar);";
	}

	// 删除表操作
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	@Override
	public long addItem(Menu menu) {
		// Because sid is the rowid, the returned row id equals menu.sid on success; inserting a
		// sid that already exists fails and returns -1 instead of replacing the row.
		return sdb.insert(getTableName(), null, itemToContentValues(menu));
	}

	@Override
	public Menu cursorToItem(Cursor cursor) {
		Menu menu = new Menu();
		menu.sid = cursor.getLong(cursor.getColumnIndex(SID));
		menu.parentId = cursor.getLong(cursor.getColumnIndex(PARENTID));
		menu.rank = cursor.getShort(cursor.getColumnIndex(RANK));
		menu.level = cursor.getShort(cursor.getColumnIndex(LEVEL));
		menu.name = cursor.getString(cursor.getColumnIndex(NAME));
		menu.type = cursor.getShort(cursor.getColumnIndex(TYPE));
		menu.linkUrl = cursor.getString(cursor.getColumnIndex(LINK_URL));
		return menu;
	}

	@Override
	public ContentValues itemToContentValues(Menu menu) {
		ContentValues cv = new ContentValues();
		// sid is written as well, which addItem needs to set the key; in updateItem it rewrites
		// the same value the where clause matched.
		cv.put(SID, menu.sid);
		cv.put(PARENTID, menu.parentId);
		cv.put(RANK, menu.rank);
		cv.put(LEVEL, menu.level);
		cv.put(NAME, menu.name);
		cv.put(TYPE, menu.type);
		cv.put(LINK_URL, menu.linkUrl);
		return cv;
	}

	@Override
	public void removeItem(Menu menu) {
		sdb.delete(getTableName(), SID + "=?", new String[] { "" + menu.sid });
	}

	@Override
	public void updateItem(Menu menu) {
		ContentValues cv = itemToContentValues(menu);
		sdb.update(getTableName(), cv, SID + "=?", new String[] { "" + menu.sid });
	}

	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		// Unlike the message tables, the key column passed to the base helper here is sid.
		super.updateItemByField(SID, id.toString(), values);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

}
