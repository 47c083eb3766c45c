/*
 * Maps FileTranslation records to the filetranslation table and turns boolean flags into 0/1
 * integer columns and back. Records link to messages through chat_id and basechatid, so deletes
 * can target either link. The setter methods change one flag by id without rewriting the row.
 * addItem lets SQLite assign the id and copies it back into the object.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.util.List;

public class FileTranslationDB extends AbstractDB<FileTranslation> {

	protected static String TABLE_NAME = "filetranslation";
	/** 文件名 */
	private static String NAME = "name";
	/** 文件路径 */
	private static String FilePATH = "filepath";
	/** 文件类型 */
	private static String TYPE = "type";
	/** 文件大小 */
	private static String SIZE = "size";
	/** 所属消息的chatId */
	private static String CHATID = "chat_id";
	/**
	 * file_id is kept apart from the row id; getMaxId returns the largest file_id.
	 */
	private static String FILEID = "file_id";
	/** 基础消息的chatId */
	private static String BASECHAT_ID = "basechatid";
	/** 有关文件流的大小 */
	private static String FILELEN = "filelen";
	/** 是否已存在于服务器 (发送方) */
	protected static String IS_ON_SERVER = "is_on_server";
	private static String ISREAD = "isread";
	
	protected static String ID = "id";

	
	/** 是否下载完成 */
	protected static String IS_DOWNLOADED = "is_downloaded";
	/** 图片消息的缩略图路径 */
	protected static String THUMB_FILEPATH = "thumb_filepath";

	public FileTranslation findFileTranslationByName(String name) {
		// The "" + name concatenation turns a null name into the text "null" for the search; the
		// first match or null is returned.
		List<FileTranslation> result = getItemsByField(NAME, "" + name);
		return result.size() > 0 ? result.get(0) : null;
	}
	
	public FileTranslation findFileTranslationById(long id) {
		List<FileTranslation> result = getItemsByField(ID, "" + id);
		return result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * 根据ChatId查找FileTranslation
	 * 
	 * @param chatId
	 * @return
	 */
	public FileTranslation findFileTranslationByChatId(long chatId) {
		List<FileTranslation> result = getItemsByField(CHATID, "" + chatId);
		return result.size() > 0 ? result.get(0) : null;
	}

	public void insert(FileTranslation fl) {
		AndroidUtil.printMessage("start save FileTranslation..." + fl);
		// addItem already stores the new id in fl.id, so this assignment writes the same value
		// again.
		fl.id = addItem(fl);
		AndroidUtil.printMessage(("end save filetranslation..."));
	}

	/**
	 * 更新FileTranslation
	 * 
	 * @param ft
	 * @return 受影响的行数
	 */
	public int updateFileTranslation(FileTranslation ft) {
		ContentValues cv = itemToContentValues(ft);
		// Works like updateItem but returns the number of rows changed, which is 0 when no row has
		// ft.id.
		return sdb.update(TABLE_NAME, cv, ID + "=?", new String[] { "" + ft.id });
	}

	/**
	 * 根据Id更新是否下载成功的字段
	 * 
	 * @param id
	 * @param isDownload
	 */
	public void setIsDownById(long id, boolean isDownload) {
		// The flag is stored as 1 or 0, matching cursorToItem, which treats only 1 as true.
		short isDown = (short) (isDownload ? 1 : 0);
		sdb.execSQL("update " + TABLE_NAME + " set " + IS_DOWNLOADED + " = " + isDown + " where " + ID + " = " + id);
	}

	/**
	 * 根据Id更新IsOnServer数据
	 * 
	 * @param id
	 * @param isOnServer
	 */
	public void setIsOnServerById(long id, boolean isOnServer) {
		short result = (short) (isOnServer ? 1 : 0);
		sdb.execSQL("update " + TABLE_NAME + " set " + IS_ON_SERVER + " = " + result + " where " + ID + " = " + id);
	}

	/**
	 * 根据ChatId删除FileTranslation
	 * 
	 * @param chatId
	 * @return
	 */
	public int deleteFileTranslationByChatId(long chatId) {
		// Every row with this chat id is deleted, and the count of deleted rows is returned.
		return sdb.delete(TABLE_NAME, CHATID + "=?", new String[] { "" + chatId });
	}
	
	/**
	 * 根据chatId数组删除FileTranslation数据
	 * @param ids 要删除的chatId数组
	 */
	public void deleteFileTranslationByChatIds(List<Long> ids) {
		// Runs one delete per id; an empty list does nothing.
		for (long id : ids) {
			deleteFileTranslationByChatId(id);
		}
	}

	public long getMaxId() {
		long fileid = 0;
		// Takes the maximum over file_id, not id, and reads the single result from column 0.
		Cursor cursor = sdb.rawQuery("select max(" + FILEID + ") from " + TABLE_NAME, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				fileid = cursor.getLong(0);
		}
		cursor.close();
		return fileid;
	}

	/**
	 * 根据基础消息的chatId删除FileTranslation
	 * 
	 * @param basechatId
	 * @return 受影响的行数
	 */
	public int deleteFileTranslationByBaseChatId(long basechatId) {
		return sdb.delete(TABLE_NAME, BASECHAT_ID + "=?", new String[] { "" + basechatId });
	}

	
	public void deleteFileTranslationByIds(List<Long> ids) {
		for (long delId : ids) {
			// Each value is matched against basechatid, not against the row id.
			deleteFileTranslationByBaseChatId(delId);
		}
	}

	public void deleteAllRecord() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}
	
	public static String getCreateSQL() {
		// id is an integer primary key, so SQLite picks its value when itemToContentValues leaves
		// it out; flags, sizes and links are stored in integer or long columns.
		return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key," + NAME + " varchar," + FilePATH + " varchar," + THUMB_FILEPATH + " varchar," + TYPE + " varchar," + CHATID + " long," + FILEID + " long," + SIZE + " integer," + BASECHAT_ID + " integer," + FILELEN + " integer," + IS_ON_SERVER + " integer," + ISREAD + " integer," + IS_DOWNLOADED + " integer);";
	}

	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	@Override
	public long addItem(FileTranslation ft) {
		// A failed insert returns -1, which is copied into ft.id just like a real id.
		long      id = sdb.insert(getTableName(), null, itemToContentValues(ft));
		ft.id	     = id;
		return    id;
	}

	@Override
	public FileTranslation cursorToItem(Cursor cursor) {
		FileTranslation   fl = new FileTranslation();
		fl.id 	  		     = cursor.getLong(cursor.getColumnIndex(ID));
		fl.name              = cursor.getString(cursor.getColumnIndex(NAME));
		fl.filePath          = cursor.getString(cursor.getColumnIndex(FilePATH));
		fl.type              = cursor.getString(cursor.getColumnIndex(TYPE));
		fl.size              = cursor.getLong(cursor.getColumnIndex(SIZE));
		fl.chatId            = cursor.getLong(cursor.getColumnIndex(CHATID));
		fl.fileid            = cursor.getLong(cursor.getColumnIndex(FILEID));
		fl.baseChatId        = cursor.getLong(cursor.getColumnIndex(BASECHAT_ID));
		fl.filelen           = cursor.getLong(cursor.getColumnIndex(FILELEN));
		// Only a stored 1 reads as true; any other value, such as 0, reads as false.
		fl.isOnServer        = cursor.getShort(cursor.getColumnIndex(IS_ON_SERVER)) == 1;
		fl.isread            = cursor.getShort(cursor.getColumnIndex(ISREAD)) == 1;
		fl.isDonwloaded      = cursor.getShort(cursor.getColumnIndex(IS_DOWNLOADED)) == 1;
		fl.thumbFilePath	 = cursor.getString(cursor.getColumnIndex(THUMB_FILEPATH));
		
		return fl;
	}

	@Override
	public ContentValues itemToContentValues(FileTranslation fl) {
		ContentValues cv = new ContentValues();
		// id is not put here, so inserts get a fresh id and updates keyed on ft.id never change
		// it; the boolean flags are written through ContentValues' Boolean overloads.
		cv.put(NAME, fl.name);
		cv.put(FilePATH, fl.filePath);
		cv.put(TYPE, fl.type);
		cv.put(SIZE, fl.size);
		cv.put(CHATID, fl.chatId);
		cv.put(FILEID, fl.fileid);
		cv.put(BASECHAT_ID, fl.baseChatId);
		cv.put(FILELEN, fl.filelen);
		cv.put(IS_ON_SERVER,  fl.isOnServer);
		cv.put(IS_DOWNLOADED, fl.isDonwloaded);
		cv.put(ISREAD, fl.isread);
		cv.put(THUMB_FILEPATH, fl.thumbFilePath);
		return cv;
	}

	@Override
	public void removeItem(FileTranslation ft) {
		sdb.delete(getTableName(), ID + "=?", new String[] { "" + ft.id });

	}

	@Override
	public void updateItem(FileTranslation ft) {
		ContentValues cv = itemToContentValues(ft);
		sdb.update(getTableName(), cv, ID + "=?", new String[] { "" + ft.id });
	}

	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		// The value is stored as the given string in the row whose id matches.
		super.updateItemByField(ID, id.toString(), values);

	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Must stay below the non-final column-name fields, because static initialisation in text
	 * order decides whether the array sees their values.
	 */
	public static String[] ALL_COLUMNS= new String[] {
		NAME,
		FilePATH,
		TYPE,
		SIZE,
		CHATID,
		FILEID,
		BASECHAT_ID,
		FILELEN,
		IS_ON_SERVER,
		ISREAD,
		ID,
		IS_DOWNLOADED,
		THUMB_FILEPATH
	};

}
