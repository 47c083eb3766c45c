/*
 * Hosts a WebView with a title bar, a load progress ring, fullscreen video, file upload and a
 * local error page. The step field counts link depth from the start page: shouldOverrideUrlLoading
 * raises it, goBack sets it from the back/forward list, and clearing history resets it to 0; the
 * button and title updates read it. A load error goes through the Handler, which saves the failing
 * URL and shows the asset error page; a script bridge named error_handler lets that page call
 * reconnect and lets each finished page report its type. Subclasses hook in through handleIntent,
 * showLeftBtn, showRightBtn and handleReconnect.
 */
package com.ixvitro.bqpublic.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.custom.RoundProgressBar;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

public class BqPublicWebActivity extends CoreActivity {
	
	public static final String INTENT_TITLE = "";
	public static final String INTENT_IS_FROM_TAB = "is_from_tab";
	
	private static final int MSG_ERROR_NET_ERROR = 0;
	private static final String URL_ERROR = "file:///android_asset/webview_load_error.html";

	protected WebView webView;
	private RoundProgressBar loadProgress;

	private LinearLayout chatTitleLayout;
	protected TextView titleTv;
	protected Button leftBtn;
	private Button rightBtn;

	private FrameLayout videoFullFry;
	private FrameLayout chatContentLayout;
	
	private WebSettings webSettings;
	private WebChromeClient chromeClient;
	private BQWebViewClient webViewClent;
	private ValueCallback<Uri> mUploadMessage;
	protected String url;
	private String intentTitle;
	
	private int step = 0;
	
	public static final int WEBVIEW_CHOOSE_FILE = 5;
	
	private View myView = null;
	private CustomViewCallback myCallBack = null;
	
	protected boolean isInTab;
	
	
	
	protected boolean shouldClearHistory;

	private String errorCacheUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware acceleration is turned on for the window, which WebView video playback needs.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Runs before reloadUrl below, so url (and any subclass state it sets) is ready for the
		// first load.
		handleIntent();
		setContentView(R.layout.bq_article_web);
		findView();
		initSetting();
		initListener();
		
		reloadUrl();
		// On recreation the saved back/forward state replaces the page that reloadUrl just
		// started.
		if(savedInstanceState!=null){
			webView.restoreState(savedInstanceState);
		}
	}
	
	
	protected void handleIntent(){
		url  = getIntent().getStringExtra("article_url");
		if(url ==null){
			url = "";
		}
		isInTab  =getIntent().getBooleanExtra(INTENT_IS_FROM_TAB, false);
		intentTitle = getIntent().getStringExtra(INTENT_TITLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destory();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history so onCreate can restore it.
		webView.saveState(outState);
	}

	private void destory() {
		// Leaves fullscreen video first so the WebView is back in its layout before it is torn
		// down.
		if (myView != null) {
			chromeClient.onHideCustomView();
		}
		// The WebView is nulled after destroy, so a second call (the back key, then onDestroy)
		// skips teardown and only calls finish again.
		if (webView != null) {
			videoFullFry.removeAllViews();
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}
		finish();
	}

	@SuppressWarnings("deprecation")
	private void findView() {
		chatTitleLayout = (LinearLayout) findViewById(R.id.chatTitleLayout);
		titleTv         = (TextView)     findViewById(R.id.iphoneCenterTv);
		leftBtn         = (Button)       findViewById(R.id.iphoneLeftBtn);
		rightBtn        = (Button)       findViewById(R.id.iphoneRightBtn);
		loadProgress    = (RoundProgressBar)  findViewById(R.id.loadProgress);
		
		chatContentLayout = (FrameLayout) findViewById(R.id.chatContentLayout);
		videoFullFry    = (FrameLayout)  findViewById(R.id.videoFullFry);
		webView         = (WebView)      findViewById(R.id.webView);
		
		leftBtn.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		loadProgress.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initSetting() {
		chromeClient = new MyChromeClient();
		webSettings = webView.getSettings();
		// Network images stay blocked until onPageFinished lifts the block, so text shows first.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		// The later call below leaves this setting true.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginsEnabled(true);
		
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back with history steps back one page; back at the first page leaves the screen
				// unless it sits inside a tab. Returning false passes the key on to onBackPressed.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					goBack();
					return true;
				}else if((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& !webView.canGoBack()&&!isInTab){
					destory();
					return true;
				}
				return false;
			}
		});

		webView.setWebChromeClient(chromeClient);
		// The script run in onPageFinished calls show on this bridge through window.error_handler.
		webView.addJavascriptInterface(new ConnectErrorJSHandler(), "error_handler");
		
		webViewClent = new BQWebViewClient();
		webView.setWebViewClient(webViewClent);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Leaves fullscreen video when the screen goes to the background; this does nothing if no
		// video is shown.
		chromeClient.onHideCustomView();

		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onBackPressed() {
		
		// Fullscreen video is closed first. Otherwise, a page inside a tab hands the back press to
		// its parent activity.
		if (myView == null) {
			if(!isInTab){
				super.onBackPressed();
			}else{
				getParent().onBackPressed();
			}
			
		} else {
			chromeClient.onHideCustomView();
		}
	}
 
	private void initListener() {
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					goBack();
				} else {
					destory();
				}
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				destory();
			}
		});

	}
	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Below 100 the ring shows the percent. At 100 it hides, and the page title is shown,
			// except at a tab's start page, which keeps the title from the intent.
			if (newProgress < 100) {
				loadProgress.setVisibility(View.VISIBLE);
				loadProgress.setProgress(newProgress);
			} else {
				loadProgress.setVisibility(View.GONE);
				if(step>0||!isInTab){
					String title = view.getTitle();
					titleTv.setText(title);
				}
			}
		}

		/**
		 * The three openFileChooser signatures are not overrides; older WebView versions look them
		 * up by name. All of them lead to the one-argument version.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The callback is kept until onActivityResult answers it.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			
			// Inside a tab the parent starts the chooser and gets the result. The parent must then
			// pass it back through callOnActivityResult.
			if(getParent()!=null){
				getParent().startActivityForResult(
						Intent.createChooser(i, getResources().getString(
								R.string.chat_please_select)),
								WEBVIEW_CHOOSE_FILE);
			}else{
				startActivityForResult(
						Intent.createChooser(i, getResources().getString(
								R.string.chat_please_select)),
								WEBVIEW_CHOOSE_FILE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(step>0||!isInTab){
				titleTv.setText(title);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// If a callback from an earlier fullscreen view is still held, it is ended and this
			// request is dropped.
			if (myCallBack != null) {
				myCallBack.onCustomViewHidden();
				myCallBack = null;
				return;
			}
			// The WebView is taken out of the content layout and the video view fills
			// videoFullFry. The view and callback are kept so onHideCustomView can undo this.
			chatContentLayout.removeView(webView);
			chatTitleLayout.setVisibility(View.GONE);
			videoFullFry.addView(view);
			myView = view;
			myCallBack = callback;
			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no fullscreen view is shown, so onPause and destory can call it
			// without checking.
			if (myView != null) {
				videoFullFry.removeView(myView);
				myView = null;
				chatContentLayout.addView(webView);
				chatTitleLayout.setVisibility(View.VISIBLE);
				if (myCallBack != null) {
					myCallBack.onCustomViewHidden();
					myCallBack = null;
				}
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Gives an empty full-size frame as the video loading view.
			FrameLayout frameLayout = new FrameLayout(BqPublicWebActivity.this);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

	}

	private class BQWebViewClient extends WebViewClient {
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// Runs after the new page's entry is recorded, so clearing here leaves that page as
			// the only history entry. The one-shot flag is then reset, and step goes back to 0 for
			// the buttons and title.
			if (shouldClearHistory) {
				webView.clearHistory();
				shouldClearHistory = false;
				step =0;
				
				showRightBtn(step);
				showLeftBtn(step);
				if(step>0||!isInTab){
					titleTv.setText(webView.getTitle());
				}else{
					titleTv.setText(intentTitle);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			HitTestResult hit = view.getHitTestResult();
			if(hit==null){
				String urlString = "";
				urlString.toString();
			}
			// Phone links go to the dialer; if no app can handle them, nothing happens.
			if(url.startsWith("tel")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No dialer on this device.
				}
			}else{
				// Any other link loads in this same WebView and counts one step deeper; for
				// example, step 0 becomes 1 and the buttons appear. Returning true stops the
				// WebView from loading the URL a second time.
				view.loadUrl(url);
				step++;
				showRightBtn(step);
				showLeftBtn(step);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			//判断网页状态并设置相应的callbake
			webSettings.setBlockNetworkImage(false);
			webSettings.setBlockNetworkLoads(false);
			view.loadUrl("javascript:window.error_handler.show(window.pageType);");

			
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failed load is stopped and blanked, and the error page is shown through the
			// Handler.
			view.stopLoading();
			view.clearView();
			Message msg  = handler.obtainMessage();
			msg.what=MSG_ERROR_NET_ERROR;
			msg.sendToTarget();
		}
	}
	
	//------------------------------错误处理-----------------------------------//
	protected void reloadUrl(){
		// Passing false clears only the in-memory cache, not the cached files on disk.
		webView.clearCache(false);
		webView.loadUrl(url);
	}
	protected void showRightBtn(int step){
		// At the start page (step 0) the right button is hidden but keeps its space.
		if(step==0){
			rightBtn.setVisibility(View.INVISIBLE);
		}else{
			rightBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Empty hook; subclasses set the left button from step.
	 */
	protected void showLeftBtn(int step){
		
	}

	protected void handleReconnect(){
		AndroidUtil.showShortToast(this, "重新加载中。。。");
		// If the current page is not a local file, it is simply reloaded.
		if(!webView.getUrl().startsWith("file")){
			webView.loadUrl(webView.getUrl());
		}else {
			// If the local error page is showing after some navigation, the WebView goes back and
			// loads the URL saved when the error happened. At the start page, the start URL is
			// reloaded and history is cleared.
			if(webView.canGoBack()&&step>0){
				showRightBtn(step);
				showLeftBtn(step);
				webView.goBack();	
				webView.loadUrl(errorCacheUrl);
			}else if(step==0){
				setShouldClearHistory(true);
				reloadUrl();
			}
		}
		
	}
	private class ConnectErrorJSHandler{
		@JavascriptInterface
		public void reconnect(){
			// Bridge methods are called off the UI thread, so each one posts its work to the UI
			// thread.
			BqPublicWebActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handleReconnect();
				}
			});
		}
		
		/**
		 * 是否显示底部导航
		 * @param data
		 */
		@JavascriptInterface
		public void show(final String data){
			
			BqPublicWebActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Only acts when the page sits inside a parent tab activity. Page type "3"
					// hides the tab bar, and any other value shows it.
					if(getParent()!=null){
						if(data.equals("3")){
							((MainActivity)getParent()).hideTab();
						}else{
							((MainActivity)getParent()).showTab();
						}
					}
				}
			});
			
		}
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_ERROR_NET_ERROR:
				// The failing URL is saved for handleReconnect, the history is stepped back past
				// the failed entry, and the local error page is loaded.
				errorCacheUrl = webView.getUrl();
				webView.goBack();
				webView.loadUrl(URL_ERROR);
				break;
			}
		}
	};
	//-------------------------------------------------------------------//


	private void goBack() {
		WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
		// The new step is the list index after going back. For example, current index 2 gives step
		// 1.
		step = mWebBackForwardList.getCurrentIndex();
		step--;

		webView.goBack();
		showRightBtn(step);
		showLeftBtn(step);
		if(step>0||!isInTab){
			titleTv.setText(webView.getTitle());
		}else{
			titleTv.setText(intentTitle);
		}

	}
	
	/**用于调试，查看历史记录*/
	public void sysoHistory(){
		// Logs every history entry and ignores any exception.
		try{
			WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
			for (int i = 0; i < mWebBackForwardList.getSize(); i++) {
				Log.e("webView", "history " + i +":"+mWebBackForwardList.getItemAtIndex(i).getUrl());
			}
		}catch(Exception e){
			
		}
		
	}

	/**
	 * Public entry point for a parent activity to forward the chooser result it received.
	 */
	public void callOnActivityResult(int requestCode, int resultCode, Intent data){
		onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WEBVIEW_CHOOSE_FILE:
			if (null != mUploadMessage) {
				// A cancelled chooser (null data) still answers the callback with null, so the
				// page's pending upload ends. The callback is cleared after one answer either way.
				if(data==null){
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}else{
					String filePath = FileUtil.getFilePath(BqPublicWebActivity.this, data);
					Uri result = Uri.parse(filePath);
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
			break;
		}
	}
	
	/**
	 * 刷新完成后清除重定向历史
	 * @param shouldClearHistory
	 */
	public void setShouldClearHistory(boolean shouldClearHistory) {
		this.shouldClearHistory = shouldClearHistory;
	}
	
	public void doLoadApiFailure(){
		// Acts only when no URL is known; it then feeds the normal load-error path, so the error
		// page is shown.
		if(url ==null||url.length()<1){
			webViewClent.onReceivedError(webView, 1, "url is empty", "http://www.baidu.com");
		}
	}
}
