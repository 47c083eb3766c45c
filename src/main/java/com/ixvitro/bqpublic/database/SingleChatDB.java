/*
 * Stores chat messages in one SQLite table through the inherited sdb handle and AbstractDB's
 * generic helpers, and converts rows with cursorToItem and itemToContentValues. Several readers
 * look up each message's file record in FileTranslationDB by the message's row id, and
 * insertSingleChat writes both records in one transaction. Paging queries sort by logTime, then
 * _id, and some walk the cursor backwards so that a newest-first page comes back oldest first.
 * Sync helpers take maxima and minima of rev_sid and send_sid, and some leave out rows whose
 * sender is the current visitor from GlobalData. insertSingleChat shifts logTime by the number of
 * rows already logged in the same second.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.chat.ReadStateItemData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SingleChat的数据库帮助类。<br>
 * 可根据唯一键ID对该表中的数据进行增删改查的操作。<br>
 * 此外，增加了一些其他操作方法，如：清空表中的所有数据、<br>
 * 根据聊天内容LIKE字段查找SingleChat信息、根据过滤条件获取一定数量的SingleChat信息以及<br>
 * 其他一些方法。
 * 
 */
public class SingleChatDB extends AbstractDB<SingleChat> {

	/**
	 * 当前表名
	 */
	protected static String TABLE_NAME = "singlechat";
	/**
	 * 聊天信息ID，唯一键
	 */
	protected static String ID = "_id";
	/**
	 * 聊天信息所属基聊ID
	 */
	protected static String CHATID = "chatId";
	/**
	 * 接收消息的SID
	 */
	protected static String REV_SID = "rev_sid";
	/**
	 * 发送消息的SID
	 */
	protected static String SEND_SID = "send_sid";
	/**
	 * 聊天信息的样式
	 */
	protected static String STYLE = "style";
	/**
	 * 聊天信息内容
	 */
	protected static String CONTENT = "content";
	/**
	 * 此聊天信息接收的时间戳
	 */
	protected static String LOGTIME = "logTime";
	/**
	 * 此聊天信息发送 的状态:失败为0, 成功为1。
	 */
	protected static String STATE = "state";
	/**
	 * 此聊天信息的类型:0为一般聊天信息，非0为文件信息
	 */
	protected static String CHAT_TYPE = "chattype";
	/**
	 * 聊天消息发送者的id消息:
	 */
	protected static String SENDER = "sender";

	/**
	 * 聊天提示消息flag标识，是否是聊天提示消息
	 */
	protected static String IS_TIP_MSG = "is_tip_msg";

	/**
	 * 表名的所有字段
	 */
	public static String[] ALL_COLUMNS = new String[] { ID, CHATID, REV_SID,
			SEND_SID, STYLE, CONTENT, LOGTIME, STATE, CHAT_TYPE, SENDER,
			IS_TIP_MSG };

	/**
	 * 查询数据库表中的所有数据
	 * 
	 * @return 返回该表中的所有聊天信息
	 */
	public List<SingleChat> getSingleChatList() {
		return getAllItem();
	}

	/**
	 * 根据唯一键ID，获取一条聊天信息。如果没有，返回null。
	 * 
	 * @param id
	 *            唯一键ID
	 * @return 一条聊天信息
	 */
	public SingleChat findSingleChatById(long id) {
		// The id is matched as a string through AbstractDB's getItemsByField, and only the first
		// match is returned; no file record is attached here.
		List<SingleChat> cList = getItemsByField(ID, id + "");
		return cList.size() > 0 ? cList.get(0) : null;
	}

	/**
	 * 根据唯一键ID获取一条SingleChatData数据,如果没有，则返回null。<br>
	 * SingleChatData：包含SingleChat以及SingleChat对应的文件数据
	 * 
	 * @param id
	 *            唯一键ID
	 * @return 带有文件数据的一条聊天信息
	 */
	public SingleChat findSingleChatDataById(long id) {
		// Same lookup as findSingleChatById, done directly so the file record can be attached;
		// that record is found by the message's own _id, which is how insertSingleChat links the
		// two.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where " + ID
				+ "=?", new String[] { id + "" });
		SingleChat sc = null;
		FileTranslationDB fdb = new FileTranslationDB();
		if (c != null && c.moveToFirst()) {
			sc = cursorToItem(c);
			sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
		}
		c.close();
		return sc;
	}

	/**
	 * 获取一定时间内的SingleChat的数量
	 * 
	 * @param time
	 *            时间为:时间戳
	 * @return 时间内的SingleChat数量
	 */
	public int getSingleChatTimeCount(long time) {
		// Both sides are cut to whole seconds: for a time of 1500 the query counts rows with
		// logTime from 1000 to 1999, because logTime/1000 on an integer column divides as integers
		// in SQLite.
		long l = time / 1000;
		Cursor c = sdb.rawQuery("select count(" + LOGTIME + ") from "
				+ TABLE_NAME + " where " + LOGTIME + "/1000=" + l, null);
		int number = 0;
		if (c != null && c.moveToFirst()) {
			number = c.getInt(0);
		}
		c.close();
		AndroidUtil.printMessage("getSingleChatTimeCount:" + number);
		return number;
	}

	/**
	 * 根据接收消息的SID获取一条满足条件的聊天信息。<br>
	 * 如果无满足条件的，则返回null。
	 * 
	 * @param recvSid
	 *            接收消息的SID
	 * @return 满足条件的一条聊天信息
	 */
	public SingleChat findSingleChatByRecvSid(long recvSid) {
		List<SingleChat> cList = getItemsByField(REV_SID, recvSid + "");
		return cList.size() > 0 ? cList.get(0) : null;
	}

	/**
	 * 根据发送消息的SID获取一条满足条件的聊天信息。<br>
	 * 如果无满足条件的，则返回null。
	 * 
	 * @param sendSid
	 *            发送消息的SID
	 * @return 满足条件的一条聊天信息
	 */
	public SingleChat findSingleChatBySendSid(long sendSid) {
		List<SingleChat> cList = getItemsByField(SEND_SID, sendSid + "");
		return cList.size() > 0 ? cList.get(0) : null;
	}

	/**
	 * 根据所属的基聊ID，查询一条聊天信息。<br>
	 * 如果查询不到，则返回null。
	 * 
	 * @param chatId
	 *            所属的基聊ID
	 * @return 一条满足条件的聊天信息
	 */
	public SingleChat findSingleChatByChatId(long chatId) {
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where "
				+ CHATID + "=?", new String[] { chatId + "" });
		SingleChat sc = null;
		FileTranslationDB fdb = new FileTranslationDB();
		if (c != null && c.moveToFirst()) {
			sc = cursorToItem(c);
			sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
		}
		c.close();
		return sc;
	}

	/**
	 * 查询最大Rev_sid :<br>
	 * 取sp文件中保存的值与数据库中的最大值两者中较大的一个
	 * 
	 * @return 满足条件的最大SID
	 */
	public long getMaxSid() {
		// Starts from the value saved in SystemSetting and only replaces it when the table holds
		// something larger, so the result never falls below the saved value.
		long max = SystemSetting.getInstance().getMaxMessageSyncRecvSid();

		// 从数据库中获取最大Rec_Sid
		Cursor c = sdb.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME, new String[] {});
		if (c.moveToNext()) {
			long maxRecId = c.getLong(0);
			if (maxRecId > max) {
				max = c.getLong(0);
			}
		}
		c.close();
		return max;
	}

	/**
	 * 根据起始的游标位置及读取行数，获取一定数量的聊天信息。<br>
	 * 其中包含：非文件信息以及带文件信息的聊天记录
	 * 
	 * @param current
	 *            起始的游标位置
	 * @param size
	 *            读取的聊天记录条数
	 * @return 一定数量的聊天信息
	 */
	public List<SingleChat> loadSingleChatByBasechat(int current, int size) {
		FileTranslationDB fdb = new FileTranslationDB();

		List<SingleChat> list = new ArrayList<SingleChat>();
		// Sorted newest first, so the offset current skips the newest rows. For example, logTimes
		// 10,20,30,40 with current 1 and size 2 select 30 and 20. Rows with equal logTime fall
		// back to _id.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME
				+ " where ? order by " + LOGTIME + " desc," + ID
				+ " desc limit " + current + "," + size,
				new String[] { "1=1" });
		// Walking from the last row back to the first reverses the page, so the example above
		// returns 20,30, oldest first.
		c.moveToLast();
		while (!c.isBeforeFirst()) {
			SingleChat sc = cursorToItem(c);
			list.add(sc);
			c.moveToPrevious();
			// sc already holds the row's values, so moving the cursor before the file lookup does
			// not affect it.
			sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
			// A message marked as a file type that has no file record is rewritten as plain chat
			// (chatType 0) and saved back, so later reads treat it as ordinary text.
			if (sc.fileTrans == null && sc.chatType != 0) {
				sc.chatType = 0;
				updateSingleChatById(sc);
			}
		}
		c.close();
		return list;
	}

	/**
	 * 根据起始时间及读取行数，查询一定数量的聊天信息所对应的接收SID。
	 * 
	 * @param logtime
	 *            起始时间
	 * @param size
	 *            读取的聊天记录条数
	 * @return 一定数量的聊天信息所对应的接收SID集合
	 */
	public List<Long> findMoreSingleChatRecvSidByBasechat(long logtime, int size) {
		List<Long> list = new ArrayList<Long>();
		// Selects rows strictly older than logtime in ascending logTime, so the earliest size rows
		// are returned rather than those nearest to logtime; rows with equal logTime sort by _id
		// descending.
		Cursor c = sdb.rawQuery("select " + REV_SID + " from " + TABLE_NAME
				+ " where ? and " + LOGTIME + "<? order by " + LOGTIME + ","
				+ ID + " desc limit ?", new String[] { "1=1", logtime + "",
				size + "" });
		while (c.moveToNext()) {
			list.add(c.getLong(0));
		}
		c.close();
		return list;
	}

	/**
	 * 根据起始时间及读取行数，查询一定数量的聊天信息
	 * 
	 * @param logtime
	 *            起始时间
	 * @param size
	 *            读取的聊天信息条数
	 * @return 一定数量的聊天信息
	 */
	public List<SingleChat> findMoreSingleChatByBasechat(long logtime, int size) {
		FileTranslationDB fdb = new FileTranslationDB();
		List<SingleChat> list = new ArrayList<SingleChat>();
		// Takes the size rows just before logtime, newest first, and the reverse walk below
		// returns them oldest first. For example, logTimes 10,20,30 with a logtime of 30 and a
		// size of 1 yield only 20.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME
				+ " where ? and " + LOGTIME + "<? order by " + LOGTIME
				+ " desc limit ?", new String[] { "1=1", logtime + "",
				size + "" });
		c.moveToLast();
		while (!c.isBeforeFirst()) {
			SingleChat sc = cursorToItem(c);
			list.add(sc);
			c.moveToPrevious();
			sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
		}
		c.close();
		return list;
	}

	/**
	 * 获取当前要显示在界面上的聊天信息数量
	 * 
	 * @return 聊天信息数量
	 */
	public int getSingleChatNumByBasechat() {
		int num = 0;
		// count(*) returns a single row, so the loop sets num once.
		Cursor c = sdb.rawQuery("select count(*) from " + TABLE_NAME
				+ " where ?", new String[] { "1=1" });
		while (c.moveToNext()) {
			num = c.getInt(0);
		}
		c.close();
		return num;
	}

	/**
	 * 根据查找内容获取当前聊天记录的数量
	 * 
	 * @param content
	 *            查找内容
	 * @return 聊天记录数量
	 */
	public int getSingleChatNumByIdAndKey(String content) {
		int num = 0;
		// Counts only plain chat rows (chatType 0) that are not tip messages and whose content
		// contains the keyword. Only the keyword is lowercased: CONTENT.toLowerCase() changes the
		// column-name string, not the stored text. With escape '/', a caller who wants a literal %
		// or _ must put '/' before it.
		Cursor c = sdb
				.rawQuery(
						"select count(*) from " + TABLE_NAME
								+ " where " + CHAT_TYPE + " = 0 and "
								+ IS_TIP_MSG + " = 0 and ("
								+ CONTENT.toLowerCase() + " like ? escape '/' )",
						new String[] { "%" + content.toLowerCase() + "%" });
		while (c.moveToNext()) {
			num = c.getInt(0);
		}
		c.close();
		return num;
	}

	/**
	 * 根据当前聊天记录的ID，获取当前聊天记录相对于整个数据库的SQL编号
	 * @param id
	 *            记录ID
	 * @return 当前聊天记录相对于整个数据库的SQL编号
	 */
	public int getcurrNumByIdAndKey(int id) {
		int currNum = 0;
		// Walks every row in logTime, _id order and counts up to and including the matching _id,
		// which gives a 1-based position. For example, with the order 5,9,3 and id 9 the result is
		// 2. If the id is absent, the loop runs out and the total row count is returned.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where ?"
				+ " order by " + LOGTIME + "," + ID, new String[] { "1=1" });
		while (c.moveToNext()) {
			currNum++;
			if (c.getInt(c.getColumnIndex(ID)) == id) {
				break;
			}
		}
		c.close();
		return currNum;
	}

	/**
	 * 根据当前的起始位置及读取行数获取一定数量的聊天记录
	 * 
	 * @param passNum
	 *            过滤条件(起始位置)
	 * @param num
	 *            读取行数
	 * @return 满足条件的聊天记录
	 */
	public List<SingleChat> findSingleChatByBasechat(int passNum, int num) {
		List<SingleChat> list = new ArrayList<SingleChat>();
		// Uses the same ascending order as getcurrNumByIdAndKey, so a position from that method
		// minus one points at the same row as a passNum here.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where ?"
				+ " order by " + LOGTIME + "," + ID + " limit ?,?",
				new String[] { "1=1", passNum + "", num + "" });
		FileTranslationDB fdb = new FileTranslationDB();
		while (c.moveToNext()) {
			SingleChat sc = cursorToItem(c);
			// Each row costs one extra FileTranslationDB query to attach its file record.
			sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
			list.add(sc);
		}
		c.close();
		return list;
	}

	/**
	 * 根据聊天记录内容及过滤条件获取一定数量的聊天记录
	 * 
	 * @param passNum
	 *            过滤条件(起始位置)
	 * @param num
	 *            读取条数
	 * @param content
	 *            聊天内容
	 * @return 满足条件的聊天记录
	 */
	public List<SingleChat> findSingleChatByIdAndKey(int passNum, int num, String content) {
		List<SingleChat> list = new ArrayList<SingleChat>();
		// Uses the same filter as getSingleChatNumByIdAndKey, so that count bounds the pages here.
		// This query, however, orders by _id rather than logTime and attaches no file records.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where 1=1 and " + 
				CHAT_TYPE + " = 0 and " + IS_TIP_MSG + " = 0 and ("+CONTENT.toLowerCase()+ 
				" like ? escape '/' )" + " order by " + ID + " limit ?,?",new String[] { "%"+content.toLowerCase()+"%", passNum + "", num + "" });
		while (c.moveToNext()) {
			SingleChat sc = cursorToItem(c);
			list.add(sc);
		}
		c.close();
		return list;
	}

	/**
	 * 判断发送SID是否在数据库中存在
	 * 
	 * @param sid
	 *            发送SID
	 * @return:存在true 或者 不存在false
	 */
	public boolean isSendSidExist(long sid) {
		Cursor c = sdb.rawQuery("select " + SEND_SID + " from " + TABLE_NAME
				+ " where " + SEND_SID + "=?", new String[] { sid + "" });
		// Only the number of matching rows is used; no value is read.
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	/**
	 * 根据Recv SID在数据库中判断是否存在
	 * 
	 * @param sid
	 *            消息的 Recv SID
	 * @return true 或者 false :存在true， 不存在false
	 */
	public boolean isRecvSidExist(long sid) {
		Cursor c = sdb.rawQuery("select " + REV_SID + " from " + TABLE_NAME
				+ " where " + REV_SID + "=?", new String[] { sid + "" });
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	/**
	 * 根据发送SID，从本地数据库中获取基聊 Id
	 * 
	 * @param sid
	 *            发送SID
	 * @return:聊天信息所属基聊ID，不存在时为-1
	 */
	public long getSingleChatIdBySendSid(long sid) {
		// Returns the chatId of the first row that carries that send_sid, or -1 when no row
		// matches.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where "
				+ SEND_SID + "=?", new String[] { sid + "" });
		SingleChat sc = null;
		if (c != null && c.moveToFirst()) {
			sc = cursorToItem(c);
		}
		c.close();
		return sc != null ? sc.baseChatId : -1;
	}

	/**
	 * 获取某基聊中非当前访客发送的消息的最大接收SID
	 * 
	 * @param id
	 *            消息所属的基聊ID
	 * @return 最大接收SID
	 */
	public long getMaxRevSidById(long id) {
		long sid = 0;
		// Leaves out the current visitor's own messages; the visitor id is joined into the SQL,
		// while the chat id is bound as an argument.
		Cursor c = sdb.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + CHATID + "= ? " + " and "
				+ SENDER + " != " + GlobalData.getVisitorId(),
				new String[] { id + "" });
		if (c != null && c.moveToFirst()) {
			sid = c.getLong(0);
		}
		c.close();
		return sid;
	}

	/**
	 * Highest send_sid within one chat, counting messages from every sender, unlike
	 * getMaxRevSidById.
	 */
	public long getMaxSendSidById(long id) {
		long sid = 0;
		Cursor c = sdb.rawQuery("select max(" + SEND_SID + ") from "
				+ TABLE_NAME + " where " + CHATID + "= ?",
				new String[] { id + "" });
		if (c != null && c.moveToFirst()) {
			sid = c.getLong(0);
		}
		c.close();
		return sid;
	}

	/**
	 * Highest rev_sid over the whole table, without the SystemSetting floor that getMaxSid
	 * applies.
	 */
	public long getMaxRevSid() {
		long sid = 0;
		Cursor c = sdb
				.rawQuery("select max(" + REV_SID + ") from " + TABLE_NAME,
						null);
		if (c.moveToFirst()) {
			sid = c.getLong(0);
		}
		c.close();
		return sid;
	}

	/**
	 * 获取特殊的最小接收 rec sid
	 * 
	 * @param sid
	 *            下限（不含）
	 * @return:大于给定sid的最小rec_sid
	 */
	public long getSpecialMinRecvSid(long sid) {
		// Smallest rev_sid strictly above sid. For example, stored values 3,7,9 with a sid of 7
		// give 9.
		long minsid = 0;
		Cursor c = sdb.rawQuery("select min(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + REV_SID + ">" + sid, null);
		if (c.moveToFirst()) {
			minsid = c.getLong(0);
		}
		c.close();
		return minsid;
	}

	/**
	 * 获取基聊的最大消息sid
	 */
	public long getMaxBaseChatRevSid(long bcId) {
		// Same query as getMaxRevSidById, except that the chat id is joined into the SQL instead
		// of bound.
		long sid = 0;
		Cursor c = sdb.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + CHATID + " = " + bcId + " and "
				+ SENDER + " != " + GlobalData.getVisitorId(), null);
		if (c != null && c.moveToFirst()) {
			sid = c.getLong(0);
		}
		c.close();
		return sid;
	}

	/**
	 * 获取所有基聊的最大发送sid
	 * 
	 * @return:基聊中的最大sid
	 */
	public long getMaxSendSid() {
		long sid = 0;
		Cursor c = sdb.rawQuery("select max(" + SEND_SID + ") from "
				+ TABLE_NAME, null);
		if (c != null && c.moveToFirst()) {
			sid = c.getLong(0);
		}
		c.close();
		return sid;
	}

	/**
	 * 根据发送sid组获取对应的基聊id
	 * 
	 * @param listOfSid
	 *            sid实体列表
	 * @return 基聊id的列表集合
	 */
	public List<Long> getBaseChatIdsBySendSids(List<Long> listOfSid) {
		List<Long> idList = new ArrayList<Long>();
		// Each sid costs one query. Unmatched sids (-1) are dropped, and several sids from the
		// same chat add that chat id once per sid.
		for (long sid : listOfSid) {
			long temp = getSingleChatIdBySendSid(sid);
			if (temp >= 0) {
				idList.add(temp);
			}
		}
		return idList;
	}

	/**
	 * 根据接收sid组获取对应的聊天信息id
	 * 
	 * @param items
	 *            已读数据对象
	 * @return :聊天信息id的列表集合
	 */
	public List<Long> getSingleChatIdsByRevSids(List<ReadStateItemData> items) {
		List<Long> idList = new ArrayList<Long>();
		for (ReadStateItemData item : items) {
			// Uses each item's sid as a rev_sid; the results are message _ids, unlike
			// getBaseChatIdsBySendSids, which returns chat ids.
			long temp = getSingleChatIdByRevSid(item.sid);
			if (temp >= 0) {
				idList.add(temp);
			}
		}
		return idList;
	}

	/**
	 * 根据接收sid获取对应的聊天信息id
	 * 
	 * @param sid
	 *            接收sid
	 * @return 聊天信息id，不存在时为-1
	 */
	public long getSingleChatIdByRevSid(long sid) {
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where "
				+ REV_SID + "=?", new String[] { sid + "" });
		SingleChat sc = null;
		if (c != null && c.moveToFirst()) {
			sc = cursorToItem(c);
		}
		c.close();
		return sc != null ? sc.id : -1;
	}

	/**
	 * 根据接收sid和基聊id获得未读消息数目
	 * 
	 * @param basechatId
	 *            基聊id
	 * @param sid
	 *            接收sid
	 * @return：未读消息数目
	 */
	public int getUnReadCountByRevSidAndId(long basechatId, long sid) {
		int num = 0;
		// Counts messages in the chat with a rev_sid above the given sid that were not sent by the
		// current visitor. For example, other senders' rev_sids 4,5,6 with a sid of 4 give 2.
		Cursor c = sdb.rawQuery("select count(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + REV_SID + ">? and " + CHATID
				+ " = " + basechatId + " and " + SENDER + " != "
				+ GlobalData.getVisitorId() + " order by " + REV_SID,
				new String[] { sid + "" });
		while (c.moveToNext()) {
			num = c.getInt(0);
		}
		c.close();
		return num;
	}

	/**
	 * 
	 * 把一条新的通讯信息插入到数据库表中
	 * 
	 * @param sbc
	 *            通讯信息的实体类
	 * @return :通讯信息ID
	 */
	public long insertSingleChat(SingleChat sbc) {
		AndroidUtil.printMessage("start save SingleChat..." + sbc);
		long id = 0;
		try {
			// The same-second count, the message insert and the file insert share one transaction.
			// Any exception skips setTransactionSuccessful, so endTransaction rolls all of them
			// back.
			sdb.beginTransaction();
			// Shifts logTime by the number of rows already in the same second: with two rows
			// between 1000 and 1999 ms, a logTime of 1500 is stored as 1502. The caller's object
			// is changed too.
			int add = getSingleChatTimeCount(sbc.logTime);
			sbc.logTime += add;
			AndroidUtil.printMessage("logTime:" + sbc.logTime);
			ContentValues cv = itemToContentValues(sbc);
			id = sdb.insert(TABLE_NAME, null, cv);
			sbc.id = id;
			if (sbc.fileTrans != null) {
				FileTranslationDB fdb = new FileTranslationDB();
				// The file record is keyed by the new message _id and carries the chat id, which
				// is how findSingleChatDataById and the paging readers find it again.
				sbc.fileTrans.chatId = id;
				sbc.fileTrans.baseChatId = sbc.baseChatId;
				fdb.insert(sbc.fileTrans);
			}
			sdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sdb.endTransaction();
		}
		return id;
	}

	/**
	 * 根据聊天信息ID的聊天文本删除整条聊天信息及相关的其他信息。<br>
	 * 由于SingleChat表与其他表有联系，通过Id可删除。<br>
	 * 如：SingeChat-->对应文件信息
	 * 
	 * @param id
	 *            聊天信息ID
	 * @return 删除数据的行数
	 */
	public int deleteSingleChatById(long id) {
		// The file records are removed by the found row's _id, while the message rows deleted
		// below are those whose chatId column equals the argument.
		SingleChat sc = findSingleChatById(id);
		if (sc != null) {
			FileTranslationDB fdb = new FileTranslationDB();
			fdb.deleteFileTranslationByChatId(sc.id);
		}
		return sdb.delete(TABLE_NAME, CHATID + "=?", new String[] { id + "" });
	}

	
	
	/**
	 * 清空该表中的所有数据
	 */
	public void deleteAllSingleChat() {
		sdb.execSQL("delete from " + TABLE_NAME);
	}

	/**
	 * 只计算30天前的时间，不删除任何聊天信息
	 */
	public void deleteSCThirtyDaysBefore() {
		DateUtil.getThirtyDaysBefore();
	}

	/**
	 * 删除某基聊下的所有聊天信息
	 * @param baseId 基聊id
	 */
	public void deleteFriendSCWithoutVoip(long baseId) {
		// Deletes rows by chatId, with the id joined into the SQL, and makes no call to
		// FileTranslationDB.
		sdb.execSQL("delete from " + TABLE_NAME + " where " + CHATID + " = " + baseId);
	}

	/**
	 * 获取30天前的聊天记录ID
	 * 
	 * @return：返回30天前的所有聊天记录ID
	 */
	public List<Long> getRelativeFileIDThirtyDaysBefore() {
		List<Long> idArray = new ArrayList<Long>();
		// Reads only the _id of each row logged before the cutoff; nothing is deleted here.
		long time = DateUtil.getThirtyDaysBefore();
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where "
				+ LOGTIME + " < " + time, null);
		while (c.moveToNext()) {
			long id = c.getLong(c.getColumnIndex(ID));
			idArray.add(id);
		}
		c.close();
		return idArray;
	}

	/**
	 * 根据通讯信息ID的聊天文本删除整条聊天信息
	 * 
	 * @param baseChatId
	 *            通讯信息ID
	 * @return :删除的信息数量
	 */
	public int deleteSingleChatByBaseChatId(long baseChatId) {
		return sdb.delete(TABLE_NAME, CHATID + "=?",
				new String[] { baseChatId + "" });
	}

	/**
	 * 根据基聊ID删除聊天记录
	 * 
	 * @param ids
	 *            基聊ID的集合
	 */
	public void deleteSingleChatByIds(List<Long> ids) {
		// Runs one delete per id with no shared transaction, so a failure partway through leaves
		// the earlier deletes in place.
		for (long delId : ids) {
			deleteSingleChatByBaseChatId(delId);
		}
	}

	/**
	 * 更新本地的失败聊天消息
	 * 
	 * @param chatId
	 *            聊天ID
	 */
	public void updateFailureChat(long chatId) {
		// 0 marks a failed send; cursorToItem reads any value other than 1 as false.
		sdb.execSQL("update " + TABLE_NAME + " set " + STATE + " = 0 where "
				+ ID + "=" + chatId);
	}

	/**
	 * 设置聊天记录的SID以及时间
	 * 
	 * @param id
	 *            聊天记录ID
	 * @param sid
	 *            设置的sid
	 * @param update_time
	 *            设置的时间
	 */
	public void setChatSidAndTime(long id, long sid, long update_time) {
		// Overwrites send_sid and logTime for the row with that _id; unlike insertSingleChat, it
		// applies no same-second offset.
		sdb.execSQL("update " + TABLE_NAME + " set " + SEND_SID + " = " + sid
				+ ", " + LOGTIME + " = " + update_time + " where " + ID + "="
				+ id);
	}

	/**
	 * 
	 * 更新数据库表中的聊天记录的状态,发送成功的消息
	 * 
	 * @param id
	 *            聊天记录的ID
	 */
	public void updateSuccessChat(long id) {
		sdb.execSQL("update " + TABLE_NAME + " set " + STATE + " = 1 where "
				+ ID + "=" + id);
	}

	/**
	 * 根据SingleChat的ID修改SingleChat的数据
	 * 
	 * @param sc
	 *            包含要修改的数据
	 * @return 修改的记录数
	 */
	public int updateSingleChatById(SingleChat sc) {
		// Writes every column except _id, so every field of sc must hold its current value, not
		// just the changed ones.
		ContentValues cv = itemToContentValues(sc);
		return sdb
				.update(TABLE_NAME, cv, ID + "=?", new String[] { sc.id + "" });
	}

	/**
	 * 获取建表SQL语句
	 * 
	 * @return:建表语句
	 */
	public static String getCreateSQL() {
		// _id is declared integer primary key, so SQLite assigns it as the rowid when
		// itemToContentValues leaves it out on insert.
		return "create table if not exists " + TABLE_NAME + "(" + ID
				+ " integer primary key," + CHATID + " integer,"
				+ CHAT_TYPE + " integer," + CONTENT + " varchar," + LOGTIME
				+ " integer," + STATE + " integer," + SENDER + " integer,"
				+ STYLE + " varchar, " + IS_TIP_MSG + " integer," + REV_SID
				+ " long," + SEND_SID + " long);";
	}

	/**
	 * 获取删表SQL语句
	 * 
	 * @return 删表语句
	 */
	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	@Override
	public long addItem(SingleChat SingleChat) {
		// Plain insert: unlike insertSingleChat, it does not adjust logTime, open a transaction or
		// save fileTrans.
		long id = sdb.insert(getTableName(), null,
				itemToContentValues(SingleChat));
		SingleChat.id = id;
		return id;
	}

	@Override
	public SingleChat cursorToItem(Cursor rs) {
		SingleChat sc = new SingleChat();
		// Columns are looked up by name, so any select * query works whatever the column order;
		// only the value 1 maps to true for state and isTipMsg.
		sc.baseChatId = rs.getLong(rs.getColumnIndex(CHATID));
		sc.content = rs.getString(rs.getColumnIndex(CONTENT));
		sc.id = rs.getLong(rs.getColumnIndex(ID));
		sc.rev_sid = rs.getLong(rs.getColumnIndex(REV_SID));
		sc.send_sid = rs.getLong(rs.getColumnIndex(SEND_SID));
		sc.logTime = rs.getLong(rs.getColumnIndex(LOGTIME));
		sc.state = rs.getShort(rs.getColumnIndex(STATE)) == 1 ? true : false;
		sc.style = rs.getString(rs.getColumnIndex(STYLE));
		sc.chatType = rs.getShort(rs.getColumnIndex(CHAT_TYPE));
		sc.sender = rs.getLong(rs.getColumnIndex(SENDER));
		sc.isTipMsg = rs.getShort(rs.getColumnIndex(IS_TIP_MSG)) == 1 ? true
				: false;
		return sc;
	}

	@Override
	public ContentValues itemToContentValues(SingleChat bc) {
		ContentValues cv = new ContentValues();
		// _id and fileTrans are not written, so an update never changes the key, and file data is
		// stored separately through FileTranslationDB.
		cv.put(CHATID, bc.baseChatId);
		cv.put(REV_SID, bc.rev_sid);
		cv.put(SEND_SID, bc.send_sid);
		cv.put(CONTENT, bc.content);
		cv.put(LOGTIME, bc.logTime);
		cv.put(STATE, bc.state ? 1 : 0);
		cv.put(STYLE, bc.style);
		cv.put(CHAT_TYPE, bc.chatType);
		cv.put(SENDER, bc.sender);
		cv.put(IS_TIP_MSG, bc.isTipMsg);
		return cv;
	}

	@Override
	public void removeItem(SingleChat SingleChat) {
		sdb.delete(getTableName(), ID + "=?",
				new String[] { SingleChat.id + "" });
	}

	@Override
	public void updateItem(SingleChat SingleChat) {
		ContentValues cv = itemToContentValues(SingleChat);
		sdb.update(getTableName(), cv, ID + "=?",
				new String[] { SingleChat.id + "" });
	}

	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		// Sets one column to a string value for the row with that _id through AbstractDB's
		// updateItemByField.
		super.updateItemByField(ID, id.toString(), cv);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
}
