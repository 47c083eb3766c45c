package com.ixvitro.bqpublic.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.bqpublic.activity.iupdate.IUpgradeListener;
import com.ixvitro.bqpublic.activity.main.AppModel;
import com.ixvitro.bqpublic.activity.main.LoginModel;
import com.ixvitro.bqpublic.activity.main.NavigationStyle;
import com.ixvitro.bqpublic.activity.main.VKFChatManager;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class MainActivity extends CoreActivity implements IUpgradeListener, VKFChatManager.IVKFChatListener {
	/**
	 * Static reference to the latest created instance; it is set in onCreate and never cleared
	 * here.
	 */
	public static MainActivity instance = null;

	private RadioGroup radioGroup;
	private RadioButton converRadio;
	private RadioButton orgstrRadio;
	private RadioButton userRadio;
	private RadioButton moreRadio;
	private RelativeLayout chatUnreadView;
	private TextView chatUnreadCountTv;
	private RelativeLayout moreUnreadView;
	private ImageView moreUnreadNoticeIv;
	private TabHost tabHost;
	private LocalActivityManager mLocalActivityManager;
	private long firstTime = 0;
	private LinearLayout bottomTotalLayout;
	private int oldTab = 0;
	private NavigationStyle navigation;
	/**
	 * Top padding in dp given to a tab button whose title is empty, so the icon-only button is
	 * pushed down from the top.
	 */
	private final static int RADIOBTN_PADDING_TOP = 13;
	private int radioPaddingtop = 0;
	private int dip15topx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MainActivity.instance = this;

		NavigationStyle.init(this);
		navigation = NavigationStyle.getInstace();

		radioPaddingtop = AndroidUtil.dip2px(this, RADIOBTN_PADDING_TOP);
		bottomTotalLayout = (LinearLayout) findViewById(R.id.main_bottom_layout);
		radioGroup = (RadioGroup) findViewById(R.id.mainTabs_radioGroup);
		converRadio = (RadioButton) findViewById(R.id.Conversation);
		converRadio.setText(navigation.getTitle(0));
		converRadio.setCompoundDrawables(null, navigation.getIconDrawable(0), null, null);
		if (navigation.getTitle(0).length() < 1) {
			converRadio.setPadding(0, radioPaddingtop, 0, 0);
		}

		orgstrRadio = (RadioButton) findViewById(R.id.OrganizationStructure);
		orgstrRadio.setText(navigation.getTitle(1));
		orgstrRadio.setCompoundDrawables(null, navigation.getIconDrawable(1), null, null);
		if (navigation.getTitle(1).length() < 1) {
			orgstrRadio.setPadding(0, radioPaddingtop, 0, 0);
		}
		userRadio = (RadioButton) findViewById(R.id.User);
		userRadio.setText(navigation.getTitle(2));
		userRadio.setCompoundDrawables(null, navigation.getIconDrawable(2), null, null);
		if (navigation.getTitle(2).length() < 1) {
			userRadio.setPadding(0, radioPaddingtop, 0, 0);
		}
		moreRadio = (RadioButton) findViewById(R.id.More);
		moreRadio.setText(navigation.getTitle(3));
		moreRadio.setCompoundDrawables(null, navigation.getIconDrawable(3), null, null);
		if (navigation.getTitle(3).length() < 1) {
			moreRadio.setPadding(0, radioPaddingtop, 0, 0);
		}

		tabHost = (TabHost) this.findViewById(R.id.tabhost);
		chatUnreadView = (RelativeLayout) findViewById(R.id.chatUnreadView);
		chatUnreadCountTv = (TextView) findViewById(R.id.chatUnreadCountTv);
		moreUnreadView = (RelativeLayout) findViewById(R.id.moreUnreadView);
		moreUnreadNoticeIv = (ImageView) findViewById(R.id.moreUnreadNoticeIv);

		// Hosts the tab activities inside this activity; the lifecycle calls below must forward
		// every create, resume, pause and destroy to it.
		mLocalActivityManager = new LocalActivityManager(this, true);

		Bundle bundle = savedInstanceState;
		// dispatchCreate is given an empty bundle on first launch instead of null.
		if (savedInstanceState == null) {
			bundle = new Bundle();
		}
		mLocalActivityManager.dispatchCreate(bundle);
		tabHost.setup(mLocalActivityManager);

		// Tab tags "0" to "3" match the NavigationStyle indexes; onActivityResult relies on "0"
		// and "1".
		TabHost.TabSpec converSpec = tabHost.newTabSpec("0");
		converSpec.setIndicator("");
		converSpec.setContent(navigation.getIntent(0));
		tabHost.addTab(converSpec);

		TabHost.TabSpec orgstrSpec = tabHost.newTabSpec("1");
		orgstrSpec.setIndicator("");
		orgstrSpec.setContent(navigation.getIntent(1));
		tabHost.addTab(orgstrSpec);

		TabHost.TabSpec userSpec = tabHost.newTabSpec("2");
		userSpec.setIndicator("");
		userSpec.setContent(navigation.getIntent(2));
		tabHost.addTab(userSpec);

		TabHost.TabSpec moreSpec = tabHost.newTabSpec("3");
		moreSpec.setIndicator("");
		moreSpec.setContent(navigation.getIntent(3));
		tabHost.addTab(moreSpec);

		converRadio.setChecked(true);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			private void handleChanged(RadioGroup rg, int index) {
				// A VKF tab opens its own screen instead of switching tabs, then re-checks the
				// previous button so the selection does not stay on the VKF tab.
				if (NavigationStyle.getInstace().isVkfIndex(index)) {
					Intent i = new Intent(MainActivity.this, BqPublicActivity.class);
					startActivity(i);
					((RadioButton) rg.getChildAt(oldTab)).setChecked(true);
				} else {
					tabHost.setCurrentTab(index);
					oldTab = index;
				}
			}

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.Conversation:
					GlobalData.isReload = true;
					handleChanged(group, 0);
					break;
				case R.id.OrganizationStructure:
					GlobalData.isReload = true;
					handleChanged(group, 1);
					break;
				case R.id.User:
					handleChanged(group, 2);
					break;
				case R.id.More:
					handleChanged(group, 3);
					// Repeats the switch to tab 3 after handleChanged, so it happens even when
					// index 3 is the VKF index.
					tabHost.setCurrentTab(3);
					break;
				}
			}
		});

		int screenWidth = GlobalData.getScreenWidth(false);
		// Puts the unread badge five eighths across the screen; dip15topx is never assigned here,
		// so it adds 0.
		chatUnreadView.setPadding(screenWidth * 5 / 8 + dip15topx, 0, 0, 0);

		setChatUnreadView(VKFChatManager.getInstance().getUnreadCount());
		LoginModel loginModel = new LoginModel();
		loginModel.login();
		VKFChatManager.getInstance().registerListener(this);
		UpdateManage.registerListener(this);
		setMoreUnreadView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当前为0或1号页签时，将结果转交给该页签的网页Activity
		String localActivityManagerId = mLocalActivityManager.getCurrentId();
		// Only tabs 0 and 1 receive results, and their current activity must be a
		// BqPublicWebActivity or the cast fails.
		if (localActivityManagerId.equals("1") || localActivityManagerId.equals("0")) {
			((BqPublicWebActivity) mLocalActivityManager.getCurrentActivity()).callOnActivityResult(requestCode, resultCode, data);
		}

	}

	/** 隐藏底部导航 **/
	public void hideTab() {
		bottomTotalLayout.setVisibility(View.GONE);
	}

	/** 显示底部导航栏 **/
	public void showTab() {
		bottomTotalLayout.setVisibility(View.VISIBLE);
	}

	private void setChatUnreadView(int unreadCount) {
		if (unreadCount == 0) {
			chatUnreadView.setVisibility(View.GONE);
		} else {
			chatUnreadView.setVisibility(View.VISIBLE);
			// Counts above 99 show "99+", and two-digit or larger counts use the wider background.
			chatUnreadCountTv.setText((unreadCount > 99) ? "99+" : ("" + unreadCount));
			if (unreadCount > 9) {
				chatUnreadCountTv.setBackgroundResource(R.drawable.conver_number_bg2);
			} else {
				chatUnreadCountTv.setBackgroundResource(R.drawable.conver_number_bg1);
			}
		}
	}

	private void setMoreUnreadView() {
		if (SystemSetting.getInstance().isUpgrade) {
			moreUnreadView.setVisibility(View.VISIBLE);
		} else {
			moreUnreadView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		// A second back press within 1500 ms exits; otherwise a hint is shown and the time is
		// recorded.
		if (secondTime - firstTime > 1500) {
			Toast.makeText(this, getString(R.string.exit_key_hint), Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		} else {
			exit();
		}
	}

	private void exit() {
		this.finish();
		AppModel.exit(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(this.isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VKFChatManager.getInstance().removeListener(this);
		mLocalActivityManager.dispatchDestroy(this.isFinishing());
		UpdateManage.removeListener(this);
	}

	@Override
	public void notifyUpgrade(boolean isUpgrade) {
		// Listener callbacks may arrive off the UI thread, so view updates are posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setMoreUnreadView();
			}
		});
	}

	@Override
	public void unreadCountChanged(final int unreadCount) {
		postSetChatUnreadView(unreadCount);
	}

	private void postSetChatUnreadView(final int unreadCount) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setChatUnreadView(unreadCount);
			}
		});
	}

}
