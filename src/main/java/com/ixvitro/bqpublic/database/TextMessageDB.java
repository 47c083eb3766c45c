/*
 * Stores TextMessage objects in the textmessage SQLite table, with a generated id, a chatId and a
 * text content column. addItem and updateItem both take their values from itemToContentValues, and
 * lookups turn rows back into objects through cursorToItem. The schema text from getCreateSQL and
 * the column constants have to describe the same table. Lookups by id or chatId return at most one
 * object, the first in the list the base class gives back.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.TextMessage;

import java.util.List;

public class TextMessageDB extends AbstractDB<TextMessage> {

	/**
	 * Column and table names used verbatim in SQL, so a new value needs a matching table
	 * migration.
	 */
	protected static String TABLE_NAME = "textmessage";
	protected static String ID = "id";
	protected static String CHATID = "chatId";
	protected static String CONTENT = "content";
	
	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, CONTENT };

	/**
	 * A lookup for id 12 queries field "id" with the text "12" and yields null if nothing comes
	 * back.
	 */
	public TextMessage findTextMessageById(long id) {
		List<TextMessage> list = getItemsByField(ID, "" + id);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * When one chatId has several text rows, only the first returned is used.
	 */
	public TextMessage findTextMessageByChatId(long chatId) {
		List<TextMessage> list = getItemsByField(CHATID, "" + chatId);
		return list.size() > 0 ? list.get(0) : null;
	}

	public void deleteAllTextMessage() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}
	
	/**
	 * Builds "create table if not exists textmessage(id integer primary key autoincrement,chatId
	 * long,content varchar);".
	 */
	public static String getCreateSQL() {
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists ").append(TABLE_NAME).append("(");
		sql.append(ID).append(" integer primary key autoincrement,");
		sql.append(CHATID).append(" long,");
		sql.append(CONTENT).append(" varchar);");
		return sql.toString();
	}
	
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
	
	@Override
	public long addItem(TextMessage t) {
		// The generated row id, or -1 if the insert failed, is written back into t.id so later
		// updates and deletes can find the row.
		long rowId = sdb.insert(getTableName(), null, itemToContentValues(t));
		t.id = rowId;
		return rowId;
	}

	@Override
	public TextMessage cursorToItem(Cursor cursor) {
		// Needs a cursor already moved onto a row that includes id, chatId and content.
		TextMessage textMessage = new TextMessage();
		textMessage.id = cursor.getLong(cursor.getColumnIndex(ID));
		textMessage.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		textMessage.content = cursor.getString(cursor.getColumnIndex(CONTENT));
		return textMessage;
	}

	@Override
	public ContentValues itemToContentValues(TextMessage t) {
		// Without id in these values, inserts get a new key and updates leave the existing key
		// unchanged.
		ContentValues cv = new ContentValues();
		cv.put(CHATID, t.chatId);
		cv.put(CONTENT, t.content);
		return cv;
	}

	@Override
	public void removeItem(TextMessage t) {
		// The id is bound as a "?" argument rather than concatenated into the statement.
		sdb.delete(getTableName(), ID + "=?", new String[] { t.id + "" });
	}

	@Override
	public void updateItem(TextMessage t) {
		ContentValues cv = itemToContentValues(t);
		sdb.update(getTableName(), cv, ID + "=?", new String[] { t.id + "" });
	}
	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		// id must not be null, since toString is called on it directly.
		super.updateItemByField(ID, id.toString(), cv);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

}
