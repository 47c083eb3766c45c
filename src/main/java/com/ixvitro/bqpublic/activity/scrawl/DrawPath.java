/*
 * Pairs a drawing path with the paint used for it and an int that records which brush drew it.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * 画线路径对象
 * 
 */
public class DrawPath {
	
	public Path path;// 画笔绘制路径
	public Paint paint;// 画笔	
	public int curPaint;// 记录当前画笔

	public DrawPath() {
		super();
	}

	public DrawPath(Path path, Paint paint, int curPaint) {
		super();
		this.path = path;
		this.paint = paint;
		this.curPaint = curPaint;
	}
}
