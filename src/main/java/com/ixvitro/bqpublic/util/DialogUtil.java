/*
 * Builds a loading dialog from the load_dialog layout and starts the icon's spin animation before
 * returning it; the caller shows and dismisses it.
 */
package com.ixvitro.bqpublic.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;

/**
 * 对话框工具
 */
public class DialogUtil {

    /** 带旋转图标和文字的等待对话框（不可取消） */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.load_dialog, null);
        ImageView loadIv = (ImageView) v.findViewById(R.id.loadIv);
        loadIv.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        ((TextView) v.findViewById(R.id.tipTv)).setText(msg);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // The back key cannot close it, so the caller must dismiss it when the work ends.
        dialog.setCancelable(false);
        dialog.setContentView(v);
        return dialog;
    }
}
