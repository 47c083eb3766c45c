/*
 * Runs the chat screen: a message list, an input bar for text, voice and faces, a grid for
 * attaching media and, under the WeiXing template, a bar of public menus loaded from the web or
 * from MenuDB. onCreate calls findView, initListener and initContent in that order; initContent
 * creates the adapter, a ChatHandler on the main looper and the models that receive that handler.
 * Results from models, worker threads and callbacks come back as Message objects to ChatHandler,
 * which updates chats, send states, file progress, menus and dialogs on the UI thread. Text,
 * pictures, voice, video, files and custom faces all end in sendMessage or sendOfflineFile; each
 * adds the chat to the list and, when offline, queues it in the model and starts a login.
 * Playback, recording, popups and panel visibility are shared state held in fields such as player,
 * recorder, playingItem, popupWindow and the panel layouts.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.bqpublic.activity.chat.ChatMessageCallBack;
import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.activity.chat.MediaAddGridAdapter;
import com.ixvitro.bqpublic.activity.chat.MenuModel;
import com.ixvitro.bqpublic.activity.chat.NewMsgNoticer;
import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.BqPublicAdapter;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.activity.iupdate.ILoginNotice;
import com.ixvitro.bqpublic.activity.iupdate.IUpgradeListener;
import com.ixvitro.bqpublic.activity.main.AppModel;
import com.ixvitro.bqpublic.activity.main.TemplateManager;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.cache.PicChatCache;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.ZzyToast;
import com.ixvitro.bqpublic.custom.listview.XListView;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.database.MenuDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.faces.ChatCustomFaceAdapter;
import com.ixvitro.bqpublic.faces.ChatFaceAdapter;
import com.ixvitro.bqpublic.faces.ChatSysFaceAdapter;
import com.ixvitro.bqpublic.faces.CustomFaceData;
import com.ixvitro.bqpublic.faces.CustomFacePopwin;
import com.ixvitro.bqpublic.faces.FaceViewPager;
import com.ixvitro.bqpublic.faces.FacesConverter;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.chat.IReceivingMsgStateChanged;
import com.ixvitro.bqpublic.manager.chat.MessageSyncManager;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.media.IPlayComplete;
import com.ixvitro.bqpublic.media.IZzyRecordInfoListener;
import com.ixvitro.bqpublic.media.RecorderStateListener;
import com.ixvitro.bqpublic.media.ZzyPlayer;
import com.ixvitro.bqpublic.media.ZzyRecorder;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.chat.SendChatMessage;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.DialogUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.ixvitro.bqpublic.util.StringUtil;
import com.ixvitro.bqpublic.webapi.UpdateServerInfoWebApi;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Activity of all chat
 */
public class BqPublicActivity extends CoreActivity implements XListView.IXListViewListener, OnClickListener,
        OnInfoListener, IZzyRecordInfoListener, IReceivingMsgStateChanged,
        IPlayComplete, ILoginNotice, IUpgradeListener {
    /**
     * Upper bound on the input text used by insertFacesString: a face is inserted only while the
     * text holds at most MAX_INPUT_TEXT_LENGTH - MIN_FACE_LENGTH characters, that is 598.
     */
    public static final int MAX_INPUT_TEXT_LENGTH = 600;

    /**
     * Smallest single insertion that ChatTextWatch runs through face conversion; one typed
     * character (count 1) is never converted.
     */
    public static final int MIN_FACE_LENGTH = 2;

    /**
     * Request code for picking a gallery image; the result is checked for a picture suffix and
     * passed to ImagePreviewActivity, whose own result comes back under IMAGE_SEND.
     */
    public static final int IMAGE_SELECT = 5;

    /**
     * Request code shared by ImagePreviewActivity and ScrawlActivity; a RESULT_OK carrying a
     * "path" extra becomes a picture message through sendMessage.
     */
    public static final int IMAGE_SEND = 6;

    /**
     * Request code for the camera capture; the result Intent is not read, and the photo path comes
     * from GlobalData.photoImgPath, which doTakePhoto sets.
     */
    public static final int TAKE_PHOTO = 4;

    /**
     * Request code for VideoMessageActivity; its result carries "path" and "state", and only state
     * 1 leads to a send.
     */
    public static final int VIDEO_SEND = 7;

    public static final int FILE_SELECT = 30;

    public static final int REQUEST_OPEN_FILE = 8;

    /**
     * Request code whose result reloads the custom face pages through refreshCustomFace, whatever
     * the resultCode.
     */
    public static final int TO_CUSTOM_FACE_MANAGER = 9;

    public static final int TO_CHAT_MESSAGE = 50;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a live instance of
     * this screen exists; initContent hands it to WebChatModel.
     */
    public static BqPublicActivity instance = null;
    public View mainView;
    public ChatFaceAdapter pageAdapter;
    public XListView chatLv;
    protected SkinManager skinManager;
    private Logger logger = Logger.getLogger("");
    private ChatModel mModel;

    private WebChatModel mWebChatModel;

    private BqPublicAdapter mAdapter;

    private InputMethodManager inputMethod;

    private RelativeLayout titleLayout;
    private TextView titleTv;
    private Button backBtn;
    private Button settingBtn;
    private RelativeLayout moreUnreadView;

    private LinearLayout chatOprationLayout;
    private LinearLayout chatOprationMenuLayout;

    private RelativeLayout chatUnreadnumLayout;

    private ImageView chatChange2MenuBtn;
    private ImageView chatChange2InputBtn;
    private LinearLayout chatPublicMenuLayout;

    private ImageButton showSendIb;
    private ImageButton showRecordIb;
    private Button recordBtn;
    private ImageButton toolBarMoreIb;
    private ImageButton chatToolFaceBtn;
    private RelativeLayout faceLayout;
    private FaceViewPager faceVp;
    private EditText contentEt;
    private Button sendBtn;
    private LinearLayout sendLayout;
    private LinearLayout pointLayout;
    private ImageView[] pointImgs;
    /**
     * Number of face pages and the page whose indicator dot is disabled; setcurrentPoint keeps
     * currentPage in step with the pager, and pointImgs has one slot per page.
     */
    private int pageCount;
    private int currentPage;
    private ZzyRecorder recorder;
    private RecorderStateListener recorderState;
    private LinearLayout audioTipLayout;
    private TextView cancelSendTv;
    private Handler mHandler;
    /**
     * Time in milliseconds at which the latest recording started; sendRecord compares it with the
     * stop time to refuse recordings shorter than 1500 ms.
     */
    private long startRecordTime;

    private ImageView chatToHereCancelIv;

    private LinearLayout mediaAddLayout;
    private GridView mediaAddGridView;
    private MediaAddGridAdapter mediaAddGridAdapter;


    /**
     * The loading dialog now shown, if any; dismissDialog closes it and nulls the field, so a
     * later dialog can take its place.
     */
    private Dialog loadingDialog;
    private int whiteTextColor;
    private ZzyPlayer player;
    private ImageView chatVideoAnimIv;
    private View chatContentV;
    private MenuModel mMenuModel;

    /**
     * The item whose audio is playing; playAudio uses it to tell a second tap on the same item,
     * which stops playback, from a tap on another item, which switches, and doAfterPlay clears its
     * play state.
     */
    private AbsChatFileItem playingItem;

    private int faceBtnTextColor;
    private int faceBtnBgColor;

    /**
     * True while the face preview popup is open; setIsShowFacePopwin also passes the inverse of
     * the flag to the face pager's setTouchIntercept.
     */
    private boolean isShowFacePopwin = false;
    private CustomFacePopwin customFacePopwin;
    /**
     * True from onCreate until the first onResume; onStart reads it to skip the timed menu refresh
     * on the first start, when initContent has already fetched menus.
     */
    private boolean isOnCreat = false;

    private ImageView closeNewMsgIv;
    private TextView newMsgTv;

    /**
     * The menu view that opened popupWindow; initPopWindow compares its tag with the tapped view's
     * tag to decide whether a second tap only closes the popup.
     */
    private View curMenuView;
    private PopupWindow popupWindow;
    /**
     * Height of the chat list taken after layout; a list touch hides the panels when the current
     * height differs from it, and CHAT_LOAD_MORE_MSG uses it as the top offset when restoring the
     * position.
     */
    private int listViewHeight;
    /**
     * Time of the last back press that showed the exit hint; onKeyDown measures the 1500 ms
     * double-press window from it. Starting at 0 makes the first press always show the hint.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_act);
        instance = this;
        isOnCreat = true;

        skinManager = SkinManager.getInstance();
        SystemSetting.getInstance().loadSystemProperty(this);
        FacesConverter.getInstance();
        // The three setup calls run in this order: findView binds views and fills the face pane,
        // initListener attaches handlers, and initContent creates mHandler, mModel and
        // mWebChatModel. registerINotice has to follow initContent, because mWebChatModel is null
        // until then.
        findView();
        initListener();
        initContent();
        mWebChatModel.registerINotice(this);
        UpdateManage.registerListener(this);
        setMoreUnreadView();
    }

    private void setMoreUnreadView() {
        // The unread view is shown only when SystemSetting flags an upgrade and the WeiXing
        // template is active; in every other case it is removed from layout with GONE.
        if (SystemSetting.getInstance().isUpgrade && TemplateManager.isWeiXingTemplate()) {
            moreUnreadView.setVisibility(View.VISIBLE);
        } else {
            moreUnreadView.setVisibility(View.GONE);
        }
    }

    public void postSetMoreUnreadView() {
        // notifyUpgrade may be called from any thread, so the visibility change is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMoreUnreadView();
            }
        });
    }

    private void exit() {
        // This screen finishes first, then AppModel.exit is given the activity.
        finish();
        AppModel.exit(BqPublicActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped on the first start, because onCreate sets isOnCreat, onStart runs before
        // onResume clears it, and initContent has already loaded menus. Also skipped without a
        // network or before mModel has loaded chats.
        if (mModel.hasLoadChat && !isOnCreat && BqPublicUtil.isSystemNetAvailable(this)) {
            long lastGetMenuTime = SystemSetting.getInstance().getLastGetMenuTime();
            long nowTime = System.currentTimeMillis();
            // Menus are fetched again only when more than 30 minutes (1000 * 60 * 30 = 1,800,000
            // ms) have passed since the last successful load; a load 20 minutes ago means no
            // request.
            if (nowTime - lastGetMenuTime > 1000 * 60 * 30) {
                mWebChatModel.getMenuFromWeb();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.info("onResume...");
        // Opening the screen clears the pending notices held by NewMsgNoticer.
        NewMsgNoticer.getInstance().clear();
        // Fewer than 10 loaded chats turn off pull-to-refresh for older history;
        // reloadBasechatData and CHAT_LOAD_MORE_MSG use the same threshold of 10.
        if (mModel.getChatList().size() < 10) {
            chatLv.setPullRefreshEnable(false);
        }
        if (isOnCreat) {
            isOnCreat = false;
            // Posting to the list defers the work until after layout, so getHeight returns the
            // laid-out height; this happens once, on the first resume after creation.
            chatLv.post(new Runnable() {
                @Override
                public void run() {
                    listViewHeight = chatLv.getHeight();
                    mAdapter.refreshAdapter();
                }
            });
        }
        // The open count is raised only when a base URL is set.
        if (isWebApiNormal() && mWebChatModel != null) {
            mWebChatModel.addOpenCount();
        }
    }

    public void getWebApiInfo() {
        // Runs only when the base URL is missing and the template is active; the loading dialog
        // stays up until the CHAT_GET_WEBAPI_SUCC or CHAT_GET_WEBAPI_FAIL case calls
        // dismissDialog.
        if (!isWebApiNormal() && TemplateManager.isWeiXingTemplate()) {
            loadingDialog = DialogUtil.createLoadingDialog(BqPublicActivity.this, getString(R.string.initting_setting));
            loadingDialog.show();
            mWebChatModel.getWebApi();
        }
    }

    private void findView() {
        mainView = findViewById(R.id.chat_act_main);
        // Kept for hideKeyboard and for the input field's touch listener.
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        titleLayout = (RelativeLayout) findViewById(R.id.iphoneTitlebarLayout);
        titleTv = (TextView) findViewById(R.id.iphoneCenterTv);
        settingBtn = (Button) findViewById(R.id.iphoneRightBtn);

        chatLv = (XListView) findViewById(R.id.chatContentLv);
        setListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        moreUnreadView = (RelativeLayout) findViewById(R.id.moreUnreadView);
        chatUnreadnumLayout = (RelativeLayout) findViewById(R.id.chat_unreadnum_layout);

        chatOprationLayout = (LinearLayout) findViewById(R.id.chatOprationLayout);
        chatOprationMenuLayout = (LinearLayout) findViewById(R.id.chatOprationMenuLayout);

        chatChange2InputBtn = (ImageView) findViewById(R.id.chatChange2InputBtn);
        chatChange2MenuBtn = (ImageView) findViewById(R.id.chatChange2MenuBtn);
        chatPublicMenuLayout = (LinearLayout) findViewById(R.id.chatPublicMenuLayout);

        setListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        showSendIb = (ImageButton) findViewById(R.id.chatShowSendIb);
        showRecordIb = (ImageButton) findViewById(R.id.chatShowRecordBtn);
        recordBtn = (Button) findViewById(R.id.chatRecordBtn);
        toolBarMoreIb = (ImageButton) findViewById(R.id.chatToolBarMoreBtn);
        chatToolFaceBtn = (ImageButton) findViewById(R.id.chatToolFaceBtn);
        contentEt = (EditText) findViewById(R.id.chatContentEt);
        sendBtn = (Button) findViewById(R.id.chatSendBtn);
        sendLayout = (LinearLayout) findViewById(R.id.chatSendMsgLayout);

        faceLayout = (RelativeLayout) findViewById(R.id.chatFaceLayout);
        faceVp = (FaceViewPager) findViewById(R.id.chatFaceVp);
        closeNewMsgIv = (ImageView) findViewById(R.id.chatCloseNewMsgIv);
        newMsgTv = (TextView) findViewById(R.id.chatNewMsgTv);
        pointLayout = (LinearLayout) findViewById(R.id.chatFaceTabLayout);
        audioTipLayout = (LinearLayout) findViewById(R.id.chatAudioTipLayout);
        cancelSendTv = (TextView) findViewById(R.id.chatCancelSendTv);
        chatToHereCancelIv = (ImageView) findViewById(R.id.chatToHereCancelIv);
        chatVideoAnimIv = (ImageView) findViewById(R.id.chatVideoAnimIv);
        mediaAddGridView = (GridView) findViewById(R.id.mediaadd_grid);
        mediaAddLayout = (LinearLayout) findViewById(R.id.chatMediaAddLayout);
        chatContentV = findViewById(R.id.chatContentV);
        // The face colours come from the current skin, so findView needs skinManager, which
        // onCreate sets before calling it.
        whiteTextColor = getResources().getColor(R.color.white);
        faceBtnTextColor = getResources().getColor(skinManager.getiSkin().getChatFaceBottomBtnBg());
        faceBtnBgColor = getResources().getColor(skinManager.getiSkin().getChatFaceBg());

        // Outside the WeiXing template the right button and the menu switch are hidden, a back
        // button that only finishes this activity appears, and the text bar is forced visible, so
        // the public menu bar never shows. Under the template backBtn stays null.
        if (!TemplateManager.isWeiXingTemplate()) {
            settingBtn.setVisibility(View.GONE);
            backBtn = (Button) findViewById(R.id.iphoneLeftBtn);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BqPublicActivity.this.finish();
                }
            });
            chatChange2MenuBtn.setVisibility(View.GONE);
            chatOprationMenuLayout.setVisibility(View.GONE);
            chatOprationLayout.setVisibility(View.VISIBLE);
        } else {
            settingBtn.setText(R.string.more);
            settingBtn.setOnClickListener(new ChatClickListener());
        }
        // GlobalData.isShowCustomFace picks the adapter that fills the face pager;
        // refreshCustomFace later rebuilds only the custom set.
        if (!GlobalData.isShowCustomFace) {
            showSystemFace();
        } else {
            showCustomFace();
        }

        // A single player serves every voice message, so playAudio stops the running clip before
        // starting another.
        player = new ZzyPlayer(this);
    }

    private void initListener() {
        chatChange2InputBtn.setOnClickListener(this);
        chatChange2MenuBtn.setOnClickListener(this);
        // Pull-up loading is off; only the pull-down handled by onRefresh loads older messages.
        chatLv.setXListViewListener(this);
        chatLv.setPullLoadEnable(false);
        chatLv.setOnScrollListener(mOnScrollListener);
        ChatClickListener listener = new ChatClickListener();
        showRecordIb.setOnClickListener(listener);
        showSendIb.setOnClickListener(listener);
        toolBarMoreIb.setOnClickListener(listener);
        sendBtn.setOnClickListener(listener);
        closeNewMsgIv.setOnClickListener(listener);
        newMsgTv.setOnClickListener(listener);
        chatToolFaceBtn.setOnClickListener(listener);
        // Recording starts on long press; the touch listener set below handles the release and
        // dragging into the cancel area.
        recordBtn.setOnLongClickListener(new ChatLongClickListener());
        MessageSyncManager.registerNotify(this);

        audioTipLayout.setLongClickable(true);
        OnChatTouchlistener touchListener = new OnChatTouchlistener();
        // One touch listener instance serves both the list and the record button; onTouch tells
        // them apart by view id.
        chatLv.setOnTouchListener(touchListener);
        recordBtn.setOnTouchListener(touchListener);
        faceVp.setOnPageChangeListener(pageChangeListener);
        contentEt.setOnClickListener(listener);
        contentEt.setOnFocusChangeListener(new OnChatFocusChangeListener());
        contentEt.addTextChangedListener(new ChatTextWatch());

        // Touching the input hides both panels, focuses the field and shows the keyboard;
        // returning false leaves the touch to the EditText, so the cursor still moves.
        contentEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                faceLayout.setVisibility(View.GONE);
                mediaAddLayout.setVisibility(View.GONE);
                if (!contentEt.hasFocus()) {
                    contentEt.requestFocus();
                }
                inputMethod.showSoftInput(contentEt, 0);
                postListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                return false;
            }
        });
        mediaAddGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 index the titles and icons given to MediaAddGridAdapter in
                // initContent, so this switch must follow their order: gallery image, camera
                // photo, video, scrawl, any file.
                switch (position) {
                    case 0:
                        // The gallery, camera and video entries need mounted external storage and
                        // show sdcard_is_unmount when it is absent.
                        if (FileUtil.isSDCardMounted()) {
                            try {
                                Intent intentpic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intentpic, IMAGE_SELECT);
                                handleContentClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                                AndroidUtil.showShortToast(BqPublicActivity.this, R.string.chat_cannot_select_pic);
                            }
                        } else {
                            AndroidUtil.showShortToast(BqPublicActivity.this, R.string.sdcard_is_unmount);
                        }
                        break;
                    case 1:
                        if (FileUtil.isSDCardMounted()) {
                            // The camera opens only when BqPublicUtil.ToastForSdcardSpaceEnough,
                            // called with true, returns true.
                            if (BqPublicUtil.ToastForSdcardSpaceEnough(true)) {
                                doTakePhoto();
                            }
                        } else {
                            AndroidUtil.showShortToast(BqPublicActivity.this, R.string.sdcard_is_unmount);
                        }
                        break;
                    case 2:
                        if (FileUtil.isSDCardMounted()) {
                            // Video needs at least 1024 * 1024 * 20 = 20,971,520 free, in the
                            // units FileUtil.getExternalStorageSize reports; below that
                            // sdcard_is_full is shown instead.
                            if (FileUtil.getExternalStorageSize() < 1024 * 1024 * 20) {
                                AndroidUtil.showShortToast(BqPublicActivity.this, R.string.sdcard_is_full);
                            } else {
                                doTakeVideo();
                            }
                        } else {
                            AndroidUtil.showShortToast(BqPublicActivity.this, R.string.sdcard_is_unmount);
                        }
                        break;
                    case 3:
                        doScrawl();
                        break;
                    case 4:
                        try {
                            Intent intent = new Intent();
                            intent.setType("*/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(
                                    Intent.createChooser(intent,
                                            BqPublicActivity.this.getResources().getString(R.string.chat_please_select)),
                                    FILE_SELECT);
                            handleContentClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AndroidUtil.showShortToast(BqPublicActivity.this, R.string.chat_cannot_select_file);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sending is allowed only while GlobalData reports the session online.
     */
    protected boolean isAllowSend() {
        return GlobalData.isOnline();
    }

    /**
     * The scrawl result comes back under IMAGE_SEND, the same code as the image preview, so a
     * drawing is sent as a picture.
     */
    protected void doScrawl() {
        Intent intent = new Intent(this, ScrawlActivity.class);
        startActivityForResult(intent, IMAGE_SEND);
        hideAll();
    }

    private void doTakeVideo() {
        // Without the camera feature the video screen is never opened.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AndroidUtil.showShortToast(this, R.string.camera_is_unfound);
        } else {
            try {
                // Opening the camera and releasing it at once checks that it can be acquired; a
                // failure, for instance while another app holds it, shows camera_is_in_using and
                // returns.
                Camera camera = Camera.open();
                camera.release();
            } catch (Exception e) {
                AndroidUtil.showShortToast(this, R.string.camera_is_in_using);
                return;
            }
            Intent intent = new Intent(this, VideoMessageActivity.class);
            startActivityForResult(intent, VIDEO_SEND);
            handleContentClick();
        }
    }

    private void doTakePhoto() {

        Date date = new Date();
        // The photo is named photo_ plus the local time to the second (yyyyMMddHHmmss), so two
        // photos taken within the same second share a file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStr = format.format(date);

        String filename = "photo_" + timeStr;
        File photoFile = new File(FileUtil.mkDirs("image"), filename);

        // Captures that use EXTRA_OUTPUT return no path, so the target is kept in
        // GlobalData.photoImgPath for the TAKE_PHOTO branch of onActivityResult.
        GlobalData.photoImgPath = FileUtil.mkDirs("image") + "/" + filename;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, TAKE_PHOTO);
            handleContentClick();
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast(BqPublicActivity.this, R.string.chat_cannot_select_pic);
        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with no focused view
        // nothing happens.
        if (getCurrentFocus() != null) {
            inputMethod.hideSoftInputFromWindow(BqPublicActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loadChat() {
        // The model loads first, then the adapter takes its chat list and redraws.
        mModel.loadData();
        mAdapter.setMsgList(mModel.getChatList());
        mAdapter.refreshAdapter();
    }

    /**
     * Unlike setListViewTranscriptModel, this queues the change on the list, so it takes effect
     * after work already posted there, such as a pending layout.
     */
    public void postListViewTranscriptModel(final int mode) {
        chatLv.post(new Runnable() {

            @Override
            public void run() {
                chatLv.setTranscriptMode(mode);
            }
        });
    }

    private void initContent() {
        titleTv.setText(R.string.app_name);

        mediaAddGridAdapter = new MediaAddGridAdapter(this, GlobalData.mTitleNames, GlobalData.mIcons);
        mediaAddGridView.setAdapter(mediaAddGridAdapter);

        mAdapter = new BqPublicAdapter(this);
        chatLv.setAdapter(mAdapter);

        // mHandler is created on the main looper before both models because each is given it;
        // their results return through ChatHandler on the UI thread.
        mHandler = new ChatHandler(getMainLooper());
        mModel = new ChatModel(this, mHandler);

        mMenuModel = new MenuModel();

        mWebChatModel = new WebChatModel(instance, mHandler);
        // Three start-up paths: with no network on first login only a toast appears and nothing
        // loads; with no network later, local chats load and, under the template, menus cached in
        // MenuDB; with a network, chats load and then either the web API settings (no base URL) or
        // the menus are fetched.
        if (BqPublicUtil.isSystemNetAvailable(this) == false) {
            if (SystemSetting.getInstance().isLoginFirst()) {
                Toast.makeText(this, R.string.not_net_and_getmenu, Toast.LENGTH_SHORT).show();
            } else {
                loadChat();
                if (TemplateManager.isWeiXingTemplate()) {
                    initMenuFromDB();
                }
            }
        } else {
            loadChat();
            if (!isWebApiNormal()) {
                getWebApiInfo();
            } else {
                loadMenuFromWeb();
            }
        }
    }

    private void loadMenuFromWeb() {
        // Only the WeiXing template has a menu bar. The loading dialog is closed by the
        // CHAT_UPDATE_MENU_SUCC or CHAT_UPDATE_MENU_FAIL case. On first login the unread indicator
        // is shown and the home info is requested too.
        if (TemplateManager.isWeiXingTemplate()) {
            loadingDialog = DialogUtil.createLoadingDialog(BqPublicActivity.this, getString(R.string.initting));
            loadingDialog.show();

            mWebChatModel.getMenuFromWeb();
            if (SystemSetting.getInstance().isLoginFirst()) {
                chatUnreadnumLayout.setVisibility(View.VISIBLE);
                mWebChatModel.getHomeInfo();
            }
        }
    }


    private boolean isWebApiNormal() {
        // A base URL counts only when non-null and non-blank after trimming; "  " gives false.
        if (GlobalData.baseUrl != null && !GlobalData.baseUrl.trim().equals("")) {
            return true;
        }
        return false;
    }

    private void showSystemFace() {
        // pointLayout must hold at least 24 children, since indices 0 to 23 are read in every
        // case; dots past pageCount are hidden, and each shown dot gets its index as tag.
        pageCount = FacesConverter.getInstance().getPageCount();
        pointImgs = new ImageView[pageCount];
        for (int i = 0; i < 24; i++) {
            if (i < pageCount) {
                pointLayout.getChildAt(i).setVisibility(View.VISIBLE);
                pointImgs[i] = (ImageView) pointLayout.getChildAt(i);
                pointImgs[i].setImageResource(skinManager.getiSkin().getChatFacePageBtnBg());
                pointImgs[i].setEnabled(true);
                pointImgs[i].setTag(i);
            } else {
                pointLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // The first page starts selected; a disabled dot marks the current page.
        currentPage = 0;
        pointImgs[currentPage].setEnabled(false);

        pageAdapter = new ChatSysFaceAdapter(this);

        faceVp.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
    }

    public void setCustomFacePopwin(View view, boolean isSysFace,
                                    int resId, String customPath, Rect viewRect) {
        // A face with resource id 0 and an empty path is ignored; customPath is dereferenced here
        // when resId is 0, so it must not be null then.
        if (resId == 0 && customPath.equals("")) {
            return;
        }
        // The same face keeps its open popup; a different face dismisses the old popup before
        // creating a new one, so at most one exists at a time.
        if (customFacePopwin != null) {
            if (customFacePopwin.isSameFace(resId, customPath)) {
                return;
            } else {
                customFacePopwin.dismiss();
                customFacePopwin = null;
            }
        }
        customFacePopwin = new CustomFacePopwin(this, isSysFace);
        customFacePopwin.setShowPath(view, resId, customPath, viewRect);
    }

    public void clearCustomFacePopwin() {
        if (customFacePopwin != null) {
            customFacePopwin.dismiss();
            customFacePopwin = null;
        }
    }

    public void setIsShowFacePopwin(boolean isShowFacePopwin) {
        this.isShowFacePopwin = isShowFacePopwin;
        faceVp.setTouchIntercept(!isShowFacePopwin);
    }

    public boolean getIsShowFacePopwin() {
        return isShowFacePopwin;
    }

    private void showCustomFace() {
        List<CustomFaceData> customFacePaths = BitmapUtil.getCustomFaceFromPath();
        // A page holds 8 cells and one cell is counted on top of the faces, so pageCount is the
        // rounded-up value of (faces + 1) / 8: 15 faces give 16 / 8 = 2 pages, 16 faces give 17 /
        // 8 = 2 plus 1 = 3.
        pageCount = (int) (customFacePaths.size() + 1) / 8 + (((customFacePaths.size() + 1) % 8 == 0) ? 0 : 1);
        pointImgs = new ImageView[pageCount];

        // With only one page no indicator dots are shown and pointImgs is left unfilled.
        if (pageCount < 2) {
            for (int i = 0; i < 24; i++) {
                pointLayout.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < 24; i++) {
                if (i < pageCount) {
                    pointLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    pointImgs[i] = (ImageView) pointLayout.getChildAt(i);
                    pointImgs[i].setImageResource(skinManager.getiSkin().getChatFacePageBtnBg());
                    pointImgs[i].setEnabled(true);
                    pointImgs[i].setTag(i);
                } else {
                    pointLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
            currentPage = 0;
            pointImgs[currentPage].setEnabled(false);
        }
        pageAdapter = new ChatCustomFaceAdapter(this, customFacePaths, pageCount);
        faceVp.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch but TO_CUSTOM_FACE_MANAGER needs RESULT_OK; a cancelled picker matches none
        // of them and does nothing.
        if (resultCode == RESULT_OK && requestCode == IMAGE_SELECT) {
            try {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};

                // The picked content Uri is resolved to a file path through the MediaStore DATA
                // column; a null cursor ends the branch without a message.
                Cursor imagecursor = managedQuery(uri, proj, null, null, null);
                if (imagecursor != null) {
                    int actual_image_column_index = imagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    imagecursor.moveToFirst();

                    String img_path = imagecursor.getString(actual_image_column_index);
                    // Below API 14 the cursor is closed here; from API 14 on it is left to the
                    // activity, which manages cursors returned by managedQuery.
                    if (Build.VERSION.SDK_INT < 14) {
                        imagecursor.close();
                    }
                    Boolean isPic = false;
                    String temp = img_path;
                    // The path is lower-cased before the suffix check, so the case of the file
                    // name does not affect the match against FileTypeUtil.PIC_SUFFIX.
                    for (String endStr : FileTypeUtil.PIC_SUFFIX) {
                        if (temp.toLowerCase().endsWith(endStr)) {
                            isPic = true;
                            break;
                        }
                    }
                    if (isPic == false) {
                        AndroidUtil.showShortToast_All(this, R.string.please_choose_pic);
                        return;
                    }

                    // The picked image opens in ImagePreviewActivity first; it is sent only when
                    // that screen returns under IMAGE_SEND.
                    Intent imgSendIntent = new Intent();
                    imgSendIntent.setClass(this, ImagePreviewActivity.class);
                    imgSendIntent.putExtra("path", img_path);
                    imgSendIntent.putExtra("mode", 0); // select from local
                    startActivityForResult(imgSendIntent, IMAGE_SEND);

                }

            } catch (Exception e) {
                // Any failure above, including a null result Intent, ends in the
                // image_load_failure toast.
                AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
                e.printStackTrace();
            }

        } else if (resultCode == RESULT_OK && requestCode == IMAGE_SEND) {

            String path = data.getExtras().getString("path");
            // The picture message is stamped with the current time in whole seconds, the
            // milliseconds divided by 1000, so 5,250 ms becomes 5.
            BaseChatMessage bcm = mModel.getPicBaseChatMessage((int) (System.currentTimeMillis() / 1000), path);
            sendMessage(bcm);
        } else if (resultCode == RESULT_OK && requestCode == VIDEO_SEND) {

            String videopath = data.getExtras().getString("path");
            int state = data.getExtras().getInt("state");
            // States other than 1 send nothing. The toast shows the path up to its last '/', so
            // "a/b/c.mp4" gives "a/b".
            if (state == 1) {
                // 1 is success

                AndroidUtil.showShortToast_All(this, getResources().getString(R.string.video_have_saved_to) + " " + videopath.subSequence(0, videopath.lastIndexOf('/')));

                File file = new File(videopath);
                if (file != null && file.exists()) {
                    // Videos, picked files and custom faces all use file-transaction type 4 and go
                    // through sendOfflineFile, not sendMessage.
                    FileTranslation ft = mModel.prepareFileTransaction(videopath, 4);
                    BaseChatMessage chatMessage = mModel.getSendFileBaseChatMessage(ft);
                    sendOfflineFile(chatMessage);
                } else {
                    AndroidUtil.showShortToast(this, R.string.chat_file_not_exist);
                    return;
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO) {

            // The path stored by doTakePhoto is used; the camera's result Intent is not read.
            String path = GlobalData.photoImgPath;

            Intent photoSendIntent = new Intent();
            photoSendIntent.setClass(this, ImagePreviewActivity.class);
            photoSendIntent.putExtra("mode", 1); // camera
            photoSendIntent.putExtra("path", path);
            startActivityForResult(photoSendIntent, IMAGE_SEND);
        } else if (resultCode == RESULT_OK && requestCode == FILE_SELECT) {
            // Unlike the video branch, the picked file must also be non-empty; a missing or
            // zero-length file shows chat_file_not_exist.
            String path = FileUtil.getFilePath(this, data);
            File file = new File(path);
            if (file != null && file.exists() && file.length() > 0) {
                FileTranslation ft = mModel.prepareFileTransaction(path, 4);
                BaseChatMessage chatMessage = mModel.getSendFileBaseChatMessage(ft);
                sendOfflineFile(chatMessage);
            } else {
                AndroidUtil.showShortToast_All(this, R.string.chat_file_not_exist);
                return;
            }
        } else if (requestCode == TO_CUSTOM_FACE_MANAGER) {
            refreshCustomFace();
        }
    }

    public void refreshCustomFace() {
        // Rebuilds only while custom faces are the active set; with system faces nothing happens.
        if (GlobalData.isShowCustomFace) {
            showCustomFace();
        }
    }

    public void sendCustomFace(String path) {
        try {
            File faceFile = new File(path);
            if (faceFile != null && faceFile.exists()) {
                // The face is copied into the image directory under its own name unless a file of
                // that name is there already, and that copy is what is sent; an existing file of
                // the same name is reused unchanged.
                String imgPath = FileUtil.getImagePath() + faceFile.getName();
                File imgFile = new File(imgPath);
                if (imgFile == null || !imgFile.exists()) {
                    FileUtil.copyFile(faceFile, FileUtil.getImagePath(), faceFile.getName());
                }

                File file = new File(imgPath);
                if (file != null && file.exists() && file.length() > 0) {
                    FileTranslation ft = mModel.prepareFileTransaction(imgPath, 4);
                    BaseChatMessage chatMessage = mModel.getSendFileBaseChatMessage(ft);
                    sendOfflineFile(chatMessage);
                } else {
                    AndroidUtil.showShortToast_All(this, R.string.chat_file_not_exist);
                }
            } else {
                AndroidUtil.showShortToast_All(this, R.string.custom_face_not_exist_now);
            }
        } catch (IOException e) {
            AndroidUtil.showShortToast_All(this, R.string.chat_send_failure);
            e.printStackTrace();
        }
        // Scrolling and closing the panels happen even when the send failed.
        postListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        handleContentClick();
    }

    public void sendOfflineFile(final BaseChatMessage bcm) {
        // Saving the message and starting the transfer run on a new thread; only the first
        // FileTranslation of the message is given to OffLineFileManage.
        new Thread() {
            @Override
            public void run() {
                ChatMessageManager cmm = new ChatMessageManager();
                Chat chat = cmm.saveMessage(bcm, true);
                addMessageToView(chat);
                OffLineFileManage.getOffLineFileManageInstance().send(bcm.getFileTrans().get(0), bcm.getRecvIds());
                // While offline the message is also queued in the model and a login is started,
                // the same steps sendMessage takes.
                if (!GlobalData.isOnline()) {
                    mModel.addBaseChatMessage(bcm, chat);
                    WebChatModel.doLogin(true);
                }
            }
        }.start();
    }

    private void addMessageToView(final Chat chat) {
        // Chats added while offline are flagged sendBeforeLogin; CHAT_SEND_FAIL then leaves their
        // send state alone unless the code is 408 while still offline.
        if (!GlobalData.isOnline()) {
            chat.sendBeforeLogin = true;
        }
        // The list update goes through runOnUiThread, which lets sendOfflineFile call this from
        // its worker thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mModel.addChatMessage(chat);
                mAdapter.appendChatMessage(chat);
                mAdapter.refreshAdapter();

                setListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        });
    }

    // send record voice to server

    private void sendRecord() {
        // change background
        int bottom = recordBtn.getPaddingBottom();
        int top = recordBtn.getPaddingTop();
        int right = recordBtn.getPaddingRight();
        int left = recordBtn.getPaddingLeft();
        // setBackgroundResource can replace the padding with the drawable's own, so the padding
        // read above is put back right after.
        recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnDefalutSelector());
        recordBtn.setPadding(left, top, right, bottom);

        audioTipLayout.setVisibility(View.GONE);
        chatContentV.setVisibility(View.GONE);

        AndroidUtil.printMessage("record:end record...");
        long endRecordTime = System.currentTimeMillis();
        try {
            // If stopping throws, the recorder is released and nothing is sent.
            recorder.stop();
        } catch (Exception e) {
            AndroidUtil.showShortToast(BqPublicActivity.this, R.string.chat_record_failure);
            recorder.release();
            return;
        }

        // Recordings shorter than 1500 ms are refused with a toast and not sent; a 1200 ms
        // recording is refused, 1500 ms or more is sent.
        if (endRecordTime - startRecordTime < 1500) {
            ZzyToast.showPicToast(BqPublicActivity.this, R.string.chat_record_too_short, R.drawable.toast_exclamation);
        } else {
            // The recorder's file-name time serves as the id of the voice message, along with its
            // path.
            long ftId = recorder.getFileNameTime();
            try {
                BaseChatMessage bcm = mModel.getRecordBaseChatMessage(ftId, recorder.getPath());
                sendMessage(bcm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message is flagged as a tip message when isTipMsg is true and then goes through
     * sendMessage like any other.
     */
    public void sendText(String content, boolean isTipMsg) {
        SingleChat sc = mModel.createChatMessage();
        sc.isTipMsg = isTipMsg;
        sc.chatType = 0;
        sc.content = content;

        BaseChatMessage bcm = mModel.getBaseChatMessage(content);
        bcm.setTipText(isTipMsg);
        sendMessage(bcm);
    }

    /**
     * ChatMessageCallBack is given mHandler, the handler whose CHAT_SEND_SUCCESS and
     * CHAT_SEND_FAIL cases update the send state shown in the list.
     */
    public void sendMessage(BaseChatMessage bcm) {
        Chat chat = null;
        try {
            SendChatMessage scm = new SendChatMessage(bcm);
            ChatMessageManager cmm = new ChatMessageManager();
            scm.setmCallback(new ChatMessageCallBack(bcm, mHandler));
            chat = cmm.sendRequest(scm);
            addMessageToView(chat);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An offline send is queued in the model with its chat and starts a login, as
        // sendOfflineFile does.
        if (!GlobalData.isOnline()) {
            mModel.addBaseChatMessage(bcm, chat);
            WebChatModel.doLogin(true);
        }
    }

    public void insertFacesString(SpannableString ss) {
        // A selection is deleted first, so the face replaces the selected text.
        if ((contentEt.getSelectionEnd() - contentEt.getSelectionStart()) > 0) {
            deleteContent();
        }

        // A face goes in at the cursor only while the text holds at most 598 characters: at 598 it
        // is added, at 599 it is dropped without notice.
        if (contentEt.getText().length() <= MAX_INPUT_TEXT_LENGTH - MIN_FACE_LENGTH) {
            contentEt.getText().insert(contentEt.getSelectionStart(), ss);
        }
    }

    public void deleteContent() {
        // A simulated delete-key press goes straight to the EditText, removing the selection or
        // the character before the cursor.
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL);
        contentEt.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
    }

    public void handleContentClick() {
        // Each panel is hidden in a posted runnable, so the change happens after the current event
        // is handled; panels already hidden get nothing posted.
        if (faceLayout.getVisibility() == View.VISIBLE) {
            faceLayout.post(new Runnable() {
                @Override
                public void run() {
                    faceLayout.setVisibility(View.GONE);
                }
            });
        }

        if (mediaAddLayout.getVisibility() == View.VISIBLE) {
            mediaAddLayout.post(new Runnable() {
                @Override
                public void run() {
                    mediaAddLayout.setVisibility(View.GONE);
                }
            });
        }
    }


    private void initMenuFromDB() {
        // The menus are read from MenuDB on a new thread and delivered as CHAT_UPDATE_MENU_SUCC,
        // so generateMenu runs on the main looper; that case also stamps the last-menu time.
        new Thread() {
            @Override
            public void run() {
                MenuDB menuDB = new MenuDB();
                ArrayList<Menu> menus = menuDB.getMenuList();
                Message msg = Message.obtain(mHandler);
                msg.obj = menus;
                msg.what = GlobalConstant.CHAT_UPDATE_MENU_SUCC;
                msg.sendToTarget();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        logger.error("onDestroy()");
        super.onDestroy();
        // Stopping playback here also restores the saved screen-off timeout through doAfterPlay.
        stopPlayAudio();

        instance = null;
        mModel.destroy();
        mWebChatModel.destroy();
        UpdateManage.removeListener(this);
    }

    public void reloadBasechatData() {
        loadChat();
        // Pull-to-refresh is turned back on only when the reloaded list holds 10 or more chats.
        if (mModel.getChatList().size() < 10) {
            chatLv.setPullRefreshEnable(false);
        } else {
            chatLv.setPullRefreshEnable(true);
        }
    }

    private void generateMenu(ArrayList<Menu> menus) {
        // The bar is rebuilt from scratch on every call.
        chatPublicMenuLayout.removeAllViews();
        mMenuModel.initMenu(menus);
        // Width 0 with weight 1 gives every item an equal share of the bar; each divider is 1 px
        // wide.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.FILL_PARENT);
        layoutParams.weight = 1;
        LayoutParams layoutParamsDivider = new LayoutParams(1, LayoutParams.FILL_PARENT);
        int size = mMenuModel.menuSize();
        for (int i = 0; i < size; i++) {
            Menu menuInfo = mMenuModel.getMenu(i);
            // Building stops at the first null menu, so any later entries are left out.
            if (menuInfo == null) {
                break;
            }
            logger.error(menuInfo.toString());
            View view = LayoutInflater.from(this).inflate(R.layout.menu_item, null);
            View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
            TextView tv = (TextView) view.findViewById(R.id.menu);
            ImageView menuIconIv = (ImageView) view.findViewById(R.id.menuIconIv);
            if (menuInfo.subMenus != null && menuInfo.subMenus.size() > 0) {
                menuIconIv.setVisibility(View.VISIBLE);
            } else {
                menuIconIv.setVisibility(View.GONE);
            }
            tv.setText(StringUtil.ToDBC(menuInfo.name));
            view.setTag(menuInfo);
            // Dividers go only between items: three menus give item, divider, item, divider, item.
            if (i != 0) {
                chatPublicMenuLayout.addView(dividerView, layoutParamsDivider);
            }
            chatPublicMenuLayout.addView(view, layoutParams);
            // A menu with sub-menus opens the popup; a leaf menu is passed to ChatHandler as
            // CHAT_ONCLCIK_MENU.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Menu menu = (Menu) view.getTag();
                    if (menu.subMenus != null && menu.subMenus.size() > 0) {
                        initPopWindow(view, menu.subMenus);
                    } else {
                        Message msg = Message.obtain(mHandler);
                        msg.what = GlobalConstant.CHAT_ONCLCIK_MENU;
                        msg.obj = menu;
                        msg.sendToTarget();
                    }
                }
            });
        }
    }

    private void initPopWindow(View view, ArrayList<Menu> menus) {
        // A second tap on the menu whose popup is open only closes it; a tap on another menu
        // closes the old popup and opens a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (view.getTag().equals(curMenuView.getTag())) {
                return;
            }
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable(0));
        LinearLayout subMenuView = (LinearLayout) contentView.findViewById(R.id.subMenuView);
        // generaMenuView fills the sub-menu layout and returns a width, which
        // setPopupMenuItemWidth later applies to the items.
        int maxWidth = mMenuModel.generaMenuView(this, mHandler, subMenuView, menus);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        //获取popupWindow内容宽度
        popupWindow.getContentView().measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the content's natural
        // width.
        int menuWidth = popupWindow.getContentView().getMeasuredWidth();
        logger.info("menuWidth:" + menuWidth);
        BqPublicUtil.setPopupMenuItemWidth(subMenuView, maxWidth);
        // The x offset centres the popup under the tapped menu: a 200 px menu and a 300 px popup
        // give 100 - 150 = -50. The popup sits 5 dp below the menu.
        popupWindow.showAsDropDown(view, rect.width() / 2 - (menuWidth / 2), AndroidUtil.dip2px(this, 5));
        // The dismiss listener nulls the field, so popupWindow is non-null only while a popup is
        // open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        curMenuView = view;
    }

    public void setListViewTranscriptModel(int mode) {
        chatLv.setTranscriptMode(mode);
    }

    /**
     * Dispatches by view id; the record, send-mode, face, send, more and input views share one
     * instance, and under the template a second instance serves the right title button.
     */
    private class ChatClickListener implements OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                // Switches to voice mode: the text row goes, the record button appears, and the
                // keyboard and panels close.
                case R.id.chatShowRecordBtn:
                    sendLayout.setVisibility(View.GONE);
                    showRecordIb.setVisibility(View.GONE);
                    showSendIb.setVisibility(View.VISIBLE);
                    recordBtn.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    handleContentClick();
                    break;
                case R.id.chatShowSendIb:
                    sendLayout.setVisibility(View.VISIBLE);
                    showRecordIb.setVisibility(View.VISIBLE);
                    chatToolFaceBtn.setVisibility(View.VISIBLE);
                    showSendIb.setVisibility(View.GONE);
                    recordBtn.setVisibility(View.GONE);
                    contentEt.requestFocus();
                    break;
                // Toggles the face panel; opening it hides the media panel at once and shows the
                // faces 200 ms later, after the keyboard has been asked to hide.
                case R.id.chatToolFaceBtn:
                    hideKeyboard();
                    sendLayout.setVisibility(View.VISIBLE);
                    showRecordIb.setVisibility(View.VISIBLE);
                    chatToolFaceBtn.setVisibility(View.VISIBLE);
                    showSendIb.setVisibility(View.GONE);
                    recordBtn.setVisibility(View.GONE);
                    if (faceLayout.getVisibility() == View.VISIBLE) {
                        faceLayout.setVisibility(View.GONE);
                    } else {
                        hideMediaAddLayout();
                        faceLayout.postDelayed(new Runnable() {
                            public void run() {
                                faceLayout.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }
                    break;
                case R.id.chatSendBtn:
                    // Empty input sends nothing; clearing the field afterwards fires
                    // ChatTextWatch, which swaps the send button back for the more button.
                    String content = contentEt.getText().toString();
                    if (content.length() >= 1) {
                        sendText(content, false);
                        contentEt.setText("");
                        setListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        dismissPop();
                    }
                    break;
                case R.id.chatToolBarMoreBtn:
                    hideKeyboard();
                    // The UI thread pauses 100 ms after the keyboard is asked to hide, before the
                    // panels change.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendLayout.setVisibility(View.VISIBLE);
                    showRecordIb.setVisibility(View.VISIBLE);
                    chatToolFaceBtn.setVisibility(View.VISIBLE);
                    showSendIb.setVisibility(View.GONE);
                    recordBtn.setVisibility(View.GONE);

                    // Toggles the media panel; opening it closes the face panel.
                    if (mediaAddLayout.getVisibility() == View.VISIBLE) {
                        handleContentClick();
                    } else {
                        faceLayout.setVisibility(View.GONE);
                        mediaAddLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.chatContentEt:
                    handleContentClick();
                    break;
                // This id only reaches here under the WeiXing template, where findView sets this
                // listener on the right button.
                case R.id.iphoneRightBtn:
                    Intent intent = new Intent(BqPublicActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording still running when the screen pauses is sent, not dropped.
        if (recorder != null && recorder.isRecording()) {
            sendRecord();
        }
        mModel.stopLocation();
        dismissPop();
        stopPlayAudio();
        VKFChatManager.getInstance().clearUnreadCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (recorder != null) {
                recorder.release();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With a panel open, back only closes the panels and returns false without calling
            // super.
            if (faceLayout.getVisibility() == View.VISIBLE || mediaAddLayout.getVisibility() == View.VISIBLE) {
                hideAll();
                return handled;
            } else {
                if (TemplateManager.isWeiXingTemplate()) {
                    // a second back press within 1.5s exits the app
                    long secondTime = System.currentTimeMillis();
                    // Under the template a first back press shows a hint and records its time;
                    // another press within 1500 ms exits the app. Presses 1000 ms apart exit,
                    // presses 2000 ms apart show the hint again.
                    if (secondTime - firstTime > 1500) {
                        Toast.makeText(this, getString(R.string.exit_key_hint), Toast.LENGTH_SHORT).show();
                        firstTime = secondTime;
                        return true;
                    } else {
                        exit();
                    }
                } else {
                    // Outside the template back simply finishes this activity.
                    finish();
                }
            }
        }
        handled = super.onKeyUp(keyCode, event);
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons that swap the bottom bar between the menu bar and the text input
        // are handled here.
        switch (v.getId()) {
            case R.id.chatChange2MenuBtn:
                changeToWeb();
                break;
            case R.id.chatChange2InputBtn:
                changeToChat();
                break;
            default:
                break;
        }
    }

    private void changeToChat() {
        chatOprationMenuLayout.setVisibility(View.GONE);
        chatOprationLayout.setVisibility(View.VISIBLE);
        hideAll();
        dismissPop();
    }

    private void changeToWeb() {
        chatOprationMenuLayout.setVisibility(View.VISIBLE);
        chatOprationLayout.setVisibility(View.GONE);
        hideAll();
        dismissPop();
    }

    private void dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void removeChatMessage(Chat chat) {
        mAdapter.removeChatMessage(chat);
    }

    public ChatModel getModel() {
        return mModel;
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void playAudio(AbsChatFileItem item) {
        boolean isOldPlaying = false;
        if (player.isPlaying()) {
            isOldPlaying = true;
            stopPlayAudio();
        }
        // Playback starts unless this same item was just playing, so tapping the playing item
        // stops it and tapping another item switches to it.
        if (item != playingItem || !isOldPlaying) {
            // Voice items take their path from voiceMessage and ChatAudioQsItem from its
            // FileTranslation; other item types leave the player's path as it was.
            if (item instanceof ChatAudioItem) {
                ChatAudioItem cAudioItem = (ChatAudioItem) item;
                player.setFilePath(cAudioItem.voiceMessage.path);
            } else if (item instanceof ChatAudioQsItem) {
                ChatAudioQsItem cAudioQsItem = (ChatAudioQsItem) item;
                player.setFilePath(cAudioQsItem.getFileTrans().filePath);
            }
            try {
                player.play();
            } catch (IOException e) {
                e.printStackTrace();
                AndroidUtil.showShortToast(BqPublicActivity.this, R.string.chat_audio_file_play_error);
                return;
            }
            try {
                // The user's screen-off timeout is saved in GlobalData and replaced with 60000 ms
                // (one minute) during playback; doAfterPlay writes the saved value back.
                GlobalData.SCREEN_OFF_TIMEOUT = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
            } catch (SettingNotFoundException e) {
                e.printStackTrace();
            }
            playingItem = item;
            playingItem.setPlayState(true);
            mAdapter.refreshAdapter();
        }
    }

    public void stopPlayItem(IChatItem item) {
        // Stops only when the given item has the same id as the playing one.
        if (item != null && playingItem != null) {
            if (item.getId() == playingItem.getId()) {
                stopPlayAudio();
            }
        }

    }

    public void stopPlayAudio() {
        // doAfterPlay runs only when something was actually playing.
        if (player.isPlaying()) {
            player.stop();
            doAfterPlay();
        }
    }

    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Acts only when the last adapter row is visible and more than one row is on screen.
            if ((firstVisibleItem + visibleItemCount) >= mAdapter.getCount() && visibleItemCount > 1) {

                // Auto-scroll stays on when the list's bottom reaches at least the last child's
                // bottom plus the title bar height; otherwise it is disabled, so new rows do not
                // move the list.
                if (chatLv.getBottom() >= (chatLv.getChildAt(chatLv.getChildCount() - 1).getBottom()
                        + titleLayout.getHeight())) {
                    setListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    setListViewTranscriptModel(ListView.TRANSCRIPT_MODE_DISABLED);
                }
            }
        }
    };

    /**
     * Only page selection is used; it moves the disabled indicator dot.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setcurrentPoint(position);
        }
    };

    private void setcurrentPoint(int position) {
        // Out-of-range positions and the current page are ignored; otherwise the old dot is
        // re-enabled and the new one disabled, so going from page 0 to page 2 turns dot 0 on and
        // dot 2 off.
        if (position < 0 || position > pageCount - 1 || currentPage == position) {
            return;
        }
        pointImgs[currentPage].setEnabled(true);
        pointImgs[position].setEnabled(false);
        currentPage = position;
    }

    private class ChatTextWatch implements TextWatcher {

        /**
         * Set just before the text is replaced with face spans; that replace fires onTextChanged
         * again, and the flag makes the nested call skip conversion and reset it.
         */
        private boolean isChanged = false;

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (isChanged) {
                mModel.sendInputingMessage(s.toString());
                isChanged = false;
            } else {
                mModel.sendInputingMessage(s.toString());
                // Empty text shows the more button; any text shows the send button in its place.
                if (s.toString().equals("")) {
                    toolBarMoreIb.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                } else {
                    toolBarMoreIb.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                }

                // An insertion of two or more characters, such as a paste, is passed to
                // FacesConverter and replaced in place with spans sized to the line height; typing
                // a single character is left as is.
                if (count >= MIN_FACE_LENGTH) {
                    isChanged = true;
                    CharSequence faceStr = s.subSequence(start, (start + count));
                    SpannableString text = FacesConverter.getInstance().getFacesSpannableString(
                            BqPublicActivity.this,
                            faceStr.toString(), contentEt.getLineHeight());
                    contentEt.getText().replace(start, (start + count), text);
                }
            }

        }
    }

    public void hideAll() {
        hideKeyboard();
        hideFaceLayout();
        hideMediaAddLayout();
    }

    private void hideFaceLayout() {
        // The panel is hidden only while some view has focus; with no focused view it stays as it
        // is.
        if (getCurrentFocus() != null) {
            faceLayout.setVisibility(View.GONE);
        }
    }

    private void hideMediaAddLayout() {
        if (getCurrentFocus() != null) {
            mediaAddLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Older messages load 500 ms after the pull; the CHAT_LOAD_MORE_MSG case adds such a batch
        // and calls onLoadComplete.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mModel.loadMoreMessage();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void doAfterPlay() {
        // The item's play state is cleared, and the screen-off timeout is restored only when a
        // positive value was saved.
        if (playingItem != null) {
            playingItem.setPlayState(false);
            if (GlobalData.SCREEN_OFF_TIMEOUT > 0) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, GlobalData.SCREEN_OFF_TIMEOUT);
            }
            mAdapter.refreshAdapter();
        }
    }

    @Override
    public void onInfo() {
        // The recorder callback becomes CHAT_STOP_RECORD, so sendRecord runs on the main looper.
        mHandler.sendEmptyMessage(GlobalConstant.CHAT_STOP_RECORD);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED; reaching it hides the tip
        // and sends what was recorded.
        if (what == 800) {
            audioTipLayout.setVisibility(View.GONE);
            chatContentV.setVisibility(View.GONE);
            sendRecord();
        }
    }

    @Override
    public void startReceivingMsg() {

    }

    @Override
    public void endReceivingMsg(final long basechatId) {
        logger.info("endReceivingMsg:" + basechatId);
        final long bcId = basechatId;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The pull refresh stops only when the id equals SYNC_BASECHAT_EMPTY; other ids
                // leave it running.
                if (bcId != MessageSyncManager.SYNC_ALL_BASECHAT
                        && bcId == MessageSyncManager.SYNC_BASECHAT_EMPTY) {
                    chatLv.stopRefresh();
                }
            }
        });
    }

    @Override
    public void loginSucc() {
        // Login results become messages, so ChatModel's loginSucc and loginFail run on the main
        // looper.
        Message msg = mHandler.obtainMessage();
        msg.what = GlobalConstant.CHAT_LOGIN_SUCCESS;
        msg.sendToTarget();
    }

    @Override
    public void loginFail() {
        Message msg = mHandler.obtainMessage();
        msg.what = GlobalConstant.CHAT_LOGIN_FAIL;
        msg.sendToTarget();

    }

    @Override
    public void notifyUpgrade(boolean isUpgrade) {
        postSetMoreUnreadView();
    }

    /**
     * Runs on the main looper given in initContent and is where results from models, threads and
     * callbacks reach the views; msg.what picks the case, and msg.obj, arg1 and arg2 carry its
     * data.
     */
    private class ChatHandler extends Handler {

        public ChatHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            logger.info("handle message:" + msg);
            switch (msg.what) {
                case GlobalConstant.CHAT_ADD_MSG: {

                    // New chats are appended to the model list and the adapter; chats of type 3,
                    // and of type 6 whose SingleChat is a picture, also update PicChatCache.
                    List<Chat> Chats = (List<Chat>) msg.obj;
                    mModel.getChatList().addAll(Chats);
                    for (Chat sc : Chats) {
                        mAdapter.addChatMessage(sc);
                        if (sc != null) {
                            if (sc.type == 3) {
                                PicChatCache.updateSinglePicChatList(sc);
                            } else if (sc.type == 6) {
                                SingleChat sChat = sc.singleChat;
                                if (sChat != null) {
                                    if (sChat.isPic()) {
                                        PicChatCache.updateSinglePicChatList(sc);
                                    }
                                }
                            }
                        }
                    }

                    mAdapter.refreshAdapter();
                    break;
                }
                case GlobalConstant.CHAT_UPDATE_PROGRESS: {

                    // Only the visible positions are passed, so progress reaches just the rows on
                    // screen; obj holds the Long id and arg1 the progress.
                    int start = chatLv.getFirstVisiblePosition();
                    int end = chatLv.getLastVisiblePosition();
                    mAdapter.updateProgress((Long) msg.obj, msg.arg1, start, end);
                    break;
                }
                case GlobalConstant.CHAT_SEND_FAIL: {
                    // arg1 is the chat id and arg2 a result code. While offline, code 408 clears
                    // sendBeforeLogin so the failure shows. A chat still flagged sendBeforeLogin
                    // keeps its state; otherwise its SingleChat is marked failed and the list
                    // redraws.
                    Chat chat = mModel.getChatById(msg.arg1);
                    if (chat != null && (!GlobalData.isOnline()) && msg.arg2 == 408) {
                        chat.sendBeforeLogin = false;
                    }
                    if (chat == null || !chat.sendBeforeLogin) {
                        if (chat != null) {
                            SingleChat mSc = chat.singleChat;
                            if (mSc != null) {
                                mSc.state = false;
                            }
                        }
                        mAdapter.refreshAdapter();
                    }

                    break;
                }
                case GlobalConstant.CHAT_SEND_SUCCESS: {
                    // The server's SingleChat replaces the local one and its time is copied over;
                    // a chat the model no longer holds only causes a redraw.
                    Chat newChat = (Chat) msg.obj;
                    if (newChat != null) {
                        final SingleChat newSc = newChat.singleChat;
                        Chat newChatTemp = mModel.getChatById(newChat.id);
                        if (newChatTemp != null) {
                            newChatTemp.singleChat = newChat.singleChat;
                            SingleChat scs = newChatTemp.singleChat;

                            if (scs != null) {
                                scs.rev_sid = newSc.rev_sid;
                                scs.logTime = newSc.logTime;
                            }
                            newChatTemp.time = newChat.time;
                        }
                        mAdapter.refreshAdapter();
                    }

                    break;
                }
                case GlobalConstant.CHAT_STOP_RECORD: {
                    audioTipLayout.setVisibility(View.GONE);
                    chatContentV.setVisibility(View.GONE);
                    sendRecord();
                    break;
                }
                case GlobalConstant.CHAT_MESSAGE_CHANGGE_REFRESH: {
                    if (mAdapter != null) {
                        mAdapter.refreshAdapter();
                    }
                    if (chatLv != null) {
                        chatLv.requestLayout();
                    }
                    break;
                }
                case GlobalConstant.CHAT_UPDATE_FILE_VIEW: {
                    FileTranslation ft = (FileTranslation) msg.obj;
                    // ft.type is parsed as an int, so a non-numeric type throws; types 1, 5 and 6
                    // redraw the whole list, any other type updates only that file's view.
                    if (Integer.parseInt(ft.type) == 1
                            || Integer.parseInt(ft.type) == 5
                            || Integer.parseInt(ft.type) == 6) {
                        mAdapter.refreshAdapter();
                    } else {
                        mAdapter.updateFileView(ft);
                    }
                }
                break;
                case GlobalConstant.CHAT_LOAD_MORE_MSG: {
                    List<Chat> scl = (List<Chat>) msg.obj;
                    // A batch of fewer than 10 turns pull-to-refresh off.
                    if (scl.size() < 10) {
                        chatLv.setPullRefreshEnable(false);
                    }
                    if (scl.size() > 0) {
                        // Older chats are inserted at the front of the model list.
                        mModel.getChatList().addAll(0, scl);
                        for (Chat sc : scl) {
                            mAdapter.addChatMessage(sc);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Keeps the reader near the old top: with more than 10 rows row 11 is
                        // selected, otherwise the row count, at offset listViewHeight; 25 rows
                        // select 11, 6 rows select 6.
                        int i = mAdapter.getCount() > 10 ? 11 : mAdapter.getCount();
                        chatLv.setSelectionFromTop(i, listViewHeight);
                    }
                    // onLoadComplete is called for empty batches too.
                    chatLv.onLoadComplete();
                    break;
                }
                case GlobalConstant.CHAT_LOGIN_SUCCESS: {
                    mModel.loginSucc();
                    break;
                }
                case GlobalConstant.CHAT_LOGIN_FAIL: {
                    mModel.loginFail();
                    break;
                }
                case GlobalConstant.CHAT_ONCLCIK_MENU: {
                    // Leaf menus: type 1 opens menu.linkUrl as an article, type 0 shows the unread
                    // indicator and requests the menu's content by sid; other types only close the
                    // popup.
                    dismissPop();
                    Menu menu = (Menu) msg.obj;
                    if (menu.type == 1) {
                        mWebChatModel.goShowArticle(BqPublicActivity.this, menu.linkUrl);
                    } else if (menu.type == 0) {
                        chatUnreadnumLayout.setVisibility(View.VISIBLE);
                        mWebChatModel.getMenuInfoFromWeb(menu.sid);
                    }
                    break;
                }
                case GlobalConstant.CHAT_GET_WEBMSG_SUCC: {
                    chatUnreadnumLayout.setVisibility(View.GONE);
                    Chat sc = (Chat) msg.obj;
                    mModel.addChatMessage(sc);
                    if (sc != null) {
                        if (sc.type == 3) {
                            PicChatCache.updateSinglePicChatList(sc);
                        } else if (sc.type == 6) {
                            SingleChat sChat = sc.singleChat;
                            if (sChat != null) {
                                if (sChat.isPic()) {
                                    PicChatCache.updateSinglePicChatList(sc);
                                }
                            }
                        }
                    }
                    mAdapter.appendChatMessage(sc);
                    mAdapter.refreshAdapter();
                    chatLv.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once the new message is laid out, the list height is taken again and
                            // the list redrawn.
                            listViewHeight = chatLv.getHeight();
                            mAdapter.refreshAdapter();
                        }
                    });
                    postListViewTranscriptModel(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    break;
                }
                case GlobalConstant.CHAT_GET_WEBMSG_FAIL: {
                    chatUnreadnumLayout.setVisibility(View.GONE);
                    ErrorData eData = (ErrorData) msg.obj;
                    logger.info("HandlerMessage.CHAT_GET_WEBMSG_FAIL:" + eData.errmsg);
                    // The error code goes to managerWebError.
                    mWebChatModel.managerWebError(eData.errcode);
                    break;
                }
                case GlobalConstant.CHAT_UPDATE_MENU_SUCC: {
                    dismissDialog();
                    ArrayList<Menu> menus = (ArrayList<Menu>) msg.obj;
                    generateMenu(menus);
                    // A menu load from either the web or MenuDB ends first login and stamps the
                    // last-menu time that onStart checks against 30 minutes.
                    SystemSetting.getInstance().setIsLoginFirst(false);
                    SystemSetting.getInstance().setLastGetMenuTime();
                    break;
                }
                case GlobalConstant.CHAT_UPDATE_MENU_FAIL: {
                    dismissDialog();
                    ErrorData ed = (ErrorData) msg.obj;
                    mWebChatModel.managerWebError(ed.errcode);
                    // After a failure the cached menus in MenuDB are used, except on first login.
                    if (!SystemSetting.getInstance().isLoginFirst()) {
                        initMenuFromDB();
                    }
                    break;
                }
                case GlobalConstant.CHAT_GET_WEBAPI_SUCC: {
                    dismissDialog();
                    AndroidUtil.showShortToast(BqPublicActivity.this, R.string.initting_setting_succ);
                    logger.info("HandlerMessage.CHAT_GET_WEBAPI_SUCC");
                    // With the web API ready, the menus, open count, vchat info and server info
                    // post are requested in turn.
                    loadMenuFromWeb();
                    mWebChatModel.addOpenCount();
                    mWebChatModel.getVchatInfo();
                    new UpdateServerInfoWebApi().doPost(); // the update host, then the start-up update check
                    break;
                }
                case GlobalConstant.CHAT_GET_WEBAPI_FAIL: {
                    dismissDialog();
                    ErrorData ed = (ErrorData) msg.obj;
                    logger.info("HandlerMessage.CHAT_GET_WEBAPI_FAIL:" + ed.errmsg);
                    AndroidUtil.showShortToastNotUi(ed.errmsg);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Starts a recording when the record button is long-pressed.
     */
    private class ChatLongClickListener implements OnLongClickListener {
        public boolean onLongClick(View v) {
            boolean started = false;

            // Recording needs FileUtil.getExternalStorageSize to report at least 1; otherwise
            // sdcard_is_full is shown and the long press is not consumed.
            if (FileUtil.getExternalStorageSize() < 1) {
                AndroidUtil.showShortToast(BqPublicActivity.this, R.string.sdcard_is_full);
            } else {
                // change background
                int bottom = recordBtn.getPaddingBottom();
                int top = recordBtn.getPaddingTop();
                int right = recordBtn.getPaddingRight();
                int left = recordBtn.getPaddingLeft();
                // Same padding save and restore as in sendRecord, around the pressed background.
                recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnPressSelector());
                recordBtn.setPadding(left, top, right, bottom);

                audioTipLayout.setVisibility(View.VISIBLE);
                chatContentV.setVisibility(View.VISIBLE);
                chatToHereCancelIv.setVisibility(View.GONE);
                chatVideoAnimIv.setVisibility(View.VISIBLE);
                cancelSendTv.setText(R.string.chat_move_here_to_cancel_send);
                // stop play audio if is playing
                stopPlayAudio();
                // The recorder is created once and reused; resetPath gives each recording a fresh
                // file.
                if (recorder == null) {
                    recorder = new ZzyRecorder();
                    recorder.setMotoListener(BqPublicActivity.this);
                }
                try {
                    recorder.resetPath(BqPublicActivity.this);
                    recorder.start();
                    recorderState = new RecorderStateListener(chatVideoAnimIv, recorder);
                    recorderState.start();

                } catch (Exception e) {
                    // If starting fails, the tip is hidden and the recorder released.
                    e.printStackTrace();
                    AndroidUtil.showShortToast(BqPublicActivity.this, R.string.chat_record_fail);
                    audioTipLayout.setVisibility(View.GONE);
                    chatContentV.setVisibility(View.GONE);
                    try {
                        recorder.release();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // started is true whenever storage sufficed, so the long press is consumed.
                startRecordTime = System.currentTimeMillis();
                started = true;
            }
            return started;
        }
    }

    /**
     * Handles release and dragging on the record button and touches on the chat list.
     */
    private class OnChatTouchlistener implements OnTouchListener {
        /**
         * Remembers whether the last move was inside the cancel area, so the tip changes only when
         * the finger crosses its border.
         */
        private boolean isInCancelArea = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {
                case R.id.chatRecordBtn:
                    // Touches on the record button matter only while recording is running.
                    if (recorder != null && recorder.isRecording()) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Release inside the cancel area stops the recording, deletes its file
                            // and restores the UI without sending; release anywhere else sends.
                            if (isInCancelArea(event)) {
                                recorder.stop();
                                FileUtil.deleteFile(recorder.getPath());

                                // return to default background
                                int bottom = recordBtn.getPaddingBottom();
                                int top = recordBtn.getPaddingTop();
                                int right = recordBtn.getPaddingRight();
                                int left = recordBtn.getPaddingLeft();
                                recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnDefalutSelector());
                                recordBtn.setPadding(left, top, right, bottom);

                                audioTipLayout.setVisibility(View.GONE);
                                chatContentV.setVisibility(View.GONE);
                            } else {
                                sendRecord();
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            boolean isCurrentInArea = isInCancelArea(event);
                            if (isCurrentInArea && !isInCancelArea) {
                                isInCancelArea = true;
                                chatToHereCancelIv.setVisibility(View.VISIBLE);
                                chatVideoAnimIv.setVisibility(View.GONE);
                                cancelSendTv.setText(R.string.chat_release_cancel_send);
                            } else if (!isCurrentInArea && isInCancelArea) {
                                isInCancelArea = false;
                                chatToHereCancelIv.setVisibility(View.GONE);
                                chatVideoAnimIv.setVisibility(View.VISIBLE);
                                cancelSendTv.setText(R.string.chat_move_here_to_cancel_send);
                            }
                        }
                    }
                    break;
                case R.id.chatContentLv:
                    // A list touch closes keyboard and panels only when the list height differs
                    // from listViewHeight, such as while a panel or keyboard has shrunk it.
                    if (chatLv.getHeight() != listViewHeight) {
                        BqPublicActivity.this.hideAll();
                    }
                    break;
            }
            // Returning false leaves normal touch handling in place, including the long press that
            // starts recording.
            return false;
        }

        private boolean isInCancelArea(MotionEvent event) {
            // The raw Y is shifted up by 25 px before being compared with audioTipLayout's top and
            // bottom, so rawY 425 is tested as 400; raw X is compared with its left and right
            // unchanged.
            if ((event.getRawY() - 25) >= audioTipLayout.getTop() && (event.getRawY() - 25) <= audioTipLayout.getBottom()
                    && event.getRawX() >= audioTipLayout.getLeft() && event.getRawX() <= audioTipLayout.getRight()) {
                return true;
            }
            return false;
        }
    }

    private class OnChatFocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus closes the face and media panels; losing it does nothing.
            if (hasFocus) {
                handleContentClick();
            }
        }
    }

}
