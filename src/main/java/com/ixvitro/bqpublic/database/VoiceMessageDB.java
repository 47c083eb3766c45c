/*
 * Persists VoiceMessage objects in the voicemessage SQLite table, holding chat id, name, size,
 * duration, a link, a path and two flags stored as shorts. Writes go through itemToContentValues
 * and reads through cursorToItem, both driven by the same column constants as the schema from
 * getCreateSQL. addItem copies the new row id into the object, and removeItem and updateItem later
 * match rows on that id. Single-row lookups take the first entry of the base class's result list
 * and return null when it is empty.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.VoiceMessage;

import java.util.List;

public class VoiceMessageDB extends AbstractDB<VoiceMessage> {

	protected static final String TABLE_NAME = "voicemessage";
	protected static String ID = "id";
	protected static String CHATID = "chatId";
	protected static String NAME = "name";
	protected static String SIZE = "size";
	protected static String DURATION = "duration";
	protected static String LINK = "link";
	protected static String PATH = "path";
	/**
	 * isRead and isOnServer are declared "short" in the schema and move between object and row as
	 * short values.
	 */
	protected static String ISREAD = "isRead";
	protected static String ISONSERVER = "isOnServer";
	
	/**
	 * Includes every column that cursorToItem reads, so a query projecting this array can be
	 * passed to it.
	 */
	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, NAME, SIZE, DURATION, LINK, PATH, ISREAD, ISONSERVER };

	public List<VoiceMessage> getVoiceMessageList() {
		return getAllItem();
	}
	
	/**
	 * For id 3 the lookup uses field "id" and value "3", then keeps only the first result.
	 */
	public VoiceMessage findVoiceMessageById(long id) {
		List<VoiceMessage> list = getItemsByField(ID, "" + id);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Only one voice message per chatId is reachable here; any further matches are dropped.
	 */
	public VoiceMessage findVoiceMessageByChatId(long chatId) {
		List<VoiceMessage> list = getItemsByField(CHATID, "" + chatId);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public void deleteVoiceMessageById(long id) {
		// The id is a long, so the built statement always has the form "delete from voicemessage
		// where id=N".
		sdb.execSQL("delete from " + TABLE_NAME + " where " + ID + "=" + id);
	}
	
	public void deleteAllVoiceMessage() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}
	
	/**
	 * "short" has no special meaning in SQLite; it gets NUMERIC affinity, so the flag columns hold
	 * integers.
	 */
	public static String getCreateSQL() {
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists ").append(TABLE_NAME).append("(");
		sql.append(ID).append(" integer primary key autoincrement,");
		sql.append(CHATID).append(" long,");
		sql.append(NAME).append(" varchar,");
		sql.append(SIZE).append(" long,");
		sql.append(DURATION).append(" long,");
		sql.append(LINK).append(" varchar,");
		sql.append(PATH).append(" varchar,");
		sql.append(ISREAD).append(" short,");
		sql.append(ISONSERVER).append(" short);");
		return sql.toString();
	}
	
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
	
	@Override
	public long addItem(VoiceMessage t) {
		// On a failed insert, t.id becomes -1 and later updates or deletes by that id match
		// nothing.
		long rowId = sdb.insert(getTableName(), null, itemToContentValues(t));
		t.id = rowId;
		return rowId;
	}

	@Override
	public VoiceMessage cursorToItem(Cursor cursor) {
		VoiceMessage voiceMessage = new VoiceMessage();
		voiceMessage.id = cursor.getLong(cursor.getColumnIndex(ID));
		voiceMessage.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		voiceMessage.name = cursor.getString(cursor.getColumnIndex(NAME));
		voiceMessage.size = cursor.getLong(cursor.getColumnIndex(SIZE));
		voiceMessage.duration = cursor.getLong(cursor.getColumnIndex(DURATION));
		voiceMessage.link = cursor.getString(cursor.getColumnIndex(LINK));
		voiceMessage.path = cursor.getString(cursor.getColumnIndex(PATH));
		// getShort reads the flag columns back into the object's short fields, mirroring the put
		// calls in itemToContentValues.
		voiceMessage.isRead = cursor.getShort(cursor.getColumnIndex(ISREAD));
		voiceMessage.isOnServer = cursor.getShort(cursor.getColumnIndex(ISONSERVER));
		return voiceMessage;
	}

	@Override
	public ContentValues itemToContentValues(VoiceMessage t) {
		// Both flags are included, so any insert or full update rewrites them from the object's
		// current values.
		ContentValues cv = new ContentValues();
		cv.put(CHATID, t.chatId);
		cv.put(NAME, t.name);
		cv.put(SIZE, t.size);
		cv.put(DURATION, t.duration);
		cv.put(LINK, t.link);
		cv.put(PATH, t.path);
		cv.put(ISREAD, t.isRead);
		cv.put(ISONSERVER, t.isOnServer);
		return cv;
	}

	@Override
	public void removeItem(VoiceMessage t) {
		// Deletes by the object's id alone; every other field of t is ignored.
		sdb.delete(getTableName(), ID + "=?", new String[] { t.id + "" });
	}

	@Override
	public void updateItem(VoiceMessage t) {
		ContentValues cv = itemToContentValues(t);
		sdb.update(getTableName(), cv, ID + "=?", new String[] { t.id + "" });
	}
	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues cv = new ContentValues();
		// Setting isRead through this method with "1" stores the integer 1, because the column has
		// NUMERIC affinity.
		cv.put(field, value);
		super.updateItemByField(ID, id.toString(), cv);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

}
