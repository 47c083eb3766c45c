/*
 * Stores a header row for each message in the chat table (id, time, chatType and a type code) and
 * attaches the matching body from a child table chosen by that code: 0 text, 1 single picture, 2
 * list of more-pictures, 3 image, 4 voice, 5 video, 6 single chat. addItem writes the header first
 * and then stamps the new id into the body before inserting the body. The read methods query the
 * header table and load bodies through the child DB objects held in fields. Most list readers walk
 * the cursor backwards, so a newest-first query comes out oldest first. removeAllChat clears every
 * child table before the header table.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatDB extends AbstractDB<Chat> {

	protected static final String TABLE_NAME = "chat";
	/**
	 * These column names are non-final statics, so ALL_COLUMNS must stay below them; static
	 * initialisers run in text order, and an array declared earlier would capture nulls.
	 */
	protected static String ID = "id";
	protected static String TIME = "time";
	protected static String CHATTYPE = "chatType";
	protected static String TYPE = "type";
	public static String[] ALL_COLUMNS = new String[] { ID, TIME, CHATTYPE, TYPE };


	/**
	 * Each helper serves one child table, and the type code of a chat row decides which one
	 * addItem and the readers use.
	 */
	private TextMessageDB textMessageDB = new TextMessageDB();
	private VideoMessageDB videoMessageDB = new VideoMessageDB();
	private SingleChatDB singleChatDb = new SingleChatDB();
	private SinglePicMessageDB singlePicMessageDB = new SinglePicMessageDB();
	private ImageMessageDB imageMessageDB = new ImageMessageDB();
	private MorePicMessageDB morePicMessageDB = new MorePicMessageDB();
	private VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
	private FileTranslationDB fDb = new FileTranslationDB();

	private RecentSidDB rDb = new RecentSidDB();

	/* 清空数据库 */
	public void removeAllChat() {
		// The child tables are emptied first and the header table last through deleteAllChat; the
		// file-translation and recent-sid tables are also cleared here, which deleteAllChat alone
		// does not do.
		textMessageDB.deleteAllTextMessage();
		videoMessageDB.deleteAllVideoMessage();
		singleChatDb.deleteAllSingleChat();
		singlePicMessageDB.deleteAllSinglePicMessage();
		imageMessageDB.deleteAllImageMessage();
		morePicMessageDB.deleteAllMorePicMessage();
		voiceMessageDB.deleteAllVoiceMessage();
		fDb.deleteAllRecord();
		rDb.deleteRecvSids();
		deleteAllChat();
	}

	public List<Chat> getChatList(int count) {
		List<Chat> result = new ArrayList<Chat>();
		// count is concatenated into the SQL, and "id desc" breaks ties between rows with the same
		// time. Example: rows with times 1 to 5 and count 3 select 5, 4, 3.
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " order by " + TIME + " desc," + ID + " desc limit " + count, new String[] {});
		// Starting at the last row and stepping back reverses the page, so the example returns 3,
		// 4, 5, oldest first. On an empty cursor moveToLast leaves the position before the first
		// row, and the loop does not run.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			Chat chat = cursorToItem(cursor);
			// The type code picks the child table; a code outside 0 to 6 leaves the chat without a
			// body.
			if (chat.type == 0) {
				chat.textMessage = textMessageDB.findTextMessageByChatId(chat.id);
			} else if (chat.type == 1) {
				chat.singlePicMessage = singlePicMessageDB.findSinglePicMessageByChatId(chat.id);
			} else if (chat.type == 2) {
				List<MorePicMessage> morePicMessages = morePicMessageDB.findMorePicMessageByChatId(chat.id);
				// The cast relies on the child DB returning an ArrayList; a null result leaves
				// morePicMessages as it was.
				if(morePicMessages != null)
					chat.morePicMessages = (ArrayList<MorePicMessage>) morePicMessages;
			} else if(chat.type == 3){	//新的图片消息
				chat.imageMessage = imageMessageDB.findImageMessageByChatId(chat.id);
			} else if(chat.type == 4) {//新的录音消息
				chat.voiceMessage = voiceMessageDB.findVoiceMessageByChatId(chat.id);
			} else if (chat.type == 5) { // 新的视频消息
				chat.videoMessage = videoMessageDB.findVideoMessageByChatId(chat.id);
			}else if(chat.type == 6){	//新单个图标消息
				chat.singleChat = singleChatDb.findSingleChatByChatId(chat.id);
			}
			
			
			result.add(chat);
			// Stepping back is what ends the loop once the first row has been passed.
			cursor.moveToPrevious();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 分页查找图片
	 * @return
	 */
	public List<Chat> loadPicChatByBasechat(){
		List<Chat> chatList = new ArrayList<Chat>();
		//查询图片映射表(带图片的数据映射表)
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + "=? OR " + TYPE +" =? order by " + TIME + " desc", new String[]{"3", "6"});
		cursor.moveToLast();
		
		int curPage = 0;
		while (!cursor.isBeforeFirst()) {
			Chat sc = cursorToItem(cursor);
	
			//对其内容进行解析，解析出图片，保存到数组中
			boolean isPic = false;
			// Type 3 is always kept; type 6 is kept only when its single-chat body exists and
			// reports isPic().
			if(sc.type == 3) { //图片格式
				sc.imageMessage = imageMessageDB.findImageMessageByChatId(sc.id);
				isPic = true;
			} else if(sc.type == 6){ //单个表情
				sc.singleChat = singleChatDb.findSingleChatByChatId(sc.id);
				if(sc.singleChat != null && sc.singleChat.isPic())
					isPic = true;
			}
			
			if(!isPic) {
				// The cursor must still move back before continue, or the loop would read the same
				// row forever.
				cursor.moveToPrevious();
				continue;
			}
			// curPage counts kept rows only. Example: oldest-first rows A (type 3), B (type 6, not
			// a picture), C (type 6, picture) give A curPage 0 and C curPage 1, and B is dropped.
			sc.curPage = curPage;
			curPage++;
			chatList.add(sc);
			cursor.moveToPrevious();
		}
		
		cursor.close();
		return chatList;
	}

	public Chat insertChat(short chatType, int type, long time) {
		// The new Chat has no body attached, so addItem stores only the header row and fills in
		// chat.id.
		Chat chat = new Chat();
		chat.time = time;
		chat.chatType = chatType;
		chat.type = (short) type;
		addItem(chat);
		return chat;
	}

	/**
	 * 根据时间获取历史纪录
	 * 
	 * @param time
	 * @param count
	 * @return
	 */
	public List<Chat> findMoreChat(long time, int count) {
		List<Chat> result = new ArrayList<Chat>();
		// Only rows strictly older than time are selected, newest first and capped at count; there
		// is no id tie-break as in getChatList, so rows sharing one time come back in an
		// unspecified order.
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where " + TIME + "<? order by " + TIME + " desc limit ?", new String[] { "" + time, "" + count });
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			Chat chat = cursorToItem(cursor);
			// The chat is added and the cursor moved before its body is loaded; this works because
			// the list holds the same object that is filled in below.
			result.add(chat);
			cursor.moveToPrevious();
			if (chat.type == 0) { // 新的文本消息
				chat.textMessage = textMessageDB.findTextMessageByChatId(chat.id);
			} else if (chat.type == 1) { // 新的图片
				chat.singlePicMessage = singlePicMessageDB.findSinglePicMessageByChatId(chat.id);
			} else if (chat.type == 2) { // 新的连续图片
				List<MorePicMessage> morePicMessages = morePicMessageDB.findMorePicMessageByChatId(chat.id);
				if(morePicMessages != null)
					chat.morePicMessages = (ArrayList<MorePicMessage>) morePicMessages;
			} else if (chat.type == 3) { // 新的图片消息
				chat.imageMessage = imageMessageDB.findImageMessageByChatId(chat.id);
			} else if (chat.type == 4) { // 新的录音消息
				chat.voiceMessage = voiceMessageDB.findVoiceMessageByChatId(chat.id);
			} else if (chat.type == 5) { // 新的视频消息
				chat.videoMessage = videoMessageDB.findVideoMessageByChatId(chat.id);
			}else if(chat.type == 6){//新单个图标数据
				chat.singleChat = singleChatDb.findSingleChatByChatId(chat.id);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * 获取最新的10条消息
	 * 
	 * @return
	 */
	public List<Chat> getLastestChat() {
		List<Chat> result = new ArrayList<Chat>();
		// Selects the newest ten rows and reads them forward, so the list is newest first; no
		// message bodies are loaded.
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " order by " + TIME + " desc limit ?", new String[] { "10" });
		while (cursor.moveToNext()) {
			Chat bc = cursorToItem(cursor);
			result.add(bc);
		}
		cursor.close();
		return result;
	}

	/**
	 * 根据ID查找Chat
	 * 
	 * @param id
	 * @return Chat对象
	 */
	public Chat findChatById(long id) {
		List<Chat> result = getItemsByField(ID, "" + id);
		// Returns the first match, or null when no row has this id.
		return result.size() > 0 ? result.get(0) : null;
	}

	// 清空数据库
	public void deleteAllChat() {
		// Deletes only header rows; child rows keep their chat ids. removeAllChat clears both.
		sdb.execSQL("delete from " + TABLE_NAME);

	}

	// 删除chat表中三十天之前的数据
	public void deleteBaseCThirtyDaysBefore() {
		long time = DateUtil.getThirtyDaysBefore();
		// The threshold from DateUtil is concatenated into the SQL; only header rows older than it
		// are deleted here.
		sdb.execSQL("delete from " + TABLE_NAME + " where " + TIME + " < " + time);
	}

	public void deleteSingleChat() {
		// Removes type-6 header rows only; their single-chat rows remain in the child table.
		sdb.execSQL("delete from " + TABLE_NAME + " where " + TYPE + " == 6");
	}
	
	/**
	 * 获取数据库中最新的一条数据
	 * 
	 * @return
	 */
	public Chat getRecentChat() {
		// SQLite fills the bare columns of "select *, max(time)" from the row that holds the
		// largest time; cursorToItem reads columns by name, so the extra max column is ignored.
		Cursor cursor = sdb.rawQuery("select *,max(" + TIME + ") from " + getTableName(), new String[] {});
		Chat bc = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			bc = cursorToItem(cursor);
		}
		cursor.close();
		return bc;
	}

	public static String getCreateSQL() {
		// id is autoincrement and assigned by SQLite, which is why itemToContentValues leaves it
		// out.
		return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + TIME + " long," + CHATTYPE + " short," + TYPE + " short);";
	}

	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	public void updateTime(long id, long time) {
		// The time is passed as decimal text through updateItemField, keyed on the row id.
		updateItemField(id, TIME, String.valueOf(time));
	}

	@Override
	public long addItem(Chat chat) {
		// The header must be inserted first because its new id is the link stamped into the body.
		// If the insert fails, sdb.insert returns -1, and that value is still copied into chat.id
		// and any body.
		long id = sdb.insert(getTableName(), null, itemToContentValues(chat));
		chat.id = id;
		// For each type, a null body means only the header row is stored.
		if (chat.type == 0) { // 存储的是文本消息
			if (chat.textMessage != null) {
				chat.textMessage.chatId = chat.id;
				textMessageDB.addItem(chat.textMessage);
			}
		} else if (chat.type == 1) {// 存储的是单个图片
			if (chat.singlePicMessage != null) {
				chat.singlePicMessage.chatId = chat.id;
				singlePicMessageDB.addItem(chat.singlePicMessage);
			}
		} else if (chat.type == 2) { // 存储的是连续图片
			if (chat.morePicMessages != null) {
				// Every picture in the list gets the same chat id and is inserted as its own row.
				for (MorePicMessage morePicMessage : chat.morePicMessages) {
					morePicMessage.chatId = chat.id;
					morePicMessageDB.addItem(morePicMessage);
				}
			}
		} else if (chat.type == 3) { //存储的是图片消息
			if(chat.imageMessage != null) {
				chat.imageMessage.chatId = chat.id;
				imageMessageDB.addItem(chat.imageMessage);
			}
		}else if(chat.type == 4) {	//存储的是录音消息
			if(chat.voiceMessage != null) {
				chat.voiceMessage.chatId = chat.id;
				voiceMessageDB.addItem(chat.voiceMessage);
			}
			
		} else if (chat.type == 5) { // 存储的是视频消息
			if(chat.videoMessage != null) {
				chat.videoMessage.chatId = chat.id;
				videoMessageDB.addItem(chat.videoMessage);
			}
		}else if(chat.type == 6){ //表情全家桶的单个表情数据
			if(chat.singleChat != null) {
				// The single-chat body links through baseChatId rather than chatId.
				chat.singleChat.baseChatId = chat.id;
				singleChatDb.addItem(chat.singleChat);
			}
		}
		
		return id;
	}

	@Override
	public Chat cursorToItem(Cursor cursor) {
		Chat chat = new Chat();
		// Columns are looked up by name, so this works for "select *" results and for the extra
		// column in getRecentChat.
		chat.id = cursor.getLong(cursor.getColumnIndex(ID));
		chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
		chat.chatType = cursor.getShort(cursor.getColumnIndex(CHATTYPE));
		chat.type = cursor.getShort(cursor.getColumnIndex(TYPE));
		return chat;
	}

	@Override
	public ContentValues itemToContentValues(Chat chat) {
		ContentValues cv = new ContentValues();
		// id is omitted, so an insert gets a fresh id and updateItem never rewrites it.
		cv.put(TIME, chat.time);
		cv.put(CHATTYPE, chat.chatType);
		cv.put(TYPE, chat.type);
		return cv;
	}

	public void removeItem(long chatId) {
		// Deletes the header row only; body rows that carry this chat id remain.
		sdb.delete(getTableName(), ID + "=?", new String[] { "" + chatId });
	}

	@Override
	public void removeItem(Chat chat) {
		sdb.delete(getTableName(), ID + "=?", new String[] { "" + chat.id });
	}

	@Override
	public void updateItem(Chat chat) {
		ContentValues cv = itemToContentValues(chat);

		sdb.update(getTableName(), cv, ID + "=?", new String[] { "" + chat.id });

	}

	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		super.updateItemByField(ID, id.toString(), values);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * 获取单个图标数据条数
	 * @return
	 */
	public int getSingleChatNumByBasechat() {
		return singleChatDb.getSingleChatNumByBasechat();
	}
	
	/**
	 * 获取指定baseChatid的单个图标项位于子表中的序号
	 * @param currentPosId
	 * @return
	 */
	public int getcurrNumByIdAndKey(int currentPosId){
		return singleChatDb.getcurrNumByIdAndKey(currentPosId);
	}
	
	/**
	 * 分页查询数据
	 * @return
	 */
	public List<Chat> findSingleChatByBasechat(int passNum, int perPageNum){
		List<Chat> chatList = new ArrayList<Chat>();
		// passNum is the number of rows skipped and perPageNum the page size, ordered by ascending
		// time and then id. Example: passNum 20 with perPageNum 10 returns the 21st to 30th type-6
		// rows.
		Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " =?  order by " + TIME + ","+ ID +" limit ?,?", new String[]{"6", passNum+"", perPageNum+""});
		
		while(cursor.moveToNext()) {
			Chat sc = cursorToItem(cursor);
			sc.singleChat = singleChatDb.findSingleChatByChatId(sc.id);
			chatList.add(sc);
		}
		
		cursor.close();
		return chatList;
	}

}
