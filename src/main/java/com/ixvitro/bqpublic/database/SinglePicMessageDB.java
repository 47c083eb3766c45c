/*
 * Maps SinglePicMessage objects to rows of the singlepicmessage SQLite table and back, building on
 * the generic AbstractDB helper. Writes go through itemToContentValues, which leaves out id so the
 * table's autoincrement key assigns it on insert. Reads rebuild objects from cursors in
 * cursorToItem. The column-name fields feed the schema, the lookups and both conversions, so they
 * must stay in step with one another. The table from getCreateSQL has to exist in the database
 * behind sdb before any other method here runs.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.SinglePicMessage;

import java.util.List;

public class SinglePicMessageDB extends AbstractDB<SinglePicMessage> {

	/**
	 * These values are the real SQLite column names, so changing one without migrating existing
	 * tables makes reads and writes miss the column.
	 */
	protected static String TABLE_NAME = "singlepicmessage";
	protected static String ID = "id";
	protected static String CHATID = "chatId";
	protected static String TITLE = "title";
	protected static String COVER = "cover";
	protected static String SUMMARY = "summary";
	protected static String LINK = "link";
	
	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, TITLE, COVER, SUMMARY, LINK };

	public List<SinglePicMessage> getSinglePicMessageList() {
		return getAllItem();
	}
	
	/**
	 * Returns the first row in the list from getItemsByField, or null when it is empty; the id is
	 * passed as text, so 7 becomes "7".
	 */
	public SinglePicMessage findSinglePicMessageById(long id) {
		List<SinglePicMessage> list = getItemsByField(ID, "" + id);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Only the first match is returned, so if several rows share a chatId the others are not
	 * reachable through this method.
	 */
	public SinglePicMessage findSinglePicMessageByChatId(long chatId) {
		List<SinglePicMessage> list = getItemsByField(CHATID, "" + chatId);
		return list.size() > 0 ? list.get(0) : null;
	}

	public void deleteSinglePicMessageById(long id) {
		// The id is a long, so the concatenated statement is always a plain number comparison such
		// as "delete from singlepicmessage where id=7".
		sdb.execSQL("delete from " + TABLE_NAME + " where " + ID + "=" + id);
	}
	
	public void deleteAllSinglePicMessage() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}
	
	/**
	 * Produces "create table if not exists singlepicmessage(id integer primary key
	 * autoincrement,chatId long,title varchar,...,link varchar);", and "if not exists" makes a
	 * second run harmless.
	 */
	public static String getCreateSQL() {
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists ").append(TABLE_NAME).append("(");
		sql.append(ID).append(" integer primary key autoincrement,");
		sql.append(CHATID).append(" long,");
		sql.append(TITLE).append(" varchar,");
		sql.append(COVER).append(" varchar,");
		sql.append(SUMMARY).append(" varchar,");
		sql.append(LINK).append(" varchar);");
		return sql.toString();
	}
	
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
	
	@Override
	public long addItem(SinglePicMessage t) {
		// SQLiteDatabase.insert returns -1 on failure, and that value is written into t.id just
		// like a real row id.
		long rowId = sdb.insert(getTableName(), null, itemToContentValues(t));
		t.id = rowId;
		return rowId;
	}

	@Override
	public SinglePicMessage cursorToItem(Cursor cursor) {
		SinglePicMessage singlePicMessage = new SinglePicMessage();
		singlePicMessage.id = cursor.getLong(cursor.getColumnIndex(ID));
		singlePicMessage.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		singlePicMessage.title = cursor.getString(cursor.getColumnIndex(TITLE));
		singlePicMessage.cover = cursor.getString(cursor.getColumnIndex(COVER));
		singlePicMessage.summary = cursor.getString(cursor.getColumnIndex(SUMMARY));
		singlePicMessage.link = cursor.getString(cursor.getColumnIndex(LINK));
		return singlePicMessage;
	}

	@Override
	public ContentValues itemToContentValues(SinglePicMessage t) {
		// id is left out so an insert takes the autoincrement value and an update never rewrites
		// the key.
		ContentValues cv = new ContentValues();
		cv.put(CHATID, t.chatId);
		cv.put(TITLE, t.title);
		cv.put(COVER, t.cover);
		cv.put(SUMMARY, t.summary);
		cv.put(LINK, t.link);
		return cv;
	}

	@Override
	public void removeItem(SinglePicMessage t) {
		sdb.delete(getTableName(), ID + "=?", new String[] { t.id + "" });
	}

	@Override
	public void updateItem(SinglePicMessage t) {
		ContentValues cv = itemToContentValues(t);
		// Matches on t.id, so an item that was never inserted, or whose insert gave -1, updates no
		// row.
		sdb.update(getTableName(), cv, ID + "=?", new String[] { t.id + "" });
	}
	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		// The value is always stored as a String under whatever column name the caller passes.
		super.updateItemByField(ID, id.toString(), cv);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

}
