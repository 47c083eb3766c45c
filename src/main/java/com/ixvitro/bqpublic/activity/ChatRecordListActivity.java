/*
 * Shows stored chat records one page at a time, with first, previous, next and last buttons, a
 * delete-all popup and audio playback for voice items. The intent picks the starting page, and a
 * ChatRecordModel loads each page into a ChatRecordAdapter. The model reports new records and
 * send-state changes through the IMsgNotice callbacks. Those callbacks update the counters and
 * post messages to ChatRecordHandler, which reloads the list on the main looper. ZzyPlayer calls
 * doAfterPlay through IPlayComplete to clear the playing flag and restore the screen timeout.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.activity.chatrecord.CharRecordDelPopwin;
import com.ixvitro.bqpublic.activity.chatrecord.ChatRecordAdapter;
import com.ixvitro.bqpublic.activity.chatrecord.ChatRecordModel;
import com.ixvitro.bqpublic.activity.iupdate.IMsgNotice;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.media.IPlayComplete;
import com.ixvitro.bqpublic.media.ZzyPlayer;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import java.io.IOException;
import java.util.List;

public class ChatRecordListActivity extends CoreActivity implements IMsgNotice,IPlayComplete{

	/**
	 * Message codes used only inside this activity: the first highlights the searched row and the
	 * second, posted 500 ms later, clears the highlight.
	 */
	public static final int CHAT_RECORD_SEARCHED_FLICKER = 1;
	public static final int CHAT_RECORD_SEARCHED_FLICKER_OVER = 2;
	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;
	 private ListView chatRecordLV;
	 private ChatRecordAdapter chatRecordAdapter;
	 private Button firstPageBtn;
	 private Button previousPageBtn;
	 private Button nextPageBtn;
	 private Button endPageBtn;
	 private Button deleteBtn;
	 private RelativeLayout titleLayout;
	 private ZzyPlayer player;
	 /**
	  * Audio item last started by playAudio; it is kept after playback ends so a second tap on the
	  * same item can be told apart from a new one.
	  */
	 private AbsChatFileItem playingItem;
	 private Handler handler;
	 private ChatRecordModel chatRecordModel;
	 private int totalRecord;
	 /**
	  * One-based page being shown; it can be 0 when there were no pages at start, and
	  * RECORD_REFRESH_DATA then moves it to the last page.
	  */
	 private int currpage;
	 private int totalpage;
	 /**
	  * Chat id whose row should be visible; it comes from the intent and is refreshed in onStop so
	  * the position can be restored.
	  */
	 private int currentSelectionChatId;
	 private CharRecordDelPopwin deletePopwin;
	 private long createId;
	 private String createrName = "";
	 private boolean isNeedFlicker = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_record_list);
		
		initComponent();
		initView();
		initData();
		
		getData();
		// After the first page load, scrolls to the row holding the requested chat id, so it runs
		// after getData has filled the adapter.
		chatRecordLV.setSelection(chatRecordAdapter.getPosByChatId(currentSelectionChatId));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared so the highlight runs only on the first resume; the 500 ms delay
		// gives the list time to lay out rows.
		if(isNeedFlicker){
			isNeedFlicker = false;
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(CHAT_RECORD_SEARCHED_FLICKER);
					
				}
			}, 500);
		}
	}
	
	@Override
	protected void onPause() {
		// Stopping playback here also restores the screen timeout that playAudio changed.
		stopPlayAudio();
		VKFChatManager.getInstance().clearUnreadCount();
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Remembers the first visible row's item id, narrowed to int, or 0 when the position is
		// past the adapter's rows.
		int pos = chatRecordLV.getFirstVisiblePosition();
		if(pos<chatRecordAdapter.getCount()){
			currentSelectionChatId =(int)chatRecordAdapter.getItemId(pos);
		}else
			currentSelectionChatId = 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the model's listener that initData registered, so no callbacks reach this
		// finished activity.
		chatRecordModel.removeINotice();
	}
	
	private void initComponent(){
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		 titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		 rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		 chatRecordLV = (ListView)findViewById(R.id.chat_record_listView);
		 firstPageBtn = (Button)findViewById(R.id.bottombar_beginIndexBtn);
		 previousPageBtn = (Button)findViewById(R.id.bottombar_previousBtn);
		 nextPageBtn = (Button)findViewById(R.id.bottombar_nextBtn);
		 endPageBtn = (Button)findViewById(R.id.bottombar_endIndexBtn);
		 deleteBtn = (Button)findViewById(R.id.bottombar_deleteBtn);
		 titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		 
		 initSkin();
	}
	
	private void initView(){
		leftBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.INVISIBLE);
		leftBtn.setOnClickListener(btnClickListener);
		rightBtn.setOnClickListener(btnClickListener);
		firstPageBtn.setOnClickListener(btnClickListener);
		previousPageBtn.setOnClickListener(btnClickListener);
		nextPageBtn.setOnClickListener(btnClickListener);
		endPageBtn.setOnClickListener(btnClickListener);
		deleteBtn.setOnClickListener(btnClickListener);
	}
	
	private void initSkin(){
		int bottom = rightBtn.getPaddingBottom();
		int top = rightBtn.getPaddingTop();
		int right = rightBtn.getPaddingRight();
		int left = rightBtn.getPaddingLeft();
		 rightBtn.setPadding(left,top,right,bottom);
		 
		 SkinManager skinManager = SkinManager.getInstance();
		 
		 titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		 firstPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomFirstBtnSelector());
		 previousPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomPrevBtnSelector());
		 nextPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomNextBtnSelector());
		 endPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomEndBtnSelector());
		 deleteBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomDelBtnSelector());
	}
	
	private void initData(){
		Intent intent = getIntent();
		createId = intent.getLongExtra("createId", 0);
		currentSelectionChatId = (int)intent.getLongExtra("selectionpos", 0);
		isNeedFlicker = intent.getBooleanExtra("isNeedFlicker", false);
		player = new ZzyPlayer(this);
		// The handler is bound to the main looper because model callbacks may post to it from
		// other threads and it touches views.
		handler = new ChatRecordHandler(getMainLooper());
		chatRecordModel = new ChatRecordModel(this, handler);
		chatRecordModel.registerINotice();
		chatRecordAdapter = new ChatRecordAdapter(this, currentSelectionChatId);
		chatRecordLV.setAdapter(chatRecordAdapter);
		createrName = GlobalData.getCompanyName();
		
		// Page counters must be set before getData, which builds the title and the page offset
		// from them.
		totalRecord = chatRecordModel.getTotalRecord();
		totalpage = chatRecordModel.getTotalPage(totalRecord);
		// Id 0 means no target row, so the newest (last) page opens; otherwise the model finds the
		// page holding that id.
		if(currentSelectionChatId == 0)
			currpage = totalpage;
		else
			currpage = chatRecordModel.getCurrPageById(currentSelectionChatId);
		
	}
	
	private void getData(){
		setTitle();
		setListData(false);
	}
	
	private void stopPlayAudio(){
		if(player.isPlaying()){
			player.stop();
			doAfterPlay();
		}
	}
	
	/**
	 * Acts as a toggle: any running clip is stopped first. Playback then starts unless the tapped
	 * item is the one that was just playing. For example, tapping item A while A plays stops it
	 * and returns; tapping B while A plays stops A and starts B; tapping A again once it has
	 * finished starts it again because nothing was playing.
	 */
	public void playAudio(AbsChatFileItem item) {
		boolean isOldPlaying = false;
		if(player.isPlaying()){//stop old audio
			isOldPlaying = true;
			stopPlayAudio();
		}
		if(item!=playingItem||(item==playingItem&&!isOldPlaying)){//play new audio
			if(item instanceof ChatAudioItem){
				ChatAudioItem cAudioItem = (ChatAudioItem)item;
				player.setFilePath(cAudioItem.voiceMessage.path);
			}else if(item instanceof ChatAudioQsItem){
				ChatAudioQsItem cAudioQsItem = (ChatAudioQsItem)item;
				player.setFilePath(cAudioQsItem.getFileTrans().filePath);
			}
			try {
				player.play();
			} catch (IOException e) {
				e.printStackTrace();
				// On a missing file the method returns before the screen timeout or the playing
				// state is touched.
				AndroidUtil.showShortToast(ChatRecordListActivity.this, R.string.chat_audio_file_not_exist);
				return;
			}
				
				try {
					// Saves the current screen-off timeout in GlobalData, then sets it to 60000 ms
					// while audio plays; doAfterPlay writes the saved value back.
					GlobalData.SCREEN_OFF_TIMEOUT = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				playingItem = item;
				playingItem.setPlayState(true);
				chatRecordAdapter.refreshAdapter();
		}
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bottombar_beginIndexBtn:
				// Moving backward selects the last row of the new page, and moving forward selects
				// the first row, through setListData's flag.
				if(totalRecord>0){
					currpage = 1;
					setListData(true);
					setTitle();
				}
				break;
			case R.id.bottombar_previousBtn:
				if(totalRecord>0&&currpage>1){
					currpage--;
					setListData(true);
					setTitle();
				}
				break;
			case R.id.bottombar_nextBtn:
				if(totalRecord>0&&currpage<totalpage){
					currpage++;
					setListData(false);
					setTitle();
				}
				break;
			case R.id.bottombar_endIndexBtn:
				if(totalRecord>0){
					currpage = totalpage;
					setListData(false);
					setTitle();
				}
				break;
			case R.id.bottombar_deleteBtn:
				if(totalRecord!=0){
					 // The popup is shown before audio stops; CharRecordDelPopwin is created with
					 // this activity, and deleteAllRecord is public.
					 InitPopWin();
					 stopPlayAudio();
				}
				break;
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			default:
				break;
			}// END switch (id)
		}
	};
	
	private void setTitle() {
		titleName.setText(
				getString(R.string.app_name)+
				"(" + currpage  + "/" + totalpage + ")");
	}
	
	private void setListData(boolean isSetSelection){
		if(currpage>0){
			// Rows are fetched from an offset of (currpage-1) times perPageNum; with 20 per page,
			// page 3 starts at offset 40. Page 0 loads nothing.
			chatRecordAdapter.setMsgList(chatRecordModel.getSingleChatList((currpage-1)*chatRecordModel.perPageNum));
			chatRecordAdapter.notifyDataSetChanged();
		}
		if(isSetSelection){
			if(chatRecordAdapter.getCount()>0)
				chatRecordLV.setSelection(chatRecordAdapter.getCount()-1);
		}else{
			if(chatRecordAdapter.getCount()>0)
				chatRecordLV.setSelection(0);
		}
		handleViewStatus();
	}
	
	/**
	 * Later checks override earlier ones. With 4 pages, page 1 enables only next, last and delete;
	 * page 4 enables first, previous and delete; pages 2 and 3 enable all buttons.
	 */
	private void handleViewStatus(){
		if(chatRecordAdapter.getCount()==0){
			setViewStatus(false, false, false,false, false);
		}
		if(totalpage == 1){
			setViewStatus(false, false, false, false, true);
		}
		if(totalpage>1){
			if(currpage==1)
				setViewStatus(false, false, true, true, true);
			else if(currpage==totalpage)
				setViewStatus(true, true, false, false, true);
			else if(currpage>1&&currpage<totalpage)
				setViewStatus(true, true, true, true, true);
		}
	}
	
	private void setViewStatus(boolean isFirstPageBtn,boolean isPreviousPageBtn,boolean isNextPageBtn,boolean isEndPageBtn,boolean isDeleteBtn){
		firstPageBtn.setEnabled(isFirstPageBtn);
		previousPageBtn.setEnabled(isPreviousPageBtn);
		nextPageBtn.setEnabled(isNextPageBtn);
		endPageBtn.setEnabled(isEndPageBtn);
		deleteBtn.setEnabled(isDeleteBtn);
	}
	
	private void InitPopWin(){
		// The popup is created once and reused, and it is shown anchored to the bottom centre of
		// the chat_record view.
		if(deletePopwin== null){
			 deletePopwin= new CharRecordDelPopwin(ChatRecordListActivity.this);
		}
		deletePopwin.showAtLocation((View) findViewById(R.id.chat_record),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Removes single-chat rows from ChatDB and all rows from SingleChatDB. It then asks the main
	 * activity, when one exists, to reload its chat data, and closes this screen.
	 */
	public void deleteAllRecord(){
		 ChatDB chatDB = new ChatDB();
		 chatDB.deleteSingleChat();
		 
		 SingleChatDB singleChatDB = new SingleChatDB();
		 singleChatDB.beginTransaction();
		 try {
			singleChatDB.setTransactionSuccessful();
			singleChatDB.deleteAllSingleChat();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			singleChatDB.endTransaction();
		}
		if(BqPublicActivity.instance!=null)
			BqPublicActivity.instance.reloadBasechatData();
		finish();
	}
	
	
	@Override
	public void doAfterPlay() {
		// Runs both on natural completion and from stopPlayAudio. The timeout is restored only
		// when a positive value was saved earlier.
		if(playingItem != null){
			playingItem.setPlayState(false);
			if(GlobalData.SCREEN_OFF_TIMEOUT>0)
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, GlobalData.SCREEN_OFF_TIMEOUT);
			chatRecordAdapter.refreshAdapter();
		}
	}
	
	@Override
	public void noticeMsgSendState(Chat chat,SingleChat sc,boolean voiceIsSendSusscess) {
		// The record is looked up again through the model so its SingleChat gets the new send
		// state before the refresh message is posted.
		Chat changeChat = chatRecordModel.getSingleChatById(chat.id);
		SingleChat changeSChat = changeChat.singleChat;
		if(changeSChat != null){
			changeSChat.state = sc.state;
			// send state changed
			handler.sendEmptyMessage(GlobalConstant.CHAT_MESSAGE_CHANGGE_REFRESH);
		}
	}
	
	
	@Override
	public void noticeChat(List<Chat> messages, boolean isSend) {
		
	}

	@Override
	public void noticeSingleChat(List<SingleChat> singleChats,boolean isMainSend,boolean shouldPlayRing) {
		// New records grow the count and may add pages. When the first shown row is newer than the
		// first incoming record and was sent successfully, currpage moves by the number of pages
		// added. For example, currpage 2 with pages going from 3 to 4 becomes 3.
		totalRecord+=singleChats.size();
		int oldTotalPage = totalpage;
		totalpage = chatRecordModel.getTotalPage(totalRecord);
		// The first row is compared only when the adapter holds a row and singleChats is non-empty.
		IChatItem item = chatRecordAdapter.getCount()>0 ? (IChatItem)chatRecordAdapter.getItem(0) : null;
		if(item!=null&&!singleChats.isEmpty()&&item.getTime().getTime()>singleChats.get(0).logTime&&item.isSendSuccess())
			currpage = currpage+totalpage-oldTotalPage;
		// new record arrived
		handler.sendEmptyMessage(GlobalConstant.RECORD_REFRESH_DATA);
	}
	private class ChatRecordHandler extends Handler{
		public ChatRecordHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case GlobalConstant.RECORD_UPDATE_FILE_VIEW: // file transfer finished
				// ft.type is parsed as an integer on each comparison; types other than 1, 5 and 6
				// update one file view.
				FileTranslation ft = (FileTranslation)msg.obj;
				// file types 1, 5 and 6 refresh the whole list
				if(Integer.parseInt(ft.type)!=1&&Integer.parseInt(ft.type)!=5&&Integer.parseInt(ft.type)!=6)
					chatRecordAdapter.updateFileView(ft);
				else
					chatRecordAdapter.refreshAdapter();
				break;
			case GlobalConstant.RECORD_UPDATE_PROGRESS: // file transfer progress
				// The visible range is passed on so the adapter can use only the rows on screen
				// when it updates progress.
				int firstPos = chatRecordLV.getFirstVisiblePosition();
				int lastPos = chatRecordLV.getLastVisiblePosition();
				chatRecordAdapter.updateProgress((Long)msg.obj,msg.arg1,firstPos,lastPos);
				break;
			case GlobalConstant.RECORD_REFRESH_DATA: // new record arrived
				// A reader on the last page gets the reloaded list scrolled to its end. On other
				// pages only the button states and the title change, so the view does not jump.
				if(currpage==0){
					currpage = totalpage;
				}
				if(currpage==totalpage){
					setListData(true);
				}else
					handleViewStatus();
				setTitle();
				break;
			case CHAT_RECORD_SEARCHED_FLICKER:
				try {
					// Exceptions are caught because the adapter may not hold a flicker view; the
					// colour is reset to white by the follow-up message 500 ms later.
					chatRecordAdapter.getFlickerView().setBackgroundColor(getResources().getColor(R.color.chat_record_flicker));
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(CHAT_RECORD_SEARCHED_FLICKER_OVER);
						
					}
				}, 500);
				break;
			case CHAT_RECORD_SEARCHED_FLICKER_OVER:
				try {
					chatRecordAdapter.getFlickerView().setBackgroundColor(getResources().getColor(R.color.white));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	
}
