/*
 * Maps ImageMessage objects to rows of the imagemessage SQLite table, using the sdb handle and the
 * lookup helpers of AbstractDB. itemToContentValues turns an object into row values and
 * cursorToItem turns a row back into an object. addItem, updateItem and removeItem all key rows on
 * the autoincrement id that SQLite assigns on insert. getCreateSQL must have run on the database
 * before any other call touches the table.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.ImageMessage;

import java.util.List;

public class ImageMessageDB extends AbstractDB<ImageMessage> {
	protected static String TABLE_NAME = "imagemessage";

	protected static String ID = "id";
	protected static String CHATID = "chatId";
	protected static String NAME = "name";
	protected static String SIZE = "size";
	protected static String LINK = "link";
	protected static String PATH = "path";
	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, NAME, LINK, PATH };

	public List<ImageMessage> getImageMessageList() {
		return getAllItem();
	}

	/**
	 * Returns the first row with the id, or null when getItemsByField gives an empty list; since
	 * id is the primary key, at most one row can match.
	 */
	public ImageMessage findImageMessageById(long id) {
		List<ImageMessage> result = getItemsByField(ID, "" + id);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Several rows may share a chatId; only the first one returned by getItemsByField is kept, and
	 * null comes back when there is none.
	 */
	public ImageMessage findImageMessageByChatId(long chatId) {
		List<ImageMessage> result = getItemsByField(CHATID, "" + chatId);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	public void deleteImageMessageById(long id) {
		sdb.execSQL("delete from " + TABLE_NAME + " where " + ID + "=" + id);
	}

	public void deleteAllImageMessage() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}

	// 创建表
	public static String getCreateSQL() {
		// In SQLite the declared type "long" gets numeric affinity and "varchar" gets text
		// affinity, so chatId and size hold integers and the other columns hold strings.
		return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + CHATID + " long," + NAME + " varchar," + SIZE + " long," + LINK + " varchar,"
				+ PATH + " varchar );";
	}

	// 删除表操作
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	@Override
	public long addItem(ImageMessage imageMessage) {
		// id is left out of the values, so SQLite picks the next autoincrement value; copying it
		// back onto the object lets later updateItem and removeItem calls find the row, and a
		// failed insert leaves -1 there.
		long id = sdb.insert(getTableName(), null, itemToContentValues(imageMessage));
		imageMessage.id = id;
		return id;
	}

	@Override
	public ImageMessage cursorToItem(Cursor cursor) {
		ImageMessage imageMessage = new ImageMessage();
		imageMessage.id = cursor.getLong(cursor.getColumnIndex(ID));
		imageMessage.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		imageMessage.name = cursor.getString(cursor.getColumnIndex(NAME));
		imageMessage.size = cursor.getLong(cursor.getColumnIndex(SIZE));
		imageMessage.link = cursor.getString(cursor.getColumnIndex(LINK));
		return imageMessage;
	}

	@Override
	public ContentValues itemToContentValues(ImageMessage imageMessage) {
		ContentValues cv = new ContentValues();
		cv.put(CHATID, imageMessage.chatId);
		cv.put(NAME, imageMessage.name);
		cv.put(SIZE, imageMessage.size);
		cv.put(LINK, imageMessage.link);
		// Always stores an empty path; updateItem drops it so any stored path is kept.
		cv.put(PATH, "");
		return cv;
	}

	@Override
	public void removeItem(ImageMessage imageMessage) {
		sdb.delete(getTableName(), ID + "=?", new String[] { "" + imageMessage.id });
	}

	@Override
	public void updateItem(ImageMessage imageMessage) {
		ContentValues cv = itemToContentValues(imageMessage);
		cv.remove(PATH);
		// The row is chosen by id, so an object whose id matches no row updates nothing.
		sdb.update(getTableName(), cv, ID + "=?", new String[] { "" + imageMessage.id });
	}
	
	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues values = new ContentValues();
		// The value is stored as a string whatever the field, and SQLite column affinity converts
		// it; for example "5" written to chatId becomes the integer 5.
		values.put(field, value);
		super.updateItemByField(ID, id.toString(), values);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
}
