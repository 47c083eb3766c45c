/*
 * Settings screen with four actions: open the chat records, open a confirmation dialog for
 * clearing all records, run a manual update check, and exit the program. onCreate binds the views,
 * attaches the click handlers, shows the version label and registers with UpdateManage as an
 * upgrade listener; onDestroy removes that registration. The new-version badge starts from
 * SystemSetting's isUpgrade flag and is later refreshed through notifyUpgrade. A manual check is
 * gated by the shared GlobalData.isUpdating flag, which SmallDialogActivity clears when its dialog
 * closes.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.iupdate.IUpgradeListener;
import com.ixvitro.bqpublic.application.ServiceHandlerCallBack;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.dorlarex.bqpublic.R;

import org.apache.log4j.Logger;

/**
 * @see 设置Activity
 */
public class SettingActivity extends CoreActivity implements View.OnClickListener,IUpgradeListener {
    private RelativeLayout toMsgRecordRly;
    private RelativeLayout clearRLy;
    private RelativeLayout update_relativeLay;
    private Button backBtn;
    private Button exitBtn;
    private TextView textView;
    private TextView chechUpdateNewTv;
    /**
     * Handler given to UpdateManage.checkUpdate; its messages are handled by a
     * ServiceHandlerCallBack bound to this activity. It is built at the end of onCreate, before
     * any click can start a check.
     */
    public  Handler  progressHandler;
    private Logger logger = Logger.getLogger("");
    
    /**
     * Request code for the clear-records dialog; onActivityResult only forwards to super, so the
     * result is not read here.
     */
    public static final int REQUEST_CLEAR = 100;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.info("onCreate...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Must run before initListener, which dereferences every field bound here.
        findViewById();
        initListener();
        progressHandler = new Handler(new ServiceHandlerCallBack(this));
    }
    
    
    public void onBackPressed() {
    	// When this activity is embedded in a parent activity, the back key is handed to the
    	// parent so the container decides what to do.
    	if(getParent()!=null){
    		getParent().onBackPressed();
    	} else {
    		super.onBackPressed();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
    * <br>功能简述:监听
    * @return void
    */
    private void initListener(){
        toMsgRecordRly.setOnClickListener(this);
        clearRLy.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        update_relativeLay.setOnClickListener(this);
        textView.setText(getResources().getString(R.string.setting_version) + GlobalData.ver);
        // Registration is paired with removeListener in onDestroy.
        UpdateManage.registerListener(this);
        setChechUpdateNew(SystemSetting.getInstance().isUpgrade);
    }
    
    
    
    /**
    * <br>功能简述:绑定View
    * @return void
    */
    private void findViewById(){
        toMsgRecordRly =(RelativeLayout) findViewById(R.id.suggest_relativeLay);
        clearRLy =(RelativeLayout) findViewById(R.id.clear_relativeLay);
        backBtn =(Button) findViewById(R.id.about_titlebar_leftBtn);
        backBtn.setVisibility(View.INVISIBLE);
        exitBtn =(Button) findViewById(R.id.exitBtn);
        textView = (TextView) findViewById(R.id.aboutVerTv);
        update_relativeLay = (RelativeLayout) findViewById(R.id.update_relativeLay);
        chechUpdateNewTv = (TextView) findViewById(R.id.checkUpdateNewTv);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateManage.removeListener(this);
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggest_relativeLay : {//消息记录
            	Intent intent = new Intent(this, ChatRecordListActivity.class);
            	startActivity(intent);
                break;
            }
            case R.id.clear_relativeLay : {//清空消息
            	Intent clearIntent = new Intent(GlobalData.applicationContext, ZzyDialogActivity.class);
            	clearIntent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 4);
            	clearIntent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT, GlobalData.applicationContext.getString(R.string.chat_clear_all_record));
            	SettingActivity.this.startActivityForResult(clearIntent, REQUEST_CLEAR);
            	break;
            }
            case R.id.update_relativeLay:
                // Three guards run in order: network availability, a configured update host, and
                // no check already running. Each failing guard shows a toast and stops there.
                if (!BqPublicUtil.isSystemNetAvailable(this)) {
                	AndroidUtil.showShortToast(this, R.string.fail_to_connect);
                	break;
                }
                if (GlobalData.UPDATE_HOST == null
                        || "".equals(GlobalData.UPDATE_HOST)) {
                	AndroidUtil.showShortToast(this, R.string.access_server_fail);
                    break;
                }
                if (GlobalData.isUpdating) {
                	AndroidUtil.showShortToast(this, R.string.update_is_checking);
                	break;
                }
                // The flag is raised before the check starts, so a second tap during a check hits
                // the "checking" toast above instead of starting another check.
                GlobalData.isUpdating = true;
                UpdateManage.checkUpdate(true, GlobalData.applicationContext, progressHandler,false);
                break;
            case R.id.exitBtn : {//退出
                ActivityStackControlUtil.finishProgram();
                break;
            }
            default:
                break;
        }
    }
    
    private void setChechUpdateNew(boolean isUpgrade){
    	if(isUpgrade){
    		chechUpdateNewTv.setVisibility(View.VISIBLE);
    	}else{
    		chechUpdateNewTv.setVisibility(View.GONE);
    	}
    }


	@Override
	public void notifyUpgrade(final boolean isUpgrade) {
		// The upgrade notification may arrive on any thread, so the badge change is posted to the
		// UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				setChechUpdateNew(isUpgrade);
			}
		});
	}

}
