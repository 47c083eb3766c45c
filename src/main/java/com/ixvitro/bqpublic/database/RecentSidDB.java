/*
 * Keeps a table of received ids (recvsid), each with a send id, a message type and a read flag,
 * and answers paging and count queries over it. Lists come back in descending recvsid order. They
 * can be capped by a limit, cut off below a batch or start id, or read whole. getUnReadCount
 * counts unread rows in an open range. Rows enter through insertRecentSid, which catches its own
 * exceptions, and leave through the delete methods.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.RecentSid;

import java.util.ArrayList;
import java.util.List;

public class RecentSidDB extends AbstractDB<RecentSid>
{
	public static final String TABLE_NAME = "recentsid";

	public static final String RECV_SID = "recvsid";

	public static final String MSGTYPE = "msg_type";

	public static final String SEND_SID = "sendsid";

	public static final String ISREAD = "isread";

	public static String[] ALL_COLUMNS = new String[] { RECV_SID, SEND_SID, MSGTYPE, ISREAD };

	public RecentSidDB() {
	}

	/**
	 * Deletes rows whose recvsid is strictly below the cut-off; with 100, a row of 99 is deleted
	 * and a row of 100 stays.
	 */
	public void removeOuttimeSid(long outTimePCSID) {
		sdb.delete(TABLE_NAME, "recvsid < ?", new String[] { outTimePCSID + "" });
	}

	public void removeRecvSid(long recvSid) {
		sdb.delete(TABLE_NAME, "recvsid = ?", new String[] { recvSid + "" });
	}

	/**
	 * recvsid is the primary key, so a duplicate id makes SQLiteDatabase.insert return -1 and
	 * keeps the existing row; the catch covers exceptions thrown while building the values or
	 * calling insert.
	 */
	public void insertRecentSid(RecentSid recentSid) {
		try {
			ContentValues cv = itemToContentValues(recentSid);
			sdb.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<Long> getFirstSyncRecvSids(int limit) {
		List<Long> recvIds = new ArrayList<Long>();
		// Copies the query result into a new list; at most limit ids come back, and fewer when the
		// table holds fewer rows.
		recvIds.addAll(getLimitRecvSidsByBcId(limit, SystemSetting.getInstance().getMaxMessageSyncRecvSid()));
		return recvIds;
	}

	public List<Long> getAllSyncRecvSids(){
		List<Long> recvIds = new ArrayList<Long>();
		recvIds.addAll(getAllRecvSidsByBcId(SystemSetting.getInstance().getMaxMessageSyncRecvSid()));
		return recvIds;
	}
	
	/**
	 * Reads every recvsid, highest first, with no where clause; column index 0 is recvsid because
	 * it is the only selected column.
	 */
	public List<Long> getAllRecvSidsByBcId(long bcId) {
		Cursor c = sdb.rawQuery("select recvsid from recentsid order by recvsid desc ", new String[] {});
		List<Long> recvIds = new ArrayList<Long>();
		while (c.moveToNext()) {
			long rid = c.getLong(0);
			recvIds.add(rid);
		}
		c.close();
		return recvIds;
	}

	/**
	 * 按recvsid降序获取最后的N条收件箱Id
	 * 
	 * @param limit
	 *            最后的N条
	 * @param bcId
	 *            未使用
	 * @return 最后的N条收件箱Id
	 */
	public List<Long> getLimitRecvSidsByBcId(long limit, long bcId) {
		// limit is concatenated into the SQL; in SQLite a limit of 0 returns no rows and a
		// negative limit returns all of them.
		Cursor c = sdb.rawQuery("select recvsid from recentsid order by recvsid desc limit " + limit, new String[] {});
		List<Long> recvIds = new ArrayList<Long>();
		while (c.moveToNext()) {
			long rid = c.getLong(0);
			recvIds.add(rid);
		}
		c.close();
		return recvIds;
	}

	public void deleteRecvSids() {
		sdb.execSQL("delete from recentsid");
	}

	public List<Long> getMoreRecvSidsByBcId(int limit, long batchSid, long beginSid) {
		// 根据消息的加载方式加载更多最近聊天
		String condition="";
		// Chooses the paging key: with batchSid 500 the condition is sendsid<500; with batchSid 0
		// and beginSid 120 it is recvsid<120. Either way, up to limit older rows come back in
		// descending recvsid order.
		if(batchSid>0){
			condition = "sendsid<"+batchSid;
		}else{
			condition = "recvsid<"+beginSid;
		}
		Cursor c = sdb.rawQuery("select recvsid from recentsid where "+condition+" order by recvsid desc limit " + limit, new String[] {});
		List<Long> recvIds = new ArrayList<Long>();
		while (c.moveToNext()) {
			long rid = c.getLong(0);
			recvIds.add(rid);
		}
		c.close();
		return recvIds;
	}

	public List<Long> getRecvSidsByBcId() {
		Cursor c = sdb.rawQuery("select recvsid from recentsid where ?", new String[] { "1=1" });
		List<Long> recvIds = new ArrayList<Long>();
		while (c.moveToNext()) {
			long rid = c.getLong(0);
			recvIds.add(rid);
		}
		c.close();
		return recvIds;
	}

	/**
	 * 获取recvsid在lowSid与highSid之间（不含两端）的未读信件的数量
	 * 
	 * @param lowSid
	 *            下限
	 * @param highSid
	 *            上限
	 * @return 未读信件的数量
	 */
	public int getUnReadCount(long lowSid,long highSid) {
		// Both bounds are excluded and only rows with isread 0 count; for bounds 10 and 20, the
		// rows 11 to 19 qualify.
		Cursor c = sdb.rawQuery("select count(recvsid) from recentsid where recvsid > " + lowSid + " and recvsid < " + highSid +" and isread=0", new String[] {});
		int count = 0;
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/**
	 * Each insertRecentSid call already catches its own exceptions, so one bad item does not stop
	 * the rest of the list.
	 */
	public void insertRecentSids(List<RecentSid> recentSids) {
		for (RecentSid sid : recentSids) {
			try {
				insertRecentSid(sid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 创建表
	public static String getCreateSQL() {
		// recvsid is declared "long primary key" rather than "integer primary key", so it is not
		// the rowid, but SQLite still keeps its values unique.
		return "create table if not exists " + TABLE_NAME + "(" + RECV_SID + " long primary key," + SEND_SID + " long," + MSGTYPE + " long," + ISREAD + " integer" + ");";
	}

	// 删除表操作
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public long addItem(RecentSid item) {
		long id = sdb.insert(getTableName(), null, itemToContentValues(item));
		return id;
	}

	@Override
	public RecentSid cursorToItem(Cursor cursor) {
		RecentSid sid = new RecentSid();
		sid.recvSid = cursor.getLong(cursor.getColumnIndex(RECV_SID));
		sid.sendSid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
		sid.msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
		// Only a stored 1 maps to true; 0, null (read by getLong as 0) or any other number gives
		// false.
		sid.isRead = cursor.getLong(cursor.getColumnIndex(ISREAD)) == 1 ? true : false;
		return sid;
	}

	@Override
	public ContentValues itemToContentValues(RecentSid sid) {
		ContentValues cv = new ContentValues();
		cv.put(RECV_SID, sid.recvSid);
		cv.put(SEND_SID, sid.sendSid);
		cv.put(MSGTYPE, (long) sid.msgType);
		// Android binds the Boolean isRead as 1 or 0, which matches the isread=0 test in
		// getUnReadCount and the == 1 check in cursorToItem.
		cv.put(ISREAD, sid.isRead);
		return cv;
	}

	@Override
	public void removeItem(RecentSid item) {
	}

	@Override
	public void updateItem(RecentSid item) {
	}
	
	@Override
	public void updateItemField(Long id, String field, String value) {
	}
	

}
