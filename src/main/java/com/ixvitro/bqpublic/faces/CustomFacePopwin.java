/*
 * Shows an enlarged preview of a face in a popup above the touched cell. The constructor picks the
 * system or custom layout and skin background once. setShowPath then either loads a resource into
 * the animated view, or for a custom face tests the file header for GIF and falls back to a 120 by
 * 120 static bitmap. isSameFace lets callers skip re-showing the face already on display.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.util.androidgiflib.GifImageView;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.FileInputStream;

/**
 * 自定义表情预览用的popwin
 */
public class CustomFacePopwin extends PopupWindow {
    private boolean isSysFace = false;

    private int resId = 0;
    private String customPath = "";

    /**
     * Screen size is read once, when the popup is built, and is used to place it.
     */
    private int screenWidth = GlobalData.getScreenWidth(false);
    private int screenHeight = GlobalData.getScreenHeight(false);
    private final int paddingTop;
    private final int paddingBottom;

    private View popView;
    private View changeBgView;
    private GifImageView showGifView;
    private ImageView showStaticView;

    public CustomFacePopwin(Context context, boolean isSysFace) {
        super(context);

        this.isSysFace = isSysFace;
        paddingTop = AndroidUtil.dip2px(context, 5);
        paddingBottom = AndroidUtil.dip2px(context, 15);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (isSysFace) {
            popView = inflater.inflate(
                    R.layout.system_face_preview_popwin_layout, null);
        } else {
            popView = inflater.inflate(
                    R.layout.custom_face_preview_popwin_layout, null);
        }

        changeBgView = popView
                .findViewById(R.id.customFacePreviewView);
        showGifView = (GifImageView) popView
                .findViewById(R.id.customFacePreviewGif);
        showStaticView = (ImageView) popView
                .findViewById(R.id.customFacePreviewStatic);

        if (isSysFace) {
            changeBgView.setBackgroundResource(SkinManager.getInstance().getiSkin()
                    .getSysFacePreviewBg());
        } else {
            changeBgView.setBackgroundResource(SkinManager.getInstance().getiSkin()
                    .getCustomFacePreviewBg());
        }

        // Left, top and right padding are 5 dp; bottom padding is 15 dp.
        changeBgView.setPadding(paddingTop, paddingTop, paddingTop,
                paddingBottom);

        if (isSysFace) {
            showStaticView.setVisibility(View.GONE);
            showGifView.setVisibility(View.VISIBLE);
        }

        setContentView(popView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup takes no focus and ignores outside touches, with an empty BitmapDrawable set
        // as its background.
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
    }

    public void setShowPath(View view, int resId, String customPath,
                            Rect viewRect) {
        // Stored before any loading, so isSameFace compares against the last requested face even
        // if loading fails.
        this.resId = resId;
        this.customPath = customPath;

        if (isSysFace) {
            showStaticView.setVisibility(View.GONE);
            showGifView.setVisibility(View.VISIBLE);
            showGifView.setImageResource(resId);
        } else {
            GifImgHelperUtil gifUtil = new GifImgHelperUtil();

            boolean isGif = false;
            // Any error while opening or reading the file leaves isGif false, which sends the path
            // to the static branch.
            try {
                FileInputStream temp = new FileInputStream(customPath);

                isGif = gifUtil.isGif(temp);

                temp.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isGif) {
                showStaticView.setVisibility(View.GONE);
                showGifView.setVisibility(View.VISIBLE);

                // If the GIF view cannot load the path, control drops to the static bitmap below.
                if (showGifView.setImagePath(customPath)) {
                    // The x offset centres the popup on the cell: with a 1080 px screen and a cell
                    // from 100 to 300, (100 + 300 - 1080) / 2 = -340 moves its centre to 200. The
                    // y offset from the bottom puts the popup's lower edge at the cell's top.
                    showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                            (viewRect.left + viewRect.right - screenWidth) / 2,
                            screenHeight - viewRect.top);
                    return;
                }
            }

            showStaticView.setVisibility(View.VISIBLE);
            showGifView.setVisibility(View.GONE);

            Bitmap showBm = BitmapUtil
                    .converBitmap(new File(customPath), 120, 120);
            if (showBm != null) {
                showStaticView.setImageBitmap(showBm);
            } else {
                showStaticView
                        .setImageResource(R.drawable.chat_image_not_download);
            }
        }

        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                (viewRect.left + viewRect.right - screenWidth) / 2,
                screenHeight - viewRect.top);
    }

    public boolean isSameFace(int resId, String customPath) {
        // True only when both the resource id and the path match the last setShowPath call, or
        // match the initial 0 and empty string before any call.
        return this.resId == resId && this.customPath.equals(customPath);
    }
}
