/*
 * Reads and writes VideoMessage records in the videomessage SQLite table, which holds a chat id,
 * descriptive text, size, duration and three link or cover strings. Objects become ContentValues
 * for insert and update, and cursor rows become objects again in cursorToItem, with the column
 * constants as the common vocabulary. addItem writes the generated key back into the object so
 * removeItem and updateItem can target the same row later. getCreateSQL and getDestroySQL give the
 * statements that create and drop the table.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.VideoMessage;

import java.util.List;

public class VideoMessageDB extends AbstractDB<VideoMessage> {

	/**
	 * The table and column names are SQL identifiers; changing any of them also requires changing
	 * the existing table.
	 */
	protected static final String TABLE_NAME = "videomessage";
	protected static String ID = "id";
	protected static String CHATID = "chatId";
	protected static String NAME = "name";
	protected static String DESCRIPTION = "description";
	protected static String SIZE = "size";
	protected static String DURATION = "duration";
	protected static String COVER = "cover";
	protected static String PICLINK = "picLink";
	protected static String VIDEOLINK = "videoLink";
	
	/**
	 * Lists every column in schema order and can serve as a query projection that satisfies
	 * cursorToItem.
	 */
	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, NAME, DESCRIPTION, SIZE, DURATION, COVER, PICLINK, VIDEOLINK };

	public List<VideoMessage> getVideoMessageList() {
		return getAllItem();
	}
	
	/**
	 * Returns the first object in the result list, or null when no row has this id.
	 */
	public VideoMessage findVideoMessageById(long id) {
		List<VideoMessage> list = getItemsByField(ID, "" + id);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Several videos sharing one chatId still give just the first one found.
	 */
	public VideoMessage findVideoMessageByChatId(long chatId) {
		List<VideoMessage> list = getItemsByField(CHATID, "" + chatId);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public void deleteVideoMessageById(long id) {
		// A delete whose id matches no row changes nothing and raises no error.
		sdb.execSQL("delete from " + TABLE_NAME + " where " + ID + "=" + id);
	}
	
	public void deleteAllVideoMessage() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}
	
	/**
	 * The declared types "long" and "varchar" give SQLite NUMERIC and TEXT affinity, so size and
	 * duration are held as numbers and the names and links as text.
	 */
	public static String getCreateSQL() {
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists ").append(TABLE_NAME).append("(");
		sql.append(ID).append(" integer primary key autoincrement,");
		sql.append(CHATID).append(" long,");
		sql.append(NAME).append(" varchar,");
		sql.append(DESCRIPTION).append(" varchar,");
		sql.append(SIZE).append(" long,");
		sql.append(DURATION).append(" long,");
		sql.append(COVER).append(" varchar,");
		sql.append(PICLINK).append(" varchar,");
		sql.append(VIDEOLINK).append(" varchar);");
		return sql.toString();
	}
	
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
	
	@Override
	public long addItem(VideoMessage t) {
		// A failed insert returns -1, which then becomes t.id.
		long rowId = sdb.insert(getTableName(), null, itemToContentValues(t));
		t.id = rowId;
		return rowId;
	}

	@Override
	public VideoMessage cursorToItem(Cursor cursor) {
		VideoMessage videoMessage = new VideoMessage();
		// Each column is looked up by name, so the order of columns in the cursor does not matter,
		// but all nine must be present.
		videoMessage.id = cursor.getLong(cursor.getColumnIndex(ID));
		videoMessage.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		videoMessage.name = cursor.getString(cursor.getColumnIndex(NAME));
		videoMessage.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
		videoMessage.size = cursor.getLong(cursor.getColumnIndex(SIZE));
		videoMessage.duration = cursor.getLong(cursor.getColumnIndex(DURATION));
		videoMessage.cover = cursor.getString(cursor.getColumnIndex(COVER));
		videoMessage.picLink = cursor.getString(cursor.getColumnIndex(PICLINK));
		videoMessage.videoLink = cursor.getString(cursor.getColumnIndex(VIDEOLINK));
		return videoMessage;
	}

	@Override
	public ContentValues itemToContentValues(VideoMessage t) {
		// size and duration go in as long values, matching their numeric columns, while id is
		// omitted for the autoincrement key.
		ContentValues cv = new ContentValues();
		cv.put(CHATID, t.chatId);
		cv.put(NAME, t.name);
		cv.put(DESCRIPTION, t.description);
		cv.put(SIZE, t.size);
		cv.put(DURATION, t.duration);
		cv.put(COVER, t.cover);
		cv.put(PICLINK, t.picLink);
		cv.put(VIDEOLINK, t.videoLink);
		return cv;
	}

	@Override
	public void removeItem(VideoMessage t) {
		sdb.delete(getTableName(), ID + "=?", new String[] { t.id + "" });
	}

	@Override
	public void updateItem(VideoMessage t) {
		ContentValues cv = itemToContentValues(t);
		// Every column except id is rewritten from the object, so fields left null clear the
		// stored values.
		sdb.update(getTableName(), cv, ID + "=?", new String[] { t.id + "" });
	}
	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues cv = new ContentValues();
		// A numeric string such as "120" put into size or duration is stored as a number because
		// of the columns' NUMERIC affinity.
		cv.put(field, value);
		super.updateItemByField(ID, id.toString(), cv);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

}
