/*
 * Holds the state of a finger-drawing surface: an offscreen ARGB bitmap with its canvas, the
 * current pen or eraser paint, and three stroke lists that back undo and redo. A view feeds
 * touches in the order touch_start, touch_move, touch_up. Each finished stroke is drawn onto the
 * bitmap and appended to savePath, and eraser strokes also go to earserPath. Undo moves the last
 * stroke to canclePath and redo moves it back; both swap in a fresh bitmap and replay every saved
 * stroke. init must run before drawing, background or popup calls, because it creates the color
 * model, bitmap and canvas.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.ixvitro.bqpublic.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlBrush;
import com.ixvitro.bqpublic.activity.scrawl.inf.IScrawlContent;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScrawlModel {

    public final static String SCRAWL_BG_A = "scrawlbg/scrawl_bg_a_big.png";
    public final static String SCRAWL_BG_B = "scrawlbg/scrawl_bg_b_big.png";
    public final static String SCRAWL_BG_C = "scrawlbg/scrawl_bg_c_big.png";

    /**
     * 保存路径
     */
    private List<DrawPath> savePath = new ArrayList<>();
    /**
     * 橡皮擦路径
     */
    private List<DrawPath> earserPath = new ArrayList<>();
    /**
     * 丢弃的路径
     */
    private List<DrawPath> canclePath = new ArrayList<>();
    /**
     * Offscreen bitmap holding every committed stroke; clear, drawRestore, undo and redo replace
     * it with a new one and re-point mCanvas at it.
     */
    private Bitmap mBitmap = null;
    /**
     * 是否已设置背景
     */
    private boolean isSetBackgroud = false;
    /**
     * 是否恢复绘制
     */
    public boolean isRestoreDraw = false;
    public boolean isSetBackgroud() {
        return isSetBackgroud;
    }

    public void setSetBackgroud(boolean setBackgroud) {
        Log.e("setSetBackgroud:","" + setBackgroud);
        isSetBackgroud = setBackgroud;
    }

    /**
     * 是否是橡皮擦路径
     *
     * @return true-是
     */
    public boolean isEraserPaint() {
        // Compares the mode constant in mCurPaint, not a Paint object.
        return mCurPaint == ERASER_PAINT;
    }

    /**
     * 默认画笔大小
     */
    public int srokeWidth = 5;

    /**
     * 涂鸦画笔
     */
    public static final int NORMAL_PAINT = 1;
    /**
     * 橡皮擦
     */
    public static final int ERASER_PAINT = 2;

    public ScrawlColorModel mScrawlColorModel;

    /**
     * 橡皮擦宽度
     */
    public int eraserSrokeWidth = 5;
    private int mCurPaint = NORMAL_PAINT;

    private IScrawlContent iScrawlContent;

    public void setiScrawlContent(IScrawlContent iScrawlContent) {
        this.iScrawlContent = iScrawlContent;
    }

    private IScrawlBrush iScrawlBrush;

    public void setiScrawlBrush(IScrawlBrush iScrawlBrush) {
        this.iScrawlBrush = iScrawlBrush;
    }

    /**
     * 绘制到位图的画布
     */
    private Canvas mCanvas;
    private Paint mBitmapPaint;

    public int width;
    public int height;

    /**
     * The color model is created before initPaint because initPaint reads its curColor for the
     * pen.
     */
    public void init(int width, int height) throws Exception {
        this.width = width;
        this.height = height;
        mScrawlColorModel = new ScrawlColorModel();
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas = new Canvas(mBitmap);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        initPaint();
    }

    public Bitmap getScrawlBgA() {
        Bitmap bitmap = null;
        try {
            // A failed decode is only logged, so the caller gets null; the B and C getters behave
            // the same way.
            bitmap = BitmapUtil.decodeAssertFile(SCRAWL_BG_A);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getScrawlBgB() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.decodeAssertFile(SCRAWL_BG_B);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getScrawlBgC() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.decodeAssertFile(SCRAWL_BG_C);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Compares the trimmed path with the three asset constants; any other path yields null, and a
     * null path throws on trim.
     */
    public Bitmap getScrawlBgByPath(String path){
        Bitmap bitmap = null;
        if(path.trim().equals(SCRAWL_BG_A)){
            bitmap = getScrawlBgA();
        }else if(path.trim().equals(SCRAWL_BG_B)){
            bitmap = getScrawlBgB();
        }else if(path.trim().equals(SCRAWL_BG_C)){
            bitmap = getScrawlBgC();
        }
        return bitmap;
    }

    public void setiPopupDismiss(IPopupDismiss iPopupDismiss) {
        // Needs init to have run first, since mScrawlColorModel is null until then.
        mScrawlColorModel.setiPopupDismiss(iPopupDismiss);
    }

    private Path mPath;
    /**
     * 当前画笔
     */
    private Paint mPaint;

    /**
     * Last accepted touch point, used as the control point of the next quadratic segment.
     */
    private float mX, mY;//临时点坐标
    /**
     * Minimum movement in pixels, on either axis, before touch_move extends the path; smaller
     * moves are ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public void setmPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public void setmPath(Path mPath) {
        this.mPath = mPath;
    }

    /**
     * Builds a new Paint on every call, so each stroke's DrawPath keeps the paint it started with
     * and later width or color changes affect only new strokes.
     */
    public void initPaint() {
        if (!isEraserPaint()) {
            //初始化画笔
            mPaint = new Paint();
            mPaint.setAntiAlias(true);//去锯齿
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(srokeWidth);
            mPaint.setColor(mScrawlColorModel.curColor);
        } else {
            //初始化橡皮擦
            initEraserPaint();
        }
    }

    /**
     * 初始化橡皮擦画笔
     */
    private void initEraserPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(eraserSrokeWidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // DST_OUT clears destination pixels under the stroke to transparent instead of painting
        // white; the opaque white color only supplies the full alpha used for the cut.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * 获取画笔颜色数量
     */
    public int getBrushColorCount() {
        return mScrawlColorModel.getBrushColorCount();
    }

    /**
     * 获取画笔对象
     */
    public BrushColor getBrushColorItem(int index) {
        return mScrawlColorModel.getBrushColorItem(index);
    }

    private DrawPath dp;

    public void touch_start(float x, float y) {
        // A fresh paint per stroke keeps earlier DrawPath entries from sharing a paint that is
        // changed later.
        initPaint();
        /**
         * 每次画画的时候都把丢弃的路径对象初始化，避免redo的时候多画
         */
        canclePath = new ArrayList<>();
        mPath = new Path();
        dp = new DrawPath();
        dp.path = mPath;
        dp.paint = mPaint;
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        // Eraser strokes go straight onto the bitmap because draw() shows no preview for them; the
        // zero-length lineTo lets a single tap erase a dot.
        if (isEraserPaint()) {
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    public void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Smooths the stroke by ending each curve at the midpoint, with the previous point as
            // the control point. For example, at (10,10) moving to (20,10), dx = 10 ≥ 4, so
            // quadTo(10,10,15,10) runs.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            if (isEraserPaint()) {
                mPath.lineTo(mX, mY);
                // Redraws the whole growing path on each move; with DST_OUT, already erased areas
                // stay transparent.
                mCanvas.drawPath(mPath, mPaint);
            }
        }
    }

    public void touch_up() {
        // Extends the path to the last accepted point, then commits it to the bitmap; setting
        // mPath to null below ends the live preview in draw.
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, mPaint);
        // Records the mode so that undo can tell eraser strokes apart and trim earserPath as well.
        dp.curPaint = mCurPaint;
        if (isEraserPaint()) {
            earserPath.add(dp);
        }
        savePath.add(dp);
        mPath = null;
    }

    /**
     * Paints the committed bitmap, then any in-progress pen stroke, then notifies iScrawlContent,
     * which must already be set.
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (mPath != null && !isEraserPaint()) {
            canvas.drawPath(mPath, mPaint);
        }
        iScrawlContent.scrawlPath();
    }

    /**
     * Swaps in a new bitmap, wipes it with a CLEAR pass, resets the paint, and empties all three
     * lists, leaving nothing to undo or redo.
     */
    public void clear() {
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);// 重新设置画布
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//设置模式为清空
        mCanvas.drawPaint(mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        initPaint();
        if (savePath != null) {
            savePath.clear();
        }
        if (canclePath != null) {
            canclePath.clear();
        }
        if (earserPath != null) {
            earserPath.clear();
        }
    }

    /**
     * 绘制恢复内容
     */
    public void drawRestore() {
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);// 重新设置画布
        if (savePath != null && savePath.size() > 0) {
            Iterator<DrawPath> iter = savePath.iterator();
            while (iter.hasNext()) {
                DrawPath drawPath = iter.next();
                mCurPaint = drawPath.curPaint;
                mCanvas.drawPath(drawPath.path, drawPath.paint);
            }
        }
        setmCurPaint(ScrawlModel.NORMAL_PAINT);
    }

    /**
     * Returns -1 when there is nothing to undo, otherwise the number of strokes left. For example,
     * with 3 saved strokes it returns 2 and canclePath then holds 1.
     */
    public int undo() {
        mBitmap = BitmapUtil.createBitmapArgb888(width, height);
        mCanvas.setBitmap(mBitmap);// 重新设置画布
        int size = -1;
        if (savePath != null && savePath.size() > 0) {
            DrawPath dPath = savePath.get(savePath.size() - 1);
            //丢弃路径
            canclePath.add(dPath);
            savePath.remove(savePath.size() - 1);
            // Keeps earserPath in step so that isScrawl compares matching counts.
            if (dPath.curPaint == ERASER_PAINT) {
                if (earserPath != null && earserPath.size() > 0) {
                    earserPath.remove(earserPath.size() - 1);
                }
            }
            Iterator<DrawPath> iter = savePath.iterator();
            while (iter.hasNext()) {
                DrawPath drawPath = iter.next();
                mCanvas.drawPath(drawPath.path, drawPath.paint);
            }
            size = savePath.size();
        }
        return size;
    }


    /**
     * Returns the number of strokes still redoable: 0 when canclePath was already empty (not -1),
     * or 0 after redoing the only undone stroke.
     */
    public int redo() {
        int size = -1;
        if (canclePath.size() < 1) {
            size = canclePath.size();
        } else {
            mBitmap = BitmapUtil.createBitmapArgb888(width, height);
            mCanvas.setBitmap(mBitmap);// 重新设置画布
            if (canclePath != null && canclePath.size() > 0) {
                DrawPath dPath = canclePath.get(canclePath.size() - 1);
                savePath.add(dPath);
                canclePath.remove(canclePath.size() - 1);
                Iterator<DrawPath> iter = savePath.iterator();
                while (iter.hasNext()) {
                    DrawPath drawPath = iter.next();
                    mCanvas.drawPath(drawPath.path, drawPath.paint);
                }
            }
            size = canclePath.size();
        }
        return size;
    }

    public List<DrawPath> getSavePath() {
        return savePath;
    }

    /**
     * Wraps each given entry in a new DrawPath and appends it after any existing strokes; nothing
     * is drawn until drawRestore.
     */
    public void setSavePath(List<DrawPath> savePath) {
        for(DrawPath dp : savePath){
            DrawPath newDrawPath = new DrawPath(dp.path,dp.paint,dp.curPaint);
            this.savePath.add(newDrawPath);
        }
    }


    public boolean isScrawl() {
        // True only when at least one stroke is saved and not every saved stroke is an eraser
        // stroke. For example, 2 saved strokes that are both eraser strokes give false.
        return savePath != null && savePath.size() > 0 && (earserPath == null || earserPath.size() != savePath.size());
    }


    /**
     * Notifies iScrawlBrush, which must be set, then rebuilds mPaint for the new mode.
     */
    public void setmCurPaint(int mCurPaint) {
        this.mCurPaint = mCurPaint;
        iScrawlBrush.curScrawBrush(mCurPaint);
        initPaint();
    }

    /**
     * Recycles the bitmap, releases the color model and listeners, and nulls the stroke lists;
     * afterwards any drawing, undo or redo call would fail.
     */
    public void OnDestroy() {
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
        if (mScrawlColorModel != null) {
            mScrawlColorModel.onDestroy();
        }
        setiPopupDismiss(null);
        setiScrawlContent(null);
        if (savePath != null) {
            synchronized (savePath) {
                savePath.clear();
                savePath = null;
            }
        }
        if (earserPath != null) {
            synchronized (earserPath) {
                earserPath.clear();
                earserPath = null;
            }
        }
        if (canclePath != null) {
            synchronized (canclePath) {
                canclePath.clear();
                canclePath = null;
            }
        }
    }
}
