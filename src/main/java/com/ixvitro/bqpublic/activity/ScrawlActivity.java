/*
 * A full-screen drawing screen where the user paints strokes over an optional background and gets
 * back the merged picture as an image file path. Toolbar taps either open one of four popups that
 * are built on first use (colour, background, brush size, eraser size) or post messages to a
 * main-thread handler that switches paint mode, undoes, clears or loads a background. The
 * ScrawlModel holds the strokes and sizes, and it calls back into this activity through the three
 * listener interfaces to update button states. Strokes and the background path are kept in
 * GlobalData between sessions: onStop copies them out unless the picture was sent, and onResume
 * restores them unless a background came in the launch intent. Sending captures the drawing cache
 * of the frame that stacks the background and the strokes.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.scrawl.BrushSizeView;
import com.ixvitro.bqpublic.activity.scrawl.DrawPath;
import com.ixvitro.bqpublic.activity.scrawl.ScrawlModel;
import com.ixvitro.bqpublic.activity.scrawl.ScrawlView;
import com.ixvitro.bqpublic.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlBrush;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlContent;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * 自由涂鸦功能
 * 
 */
public class ScrawlActivity extends CoreActivity implements   View.OnClickListener, IPopupDismiss, IScrawlContent, IScrawlBrush {
    /**
     * Handler message that puts the model in paint mode 1, which curScrawBrush shows as the active
     * brush.
     */
    private static final int USE_BRUSH = 103;
    /**
     * Handler message for paint mode 2, which curScrawBrush shows as the active eraser.
     */
    private static final int USE_ERASER = 101;
    /**
     * Handler message that loads sourceImgPath as the background, first as a background the model
     * knows by path, otherwise as a decoded file.
     */
    private static final int CHANGE_SCRAWL_BG = 104;
    /**
     * These request codes are also passed to changeScrawlBg(int) to choose between the gallery and
     * the camera.
     */
    private static final int SELECT_PHOTO_REQUESTCODE = 10; // 打开图库
    private static final int SELECT_TAKEPHOTO_REQUESTCODE = 11; // 拍照
    /**
     * Handler message that wipes both the background and every stroke.
     */
    private static final int USE_CLEAR = 102;
    /**
     * Handler message that removes the last stroke through the model.
     */
    private static final int UNDO_PATH = 100;
    /**
     * Intent extra with a background image path; when present, the screen starts on that
     * background and does not restore the saved session.
     */
    public static final String SCRAWL_BG_INTENT = "scrawl_bg_intent";
    protected SkinManager skinManager;
    private LayoutInflater mLayoutInflater;

    private ImageView mScrawlBrushBtn;
    private ImageView mScrawlEraserBtn;
    private ImageView mScrawlClearBtn;
    private ImageView mScrawlUndoBtn;
    private ImageView mScrawlPalletBtn;
    private ImageView mScrawlPhotoBtn;
    private View mBrushColorPickerView;

    private PopupWindow mBrushColorPicker;
    private PopupWindow mScrawlBgPicker;
    private PopupWindow mBrushSizePicker;
    private PopupWindow mEraserSizePicker;

    private View mBrushSizePickerView;
    private View mEraserSizePickerView;

    /**
     * Opaque white, drawn under picture backgrounds and used as the cleared canvas colour.
     */
    private final int defaultColor = Color.parseColor("#FFFFFF");

    private View mScrawlBgPickerView;
    private View scrawlPhotoV;
    private View scrawlBgTakephotoV;
    private View scrawlBgWhiteV;
    private View scrawlBgAV;
    private View scrawlBgBV;
    private View scrawlBgCV;

    private SeekBar mBrushSizeBar;
    private SeekBar mEraserSizeBar;
    private BrushSizeView mBrushSizeView;
    private BrushSizeView mEraserSizeView;

    private TextView titleName;

    private Button leftBtn;

    private Button rightBtn;

    private RelativeLayout titleLayout;

    private ScrawlView mScrawlView;
    private ScrawlModel mScrawlModel;
    private ImageView mScrawlBgIv;

    private int screenWidth;
    private int screenHeight;
    /**
     * Set just before finishing with a result, so that onStop discards the saved session instead
     * of storing it.
     */
    private boolean isSend = false;
    /**
     * Path of the current background, read when CHANGE_SCRAWL_BG is handled; blanked to "" when
     * the background is cleared.
     */
    private String sourceImgPath;

    // 是否从聊天界面点击进入
    private boolean isScrawlBgFromChat = false;

    /** 背景FrameLayout */
    private FrameLayout mScrawlFrameLayout = null;
    /**
     * Read from the launch intent; when true the result file name gets a .png suffix, otherwise it
     * has no extension.
     */
    private boolean isBQDataLink;
    private Logger logger = Logger.getLogger("");


    /**
     * Title bar and bottom toolbar heights in dp, subtracted from the screen height to size the
     * drawing area; POPWIN_BOTTOM_HEIGHT is the vertical offset given to every showAsDropDown
     * call.
     */
    private static final int TITLE_HEIGHT = 50;
    private static final int BOTTOM_HEIGHT = 40;
    private static final int POPWIN_BOTTOM_HEIGHT = 20;

    /**
     * Touches that no child view consumes close any open popup before default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissPop();
        return super.onTouchEvent(event);
    }

    /**
     * Order matters: the no-title feature must be requested before setContentView, views must be
     * found before listeners and skin are applied, and initData creates the model that onResume,
     * initSkin and every callback depend on. If initData throws, a load-failure toast is shown and
     * the screen finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scrawl);

        // Screen size is read before initData, which uses it to size the model's canvas.
        screenWidth = GlobalData.getScreenWidth(false);
        screenHeight = GlobalData.getScreenHeight(false);

        skinManager = SkinManager.getInstance();

        isBQDataLink = getIntent().getBooleanExtra("isBQDataLink", false);

        findView();

        initListener();

        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast_All(this, R.string.scrawl_load_fail);
            finish();
        }
    }

    /**
     * Created on the UI thread during construction, so it is bound to the main looper; a message
     * posted from initData or onActivityResult is handled after the current callback returns, not
     * inline.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHANGE_SCRAWL_BG: // 改变背景
                try {
                    if (sourceImgPath != null) {
                        // The model is asked first, so a path it recognises, such as the preset
                        // scrawlbg paths, is drawn as a fill background; when it returns null the
                        // path is treated as a file on disk.
                        Bitmap bm = mScrawlModel.getScrawlBgByPath(sourceImgPath);
                        if (bm != null) {
                            setBackgroud(bm, sourceImgPath, true);
                        } else {
                            changeScrawlBg();
                        }
                    }
                } catch (Exception e) {
                    // A failure is only logged, and the previous background stays in place.
                    e.printStackTrace();
                }
                break;
            case UNDO_PATH: // 撤销
                // Undo changes only the model; invalidate makes the view redraw from the shortened
                // path list.
                mScrawlModel.undo();
                mScrawlView.invalidate();
                break;
            case USE_ERASER: // 橡皮
                mScrawlModel.setmCurPaint(2);
                break;
            case USE_BRUSH: // 画笔
                mScrawlModel.setmCurPaint(1);
                break;
            case USE_CLEAR: // 清空
                // Unlike undo, clear also removes the background and resets the model's background
                // flag.
                setBackgroudNull();
                mScrawlModel.clear();
                mScrawlView.invalidate();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Decodes the file at sourceImgPath through BitmapUtil with 960 by 960 bounds and shows it as
     * a picture background. A missing file does nothing. A failed decode shows a toast and leaves
     * the old background.
     */
    protected void changeScrawlBg() throws Exception {
        File file = new File(sourceImgPath);
        if (file.exists()) {
            Bitmap bitmapImg = BitmapUtil.converBitmap(file, 960, 960);
            if (bitmapImg == null) {
                AndroidUtil.showShortToast(ScrawlActivity.this, R.string.chat_image_load_failed);
            } else {
                setBackgroud(bitmapImg, sourceImgPath, false);
            }
        }
    }

    /**
     * Two display modes: fill backgrounds go in the ImageView's background drawable with no image,
     * and file pictures go in the image slot over white. The path is stored globally so onResume
     * can rebuild the same background. The model's background flag is only raised for a non-blank
     * path, so null or whitespace leaves the flag unchanged.
     */
    private void setBackgroud(Bitmap bitmapImg, String path, boolean isDefalutBg) {
        if (isDefalutBg) {
            // 填充类型背景
            mScrawlBgIv.setBackgroundDrawable(new BitmapDrawable(bitmapImg));
            mScrawlBgIv.setImageBitmap(null);
        } else {
            // 图片类型背景
            mScrawlBgIv.setBackgroundColor(defaultColor);
            mScrawlBgIv.setImageBitmap(bitmapImg);
        }

        // Stored even when null, so the global always matches what is on screen.
        GlobalData.mScrawlBgPath = path;

        if (path != null && !path.trim().equals("")) {
            mScrawlModel.setSetBackgroud(true);
        }

        mScrawlView.invalidate();
    }

    /**
     * Returns to the plain white canvas and clears both the local and the global path, so neither
     * the handler nor onResume brings the old background back.
     */
    private void setBackgroudNull() {
        mScrawlBgIv.setImageBitmap(null);
        mScrawlBgIv.setBackgroundColor(defaultColor);
        mScrawlModel.setSetBackgroud(false);
        sourceImgPath = "";
        GlobalData.mScrawlBgPath = null;
    }

    /**
     * initSkin runs here before initData has created the model, so the first icon set always shows
     * the brush as active.
     */
    private void findView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);

        mScrawlFrameLayout = (FrameLayout) findViewById(R.id.scrawlFrLayout);
        mScrawlBgIv = (ImageView) findViewById(R.id.scrawlBgIv);
        mScrawlView = (ScrawlView) findViewById(R.id.scrawlView);
        mScrawlClearBtn = (ImageView) findViewById(R.id.scrawlClearBtn);
        mScrawlUndoBtn = (ImageView) findViewById(R.id.scrawlUndoBtn);
        mScrawlPalletBtn = (ImageView) findViewById(R.id.scrawlPalletBtn);
        mScrawlPhotoBtn = (ImageView) findViewById(R.id.scrawlPhotoBtn);
        mScrawlBrushBtn = (ImageView) findViewById(R.id.scrawlBrushBtn);
        mScrawlEraserBtn = (ImageView) findViewById(R.id.scrawlEraserBtn);

        mLayoutInflater = LayoutInflater.from(this);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        titleName.setVisibility(View.VISIBLE);

        initSkin();
    }

    /**
     * The skin is reapplied on each resume. Restore is skipped when the screen was opened with an
     * intent background, so that image is not replaced by the saved session. Otherwise, saved
     * strokes are handed back to the model and replayed, and a saved background path is loaded the
     * same way the CHANGE_SCRAWL_BG message does it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initSkin();

        if (!isScrawlBgFromChat) {
            // 还原涂鸦
            if (GlobalData.mDrawPaths != null && GlobalData.mDrawPaths.size() > 0) {
                mScrawlModel.setSavePath(GlobalData.mDrawPaths);
                mScrawlModel.drawRestore();
                mScrawlView.invalidate();
            }
            // 还原背景
            if (GlobalData.mScrawlBgPath != null && !GlobalData.mScrawlBgPath.trim().equals("")) {
                sourceImgPath = GlobalData.mScrawlBgPath;
                try {
                    if (sourceImgPath != null) {
                        Bitmap bm = mScrawlModel.getScrawlBgByPath(sourceImgPath);
                        if (bm != null) {
                            setBackgroud(bm, sourceImgPath, true);
                        } else {
                            changeScrawlBg();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The model's drawing area is the full screen width by the screen height minus the title and
     * toolbar heights. For example, if 90 dp converts to 180 px on a 1280 px high screen, the
     * model is initialised with 1100 px. The model is wired to the view and to this activity's
     * three callback interfaces before any stroke can be drawn.
     */
    private void initData() throws Exception {
        titleName.setText(R.string.scrawl_title);
        leftBtn.setText(R.string.goback);
        rightBtn.setText(R.string.send);
        mScrawlModel = new ScrawlModel();

        int h = AndroidUtil.dip2px(this, (float) (TITLE_HEIGHT + BOTTOM_HEIGHT));
        mScrawlModel.init(screenWidth, screenHeight - h);
        mScrawlView.setmScrawlModel(mScrawlModel);
        mScrawlModel.setiPopupDismiss(this);
        mScrawlModel.setiScrawlContent(this);
        mScrawlModel.setiScrawlBrush(this);

        mScrawlView.invalidate();

        // A background from the intent is only queued here; the handler loads it later, and the
        // flag makes onResume skip restoring the saved session.
        String img_path = getIntent().getStringExtra(SCRAWL_BG_INTENT);
        if (img_path != null) {
            sourceImgPath = img_path;
            handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
            isScrawlBgFromChat = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the model release what it holds once the screen is gone.
        mScrawlModel.OnDestroy();
    }

    /**
     * Icons come from the current skin, except for whichever tool is not active, which gets the
     * fixed drawable. When the model is still null, the else branch runs and shows the brush as
     * active.
     */
    private void initSkin() {
        int bottom = rightBtn.getPaddingBottom();
        int top = rightBtn.getPaddingTop();
        int right = rightBtn.getPaddingRight();
        int left = rightBtn.getPaddingLeft();

        rightBtn.setPadding(left, top, right, bottom);

        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        mScrawlClearBtn.setImageResource(skinManager.getiSkin().getScrawlClearIconBg());
        mScrawlUndoBtn.setImageResource(skinManager.getiSkin().getScrawlUndoIconBg());
        mScrawlPalletBtn.setImageResource(skinManager.getiSkin().getScrawlPalletIconBg());
        mScrawlPhotoBtn.setImageResource(skinManager.getiSkin().getScrawlPhotoIconBg());

        if (mScrawlModel != null && mScrawlModel.isEraserPaint()) {
            mScrawlBrushBtn.setImageResource(R.drawable.scrawl_brush);
            mScrawlEraserBtn.setImageResource(skinManager.getiSkin().getScrawlEraserIconBg());
        } else {
            mScrawlBrushBtn.setImageResource(skinManager.getiSkin().getScrawlBrushIconBg());
            mScrawlEraserBtn.setImageResource(R.drawable.scrawl_eraser);
        }
    }

    /**
     * Shows the colour palette below the palette button, selecting the brush first. The view is
     * inflated and passed to the model's colour model once, and the popup is also created once and
     * then reused.
     */
    private void brushColorPickerPopShow() {
        mScrawlModel.setmCurPaint(1);

        if (null == mBrushColorPickerView) {
            mBrushColorPickerView = mLayoutInflater.inflate(R.layout.scrawl_brush_color_picker, null);
            mScrawlModel.mScrawlColorModel.initColorView(mBrushColorPickerView);
        }

        if (null == mBrushColorPicker) {

            mBrushColorPicker = new PopupWindow(mBrushColorPickerView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mBrushColorPicker.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        }

        // showAsDropDown puts the popup's left edge at the anchor's left edge plus the x offset,
        // so half the button width minus half the popup width centres it. An 80 px button and a
        // 200 px popup give 40 - 100 = -60.
        Rect rect = new Rect();
        mScrawlPalletBtn.getGlobalVisibleRect(rect);

        // Measuring with UNSPECIFIED gives the popup's natural width even before it has ever been
        // shown.
        mBrushColorPicker.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = mBrushColorPicker.getContentView().getMeasuredWidth();
        mBrushColorPicker.showAsDropDown(mScrawlPalletBtn, rect.width() / 2 - menuWidth / 2, POPWIN_BOTTOM_HEIGHT);
    }

    /**
     * Background chooser. The gallery and camera items start another activity, the white item
     * clears the background, and the three preset items pass the model's bitmap plus a fixed
     * scrawlbg path as a fill background. That path is what getScrawlBgByPath is later tried with
     * on restore.
     */
    private void scrawlBgPickerPopShow() {
        if (null == mScrawlBgPickerView) {
            mScrawlBgPickerView = mLayoutInflater.inflate(R.layout.scrawl_brush_bg_picker, null);

            scrawlPhotoV = mScrawlBgPickerView.findViewById(R.id.scrawlPhotoV);
            scrawlBgTakephotoV = mScrawlBgPickerView.findViewById(R.id.scrawlBgTakephotoV);
            scrawlBgWhiteV = mScrawlBgPickerView.findViewById(R.id.scrawlBgWhiteV);
            scrawlBgAV = mScrawlBgPickerView.findViewById(R.id.scrawlBgAV);
            scrawlBgBV = mScrawlBgPickerView.findViewById(R.id.scrawlBgBV);
            scrawlBgCV = mScrawlBgPickerView.findViewById(R.id.scrawlBgCV);

            scrawlPhotoV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeScrawlBg(SELECT_PHOTO_REQUESTCODE);
                }
            });

            scrawlBgTakephotoV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeScrawlBg(SELECT_TAKEPHOTO_REQUESTCODE);
                }
            });

            scrawlBgWhiteV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                    setBackgroudNull();
                    mScrawlView.invalidate();
                }
            });

            scrawlBgAV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                    setBackgroud(mScrawlModel.getScrawlBgA(), "scrawlbg/scrawl_bg_a_big.png", true);
                }
            });

            scrawlBgBV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                    setBackgroud(mScrawlModel.getScrawlBgB(), "scrawlbg/scrawl_bg_b_big.png", true);
                }
            });

            scrawlBgCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                    setBackgroud(mScrawlModel.getScrawlBgC(), "scrawlbg/scrawl_bg_c_big.png", true);
                }
            });
        }

        if (null == mScrawlBgPicker) {

            mScrawlBgPicker = new PopupWindow(mScrawlBgPickerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mScrawlBgPicker.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        }

        Rect rect = new Rect();
        mScrawlPhotoBtn.getGlobalVisibleRect(rect);

        mScrawlBgPicker.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = mScrawlBgPicker.getContentView().getMeasuredWidth();
        mScrawlBgPicker.showAsDropDown(mScrawlPhotoBtn, rect.width() / 2 - menuWidth / 2, POPWIN_BOTTOM_HEIGHT);
    }

    /**
     * Selects the brush and shows the size slider. The range is 0 to 30, and the slider starts
     * from the model's width only when it is first created. After that, every change writes the
     * width straight into the model, so the value carries over between openings, and the preview
     * is redrawn from the model.
     */
    private void brushSizePickerPopShow() {
        mScrawlModel.setmCurPaint(1);

        if (null == mBrushSizePickerView) {
            mBrushSizePickerView = mLayoutInflater.inflate(R.layout.scrawl_brush_size_picker, null);
            mBrushSizeView = (BrushSizeView) mBrushSizePickerView.findViewById(R.id.brushSizeV);
            mBrushSizeView.init(mScrawlModel);
            mBrushSizeBar = (SeekBar) mBrushSizePickerView.findViewById(R.id.brushSkb);

            mBrushSizeView.update(mScrawlModel);

            // Progress 0 is reachable, so the model can be given a zero stroke width.
            mBrushSizeBar.setMax(30);
            mBrushSizeBar.setProgress(mScrawlModel.srokeWidth);

            mBrushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mScrawlModel.srokeWidth = progress;
                    if (null != mBrushSizeView) {
                        mBrushSizeView.update(mScrawlModel);
                    }
                }
            });
        }

        if (null == mBrushSizePicker) {

            mBrushSizePicker = new PopupWindow(mBrushSizePickerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBrushSizePicker.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        }

        Rect rect = new Rect();
        mScrawlBrushBtn.getGlobalVisibleRect(rect);

        mBrushSizePicker.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = mBrushSizePicker.getContentView().getMeasuredWidth();
        mBrushSizePicker.showAsDropDown(mScrawlBrushBtn, rect.width() / 2 - menuWidth / 2, POPWIN_BOTTOM_HEIGHT);
    }

    /**
     * Same flow as the brush size popup, but it selects mode 2 and drives eraserSrokeWidth with
     * its own view and slider.
     */
    private void eraserSizePickerPopShow() {
        mScrawlModel.setmCurPaint(2);

        if (null == mEraserSizePickerView) {
            mEraserSizePickerView = mLayoutInflater.inflate(R.layout.scrawl_eraser_size_picker, null);
            mEraserSizeView = (BrushSizeView) mEraserSizePickerView.findViewById(R.id.eraserSizeV);
            mEraserSizeView.init(mScrawlModel);
            mEraserSizeBar = (SeekBar) mEraserSizePickerView.findViewById(R.id.eraserSkb);

            mEraserSizeView.update(mScrawlModel);

            mEraserSizeBar.setMax(30);
            mEraserSizeBar.setProgress(mScrawlModel.eraserSrokeWidth);

            mEraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mScrawlModel.eraserSrokeWidth = progress;
                    if (null != mEraserSizeView) {
                        mEraserSizeView.update(mScrawlModel);
                    }
                }
            });
        }

        if (null == mEraserSizePicker) {

            mEraserSizePicker = new PopupWindow(mEraserSizePickerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mEraserSizePicker.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        }

        Rect rect = new Rect();
        mScrawlEraserBtn.getGlobalVisibleRect(rect);

        mEraserSizePicker.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = mEraserSizePicker.getContentView().getMeasuredWidth();
        mEraserSizePicker.showAsDropDown(mScrawlEraserBtn, rect.width() / 2 - menuWidth / 2, POPWIN_BOTTOM_HEIGHT);
    }

    /**
     * All toolbar and title buttons share onClick. The canvas listener returns false, so the touch
     * still reaches ScrawlView for drawing after the popups close.
     */
    private void initListener() {
        mScrawlClearBtn.setOnClickListener(this);
        mScrawlUndoBtn.setOnClickListener(this);
        mScrawlPalletBtn.setOnClickListener(this);
        mScrawlPhotoBtn.setOnClickListener(this);
        mScrawlBrushBtn.setOnClickListener(this);
        mScrawlEraserBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        mScrawlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPop();
                return false;
            }
        });

    }

    /**
     * Opens the gallery or the camera for a new background; both need mounted external storage.
     * The camera also needs the space check to pass, and that check shows its own toast when it
     * fails. Any type other than SELECT_PHOTO_REQUESTCODE goes to the camera.
     */
    private void changeScrawlBg(int type) {
        if (mScrawlBgPicker != null) {
            mScrawlBgPicker.dismiss();
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (type == SELECT_PHOTO_REQUESTCODE) { // 从图库选择
                try {
                    Intent intentpic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentpic, SELECT_PHOTO_REQUESTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidUtil.showShortToast(ScrawlActivity.this, R.string.chat_cannot_select_pic);
                }
            } else if (BqPublicUtil.ToastForSdcardSpaceEnough(true)) { // 拍照获取
                doTakePhoto();
            }
        } else {
            AndroidUtil.showShortToast(ScrawlActivity.this, R.string.sdcard_is_unmount);
        }
    }

    /**
     * 照相
     */
    private void doTakePhoto() {
        // Names the capture file with a 14-digit timestamp and keeps the path in
        // GlobalData.photoImgPath, which onActivityResult reads back because the camera writes to
        // the EXTRA_OUTPUT location.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String str_timeStatan = format.format(date);

        String filename = "scrawl_photo_bg_" + str_timeStatan + ".jpg";

        GlobalData.photoImgPath = DataUtil.mkDirs("image") + "/" + filename;

        File photoFile = new File(GlobalData.photoImgPath);

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, SELECT_TAKEPHOTO_REQUESTCODE);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast_All(this, R.string.chat_cannot_select_pic);
        }
    }

    /**
     * Camera results use the path chosen in doTakePhoto. Gallery results query the media DATA
     * column for a file path and accept it only if its suffix is a static picture type. Both end
     * by posting CHANGE_SCRAWL_BG, and a result other than RESULT_OK does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (SELECT_TAKEPHOTO_REQUESTCODE == requestCode && resultCode == RESULT_OK) { // 照相返回
            sourceImgPath = GlobalData.photoImgPath;
            GlobalData.mScrawlBgPath = sourceImgPath;
            handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
        } else if (SELECT_PHOTO_REQUESTCODE == requestCode && resultCode == RESULT_OK) { // 图库选择

            try {
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };

                Cursor imagecursor = managedQuery(uri, proj, null, null, null);
                if (imagecursor != null) {
                    int actual_image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    // Only the first row is read; the picker returns a single image.
                    imagecursor.moveToFirst();

                    String img_path = imagecursor.getString(actual_image_column_index);

                    // On API levels below 14 the cursor is closed here; from 14 on it is left
                    // open.
                    if (Build.VERSION.SDK_INT < 14) {
                        imagecursor.close();
                    }

                    // The suffix keeps its dot, so /x/p.JPG gives .JPG, which is compared to the
                    // list ignoring case. A path with no dot, or with only a leading one, falls
                    // through to the warning toast below.
                    int temp = img_path.lastIndexOf('.');
                    String imgtype = "";
                    Boolean isPic = false;

                    if (temp > 0) {
                        imgtype = img_path.substring(temp);
                        for (String i : FileTypeUtil.STATIC_PIC_SUFFIX) {
                            if (i.equalsIgnoreCase(imgtype)) {
                                isPic = true;
                                break;
                            }
                        }

                        if (!isPic) {
                            AndroidUtil.showShortToast_All(ScrawlActivity.this, R.string.please_choose_static_pic);
                            return;
                        }

                        sourceImgPath = img_path;
                        GlobalData.mScrawlBgPath = sourceImgPath;

                        handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
                        return;
                    }

                    AndroidUtil.showShortToast_All(ScrawlActivity.this, R.string.please_choose_static_pic);

                }
            } catch (Exception e) {
                AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tool buttons toggle their own popup: a second tap closes it, and otherwise every popup
     * closes before this one opens, so at most one is visible. The brush and eraser buttons also
     * post their mode change before the popup logic runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_titlebar_leftBtn:
            dismissPop();
            this.finish();
            break;
        case R.id.common_titlebar_rightBtn:
            dismissPop();
            // This local holds the rendered result file and shadows the background path field.
            String sourceImgPath = sendScrawlBitmap();
            if (sourceImgPath != null) {

                // 如果生成的图片文件内容长度小于1，提示发送失败
                File file = new File(sourceImgPath);
                // File.length is 0 for a file that does not exist as well, so this also covers a
                // write that never produced a file.
                if (file.length() < 1) {
                    AndroidUtil.showShortToast(ScrawlActivity.this, R.string.send_scrawl_fail);
                    break;
                }

                // Must be set before finish, so that the onStop that follows resets the saved
                // session instead of storing it.
                isSend = true;
                Intent intentImg = new Intent();
                // 返回 涂鸦图生成的路径
                intentImg.putExtra("path", sourceImgPath);
                this.setResult(RESULT_OK, intentImg);
                this.finish();
            } else {
                AndroidUtil.showShortToast(ScrawlActivity.this, R.string.send_scrawl_fail);
            }
            break;
        case R.id.scrawlClearBtn:
            dismissPop();
            Message clear_message = new Message();
            clear_message.what = USE_CLEAR;
            handler.sendMessage(clear_message);
            break;
        case R.id.scrawlUndoBtn:
            dismissPop();
            Message undo_message = new Message();
            undo_message.what = UNDO_PATH;
            handler.sendMessage(undo_message);
            break;
        case R.id.scrawlPalletBtn:

            if (mBrushColorPicker != null && mBrushColorPicker.isShowing()) {
                dismissPop();
            } else {
                dismissPop();
                brushColorPickerPopShow();
            }
            break;
        case R.id.scrawlPhotoBtn:

            if (mScrawlBgPicker != null && mScrawlBgPicker.isShowing()) {
                dismissPop();
            } else {
                dismissPop();
                scrawlBgPickerPopShow();
            }
            break;
        case R.id.scrawlBrushBtn:

            Message pen_message = new Message();
            pen_message.what = USE_BRUSH;
            handler.sendMessage(pen_message);

            if (mBrushSizePicker != null && mBrushSizePicker.isShowing()) {
                dismissPop();
            } else {
                dismissPop();
                brushSizePickerPopShow();
            }
            break;
        case R.id.scrawlEraserBtn:

            Message eraser_message = new Message();
            eraser_message.what = USE_ERASER;
            handler.sendMessage(eraser_message);

            if (mEraserSizePicker != null && mEraserSizePicker.isShowing()) {
                dismissPop();
            } else {
                dismissPop();
                eraserSizePickerPopShow();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Runs on every stop, including when the gallery or camera opens over this screen, so the
     * current strokes are saved each time. After a send, both globals are reset so the next
     * session starts empty.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!isSend) { // 如果没有处于发送状态则保存临时路径
            saveTempPath();
        } else { // 发送后涂鸦数据则重置
            if (GlobalData.mDrawPaths != null) {
                GlobalData.mDrawPaths.clear();
            }

            GlobalData.mDrawPaths = null;
            GlobalData.mScrawlBgPath = null;
        }

        dismissPop();
    }

    /**
     * Rebuilds GlobalData.mDrawPaths from the model's saved paths, clearing the list first so that
     * repeated stops do not pile up duplicates. Each entry is a new DrawPath built from the same
     * path, paint and mode values.
     */
    private void saveTempPath() {
        if (GlobalData.mDrawPaths != null) {
            GlobalData.mDrawPaths.clear();
        } else {
            GlobalData.mDrawPaths = new ArrayList<DrawPath>();
        }

        for (DrawPath dp : mScrawlModel.getSavePath()) {
            DrawPath d = new DrawPath(dp.path, dp.paint, dp.curPaint);
            GlobalData.mDrawPaths.add(d);
        }

    }

    /**
     * Closes all four popups; a popup that has not been created yet is skipped.
     */
    private void dismissPop() {
        if (mBrushColorPicker != null) {
            mBrushColorPicker.dismiss();
        }

        if (mBrushSizePicker != null) {
            mBrushSizePicker.dismiss();
        }

        if (mScrawlBgPicker != null) {
            mScrawlBgPicker.dismiss();
        }

        if (mEraserSizePicker != null) {
            mEraserSizePicker.dismiss();
        }
    }

    /**
     * 返回结果图精确路径
     * 
     * @return
     */
    private String sendScrawlBitmap() {
        // Captures the frame layout that holds both the background ImageView and the ScrawlView,
        // so the saved image merges background and strokes. Returns null when no cache bitmap is
        // available, the storage space check fails, or writing throws IOException. Otherwise the
        // file is named scrawl_compress plus the current milliseconds, with .png added only for BQ
        // data links.
        String sendImgPath = null;
        // 缓存画面底图
        boolean mDrawingCacheEnabled = mScrawlFrameLayout.isDrawingCacheEnabled();

        if (!mDrawingCacheEnabled) {
            // The cache is only switched on and built if it was off, so an already enabled cache
            // is reused as it is.
            mScrawlFrameLayout.setDrawingCacheEnabled(true);
            // 根据缓存创建底图
            mScrawlFrameLayout.buildDrawingCache();
        }
        // 获取底图
        Bitmap bitmap = mScrawlFrameLayout.getDrawingCache();

        if (bitmap != null) {

            if (BqPublicUtil.ToastForSdcardSpaceEnough(true)) {
                try {
                    long time = System.currentTimeMillis();
                    sendImgPath = DataUtil.mkDirs("image") + "/scrawl_compress" + time;
                    if (isBQDataLink) {
                        sendImgPath += ".png";
                    }
                    File file = new File(sendImgPath);
                    logger.info("save scrawl result in " + file.getAbsolutePath());
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    logger.error("save scrawl result fail....." + e.getMessage());
                    e.printStackTrace();
                    sendImgPath = null;
                }
            }
        }

        return sendImgPath;
    }

    /**
     * Model callback through IPopupDismiss, which only acts while the palette is open. It switches
     * to the brush, closes the palette and redraws the brush size preview from the model's current
     * state.
     */
    @Override
    public void brushColorPickerPopDismiss(boolean isDismiss) {
        if (mBrushColorPicker != null && mBrushColorPicker.isShowing()) {
            Message eraser_message = new Message();
            eraser_message.what = USE_BRUSH;
            handler.sendMessage(eraser_message);

            mBrushColorPicker.dismiss();

            if (mBrushSizeView != null) {
                mBrushSizeView.update(mScrawlModel);
            }
        }
    }

    /**
     * Called after the strokes change: while the model reports content, send is enabled and undo
     * uses the skin icon; otherwise send is disabled and undo turns grey.
     */
    @Override
    public void scrawlPath() {
        if (mScrawlModel.isScrawl()) {
            rightBtn.setEnabled(true);

            if (mScrawlModel.isScrawl()) {
                mScrawlUndoBtn.setImageResource(skinManager.getiSkin().getScrawlUndoIconBg());
            } else {
                mScrawlUndoBtn.setImageResource(R.drawable.scrawl_undo_gray);
            }
        } else {
            rightBtn.setEnabled(false);
            mScrawlUndoBtn.setImageResource(R.drawable.scrawl_undo_gray);
        }
    }

    /**
     * Called when the model changes tools: 1 gives the brush the skin icon and the eraser the
     * plain one, and any other value does the reverse.
     */
    @Override
    public void curScrawBrush(int curBrush) {
        if (curBrush == 1) {
            mScrawlBrushBtn.setImageResource(skinManager.getiSkin().getScrawlBrushIconBg());
            mScrawlEraserBtn.setImageResource(R.drawable.scrawl_eraser);
        } else {
            mScrawlBrushBtn.setImageResource(R.drawable.scrawl_brush);
            mScrawlEraserBtn.setImageResource(skinManager.getiSkin().getScrawlEraserIconBg());
        }
    }
}
