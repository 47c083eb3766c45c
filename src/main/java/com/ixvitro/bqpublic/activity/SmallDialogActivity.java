/*
 * Dialog-styled activity with two modes. dialogType 0 shows a server notice with a single confirm
 * button. Any other type shows the version-update layout, filled from the newVersion, url, remark
 * and isForce extras. Only type 1 configures the update buttons, with forced and optional
 * variants; the remaining non-zero types just close on either button. Button closes and onStop
 * clear GlobalData.isUpdating, which lets SettingActivity start another update check.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.UpdateBtnConfirmListener;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import org.apache.log4j.Logger;

/**
 * @see 部分弹出窗口
 */
public class SmallDialogActivity extends CoreActivity {
    private Logger logger = Logger.getLogger("");
    private TextView pop_noteTV;
    /**
     * Read only in notice mode and only logged here.
     */
    private int ack = 0;
    
    private int dialogType;                     //弹出窗口类型
    private String newVersion = "";
    private String url = "";
    private String remark = "";
    private boolean isForce = false;
    
    private RelativeLayout sureBtnLayout;
    private RelativeLayout cancelBtnLayout;
    private TextView pop_exit_btnSure;
    private TextView pop_exit_btnCancel;
    private TextView pop_titleTV;                   //提示信息
    private TextView pop_versionTV;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.info("onCreate");
        super.onCreate(savedInstanceState);
        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.custom_dialog);
        // 无边
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        Intent intent = getIntent();
        // A missing extra yields 0, which selects the notice layout.
        dialogType = intent.getIntExtra("dialogType",0);
        if (0 == dialogType) {
            setContentView(R.layout.server_notify_popwin);
            ack = intent.getIntExtra("ack", 0);
            logger.info("ack:" + ack);
        } else {
            setContentView(R.layout.login_update_version_popwin);
            newVersion = intent.getStringExtra(("newVersion"));
            url = intent.getStringExtra("url");
            remark = intent.getStringExtra("remark");
            isForce = intent.getBooleanExtra("isForce", false);
            logger.info("newVersion:" + newVersion);
            logger.info("url:" + url);
            logger.info("remark:" + remark);
            logger.info("isForce:" + isForce);
        }
        initView();
        
        logger.info("dialogType:" + dialogType);
        switch (dialogType) {
        case 1:
            // The note text is replaced by the trimmed remark only when one was sent; otherwise
            // the layout's own text stays.
            if (remark != null && !remark.equals("")) {
                pop_noteTV.setText(remark.trim());
            }
            //设置padding
            int padding = AndroidUtil.dip2px(this, 7);
            // Forced update: the sure button starts the update through UpdateBtnConfirmListener
            // with the url, and the cancel button only closes.
            if(isForce) {
                //强制升级
                pop_titleTV.setText(R.string.update_force_title);
                
                //设定升级按钮样式
                pop_exit_btnSure.setTextColor(getResources().getColor(R.color.custom_dialog_confirm_btn_color));
                pop_exit_btnCancel.setTextColor(getResources().getColor(R.color.custom_dialog_text_color));
                
                sureBtnLayout.setPadding(padding, padding, padding, padding);
                cancelBtnLayout.setPadding(padding, padding, padding, padding);

                //设定升级处理
                sureBtnLayout.setOnClickListener(new UpdateBtnConfirmListener(this, url));
                cancelBtnLayout.setOnClickListener(DialogClickListener);
            } else {
                //可选升级
                pop_titleTV.setText(R.string.update_normal_title);
                
                //升级按钮名称替换
                pop_exit_btnSure.setText(R.string.do_not_update);
                pop_exit_btnCancel.setText(R.string.update_version);
                
                //设定升级按钮样式
                pop_exit_btnSure.setTextColor(getResources().getColor(R.color.custom_dialog_text_color));
                pop_exit_btnCancel.setTextColor(getResources().getColor(R.color.custom_dialog_confirm_btn_color));
                
                //设定升级按钮背景
                sureBtnLayout.setBackgroundResource(R.drawable.custom_view_gray_btn_selector);
                cancelBtnLayout.setBackgroundResource(R.drawable.custom_view_red_btn_selector);
                
                //设定padding
                sureBtnLayout.setPadding(padding, padding, padding, padding);
                cancelBtnLayout.setPadding(padding, padding, padding, padding);
                
                //设定升级处理
                sureBtnLayout.setOnClickListener(DialogClickListener);
                cancelBtnLayout.setOnClickListener(new UpdateBtnConfirmListener(this, url));
            }
            // The version line is hidden in type 1.
            pop_versionTV.setVisibility(View.GONE);
            break;
        default:
            sureBtnLayout.setOnClickListener(DialogClickListener);
            // In notice mode initView never looks up the cancel layout, so the field is still null
            // here.
            if (cancelBtnLayout != null) {
                cancelBtnLayout.setOnClickListener(DialogClickListener);
            }
            break;
        }
        logger.info("end onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * sureBtnLayout is bound for every type. Notice mode only relabels the confirm button. Update
     * types make the note scrollable and bind the cancel views, and they also bind the title and
     * version views, except for types 2 and 9.
     */
    private void initView(){
        pop_noteTV = (TextView) findViewById(R.id.pop_noteTV);
        sureBtnLayout = (RelativeLayout) findViewById(R.id.pop_exitBtnSureRelative);
        pop_exit_btnSure = (TextView) findViewById(R.id.pop_exit_btnSure);
        if(0 == dialogType) {
            pop_exit_btnSure.setText(R.string.loginout_dialog_confirm);
        } else {
            pop_noteTV.setMovementMethod(ScrollingMovementMethod.getInstance());
            // For types 2 and 9 the title and version fields stay null; only the type 1 branch in
            // onCreate reads them.
            if (2 != dialogType && 9 != dialogType){
                pop_titleTV = (TextView) findViewById(R.id.pop_titleTV);
                pop_versionTV = (TextView) findViewById(R.id.pop_versionTV);
            }
            cancelBtnLayout = (RelativeLayout) findViewById(R.id.pop_exitBtnCancelRelative);
            pop_exit_btnCancel = (TextView) findViewById(R.id.pop_exit_btnCancel);
        }
    }
    
    
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here covers a dialog that is hidden without any button press.
        GlobalData.isUpdating = false;
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so the back key leaves the dialog open and only clears the update
        // flag.
        GlobalData.isUpdating = false;
    }
    
    /**
     * Both buttons react the same way: clear the update flag, then close the dialog.
     */
    private View.OnClickListener DialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pop_exitBtnSureRelative:
                {
                    GlobalData.isUpdating = false;
                    finish();
                    break;
                }
            case R.id.pop_exitBtnCancelRelative:
                {
                    GlobalData.isUpdating = false;
                    finish();
                    break;
                }
            }
        }
    };
}
