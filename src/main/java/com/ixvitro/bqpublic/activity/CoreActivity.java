/*
 * Every screen that extends this class reports its creation, resume, pause and destruction to
 * ActivityStackControlUtil, each report made after the superclass call. A subclass that overrides
 * these methods must call super, or the tracked stack and foreground state go wrong.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixvitro.bqpublic.util.ActivityStackControlUtil;

/**
 * 所有界面的基类：让ActivityStackControlUtil知道打开的界面以及程序是否在前台
 */
public class CoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackControlUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStackControlUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }
}
