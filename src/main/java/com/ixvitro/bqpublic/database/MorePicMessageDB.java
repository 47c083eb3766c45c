/*
 * Stores rows of title, cover, rank and link grouped by chatId in the morepicmessage SQLite table,
 * so one chatId can own several rows. Objects pass to and from rows through itemToContentValues
 * and cursorToItem. addItem, updateItem and removeItem use the autoincrement id that SQLite
 * assigns on insert. The sdb handle and the field lookup come from AbstractDB.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.MorePicMessage;

import java.util.List;

public class MorePicMessageDB extends AbstractDB<MorePicMessage> {
	protected static String TABLE_NAME = "morepicmessage";

	protected static String ID = "id";
	protected static String CHATID = "chatId";
	protected static String TITLE = "title";
	protected static String COVER = "cover";
	protected static String RANK = "rank";
	protected static String LINK = "link";

	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, TITLE, COVER, RANK, LINK };

	public MorePicMessage findMorePicMessageById(long id) {
		List<MorePicMessage> result = getItemsByField(ID, "" + id);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Returns every row with the chatId in the order getItemsByField yields them; rank is not used
	 * for ordering here, so callers that want rank order must sort.
	 */
	public List<MorePicMessage> findMorePicMessageByChatId(long chatId) {
		List<MorePicMessage> result = getItemsByField(CHATID, "" + chatId);
		return result;
	}

	public void deleteAllMorePicMessage() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}

	// 创建表
	public static String getCreateSQL() {
		// rank is declared "short", which SQLite gives numeric affinity, so values stay integers
		// and getShort reads them back.
		return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + CHATID + " long," + TITLE + " varchar," + COVER + " varchar," + RANK + " short,"
				+ LINK + " varchar);";
	}

	// 删除表操作
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	@Override
	public long addItem(MorePicMessage morePicMessage) {
		// id is absent from the values, so SQLite assigns it; writing it back lets the same object
		// be updated or removed later, and -1 is stored if the insert fails.
		long id = sdb.insert(getTableName(), null, itemToContentValues(morePicMessage));
		morePicMessage.id = id;
		return id;
	}

	@Override
	public MorePicMessage cursorToItem(Cursor cursor) {
		MorePicMessage morePicMessage = new MorePicMessage();
		morePicMessage.id = cursor.getLong(cursor.getColumnIndex(ID));
		morePicMessage.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		morePicMessage.title = cursor.getString(cursor.getColumnIndex(TITLE));
		morePicMessage.cover = cursor.getString(cursor.getColumnIndex(COVER));
		morePicMessage.rank = cursor.getShort(cursor.getColumnIndex(RANK));
		morePicMessage.link = cursor.getString(cursor.getColumnIndex(LINK));
		return morePicMessage;
	}

	@Override
	public ContentValues itemToContentValues(MorePicMessage morePicMessage) {
		ContentValues cv = new ContentValues();
		cv.put(CHATID, morePicMessage.chatId);
		cv.put(TITLE, morePicMessage.title);
		cv.put(COVER, morePicMessage.cover);
		cv.put(RANK, morePicMessage.rank);
		cv.put(LINK, morePicMessage.link);
		return cv;
	}

	@Override
	public void removeItem(MorePicMessage morePicMessage) {
		sdb.delete(getTableName(), ID + "=?", new String[] { "" + morePicMessage.id });
	}

	@Override
	public void updateItem(MorePicMessage morePicMessage) {
		// All five data columns are overwritten from the object, and the row is chosen by its id.
		ContentValues cv = itemToContentValues(morePicMessage);
		sdb.update(getTableName(), cv, ID + "=?", new String[] { "" + morePicMessage.id });
	}
	
	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		// The value goes in as a string for any field and is converted by that column's affinity.
		super.updateItemByField(ID, id.toString(), values);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
}
