/*
 * Shows chat text with its face codes replaced by looping GIF animations. setSpannableText stops
 * the previous text's animations, sets a static face-span version of the new content, then calls
 * run. run rebuilds a SpannableString with one GifTextDrawable per entry in FacesConverter's face
 * list and posts the new text, and the start of every animation, to the view's message queue. Each
 * drawable drives its own frames by reposting itself on this view. onDetachedFromWindow stops the
 * drawables and nulls instance, which ends that reposting.
 */
package com.ixvitro.bqpublic.custom.gifview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.faces.FacePos;
import com.ixvitro.bqpublic.faces.FacesConverter;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifTextView extends LinkTextView implements Runnable
{
	private Context context;
	/**
	 * Indexed by FacePos.id to pick the raw GIF resource for each face; shared by all instances.
	 */
	private static int[] faceIds = FacesConverter.getFaceGifIds();
	/**
	 * Nulled on detach; the posted text updates and every GifTextDrawable's frame loop check it
	 * before touching the view.
	 */
	private GifTextView instance = null;
	private List<FacePos> faceList = new ArrayList<FacePos>();

	/**
	 * Drawables animating the current text, kept so the next setSpannableText or a detach can stop
	 * them.
	 */
	private GifObj gifObj = null;

	private String content = "";

	public GifTextView(Context context)
	{
		super(context);
		this.instance = this;
		this.context = context;
	}

	public GifTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.instance = this;
		this.context = context;
	}

	public GifTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.instance = this;
		this.context = context;
	}
	
	public void setSpannableText(String content)
	{
		// A list row is detached while it waits in the list's scrap heap and is bound again
		// before it is re-attached.
		instance = this;
		// Once run has executed, faceList refers to the FacesConverter's own list, so this clear
		// empties that shared list before getFacesSpannableString is called.
		synchronized (faceList)
		{
			faceList.clear();
		}
		
		// Shows the faces as static spans at once; run replaces this text unless the face list
		// holds 10 or more entries, so with 12 faces this static text stays.
		setText(StringUtil.getChatContentWithSpan(content, FacesConverter.getInstance().getFacesSpannableString(GlobalData.applicationContext, content, getLineHeight())));
		
		// The previous text's drawables are stopped before new ones are built; a stopped
		// GifTextDrawable never reschedules itself.
		if(gifObj!=null)
		{
			synchronized (gifObj)
			{
				for(GifTextDrawable item:gifObj.getGifTextDrawableList())
				{
					item.stop();
				}
				
				gifObj.getGifTextDrawableList().clear();
				
				gifObj = null;
			}
		}

		this.content = content;

		// Called directly on the current thread; only the view updates inside run are posted.
		run();
	}

	@Override
	public void run()
	{
		SpannableString ss = new SpannableString(content);

		final List<GifTextDrawable> mFaceList = new ArrayList<GifTextDrawable>();

		// Takes the converter's list object itself, not a copy. 1 to 9 entries give animated
		// faces, 0 gives the plain content, and 10 or more leave the text set earlier.
		faceList = FacesConverter.getInstance().faceList;
		if(faceList.size() < 10)
		{
			if (faceList.size() > 0)
			{
				synchronized (faceList)
				{
					for (FacePos facePos : faceList)
					{
						GifTextDrawable mFace = new GifTextDrawable();

						GifImgHelperUtil gHelper = new GifImgHelperUtil();
						// A face whose resource cannot be opened or decoded is skipped and its
						// range stays plain in ss; the remaining faces are still built.
						try
						{
							InputStream is = context.getResources().openRawResource(faceIds[facePos.id]);
							gHelper.read(is);
							BitmapDrawable bd = new BitmapDrawable(gHelper.getImage());
							// The first frame comes from getImage and later frames from
							// nextBitmap, each with its own delay from getDelay.
							mFace.addFrame(bd, gHelper.getDelay(0));
							for (int i = 1; i < gHelper.getFrameCount(); i++)
							{
								mFace.addFrame(new BitmapDrawable(gHelper.nextBitmap()), gHelper.getDelay(i));
							}

							float faceH = bd.getIntrinsicHeight();
							float faceW = bd.getIntrinsicWidth();

							faceH = AndroidUtil.dip2px(context, faceH);
							faceW = AndroidUtil.dip2px(context, faceW);

							// scale the face to the line height, keeping its aspect ratio
							float x = faceH / instance.getLineHeight();
							
							// Example: a face of 48 by 48 after conversion and a line height of 40
							// px give x = 1.2, so the face is drawn 40 by 40.
							faceW = faceW / x;
							faceH = instance.getLineHeight();
							
							mFace.setBounds(0, 0, (int)faceW, (int)faceH);
							mFace.setOneShot(false);

							ImageSpan span = new ImageSpan((Drawable) mFace, ImageSpan.ALIGN_BOTTOM);
							ss.setSpan(span, facePos.start, facePos.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mFaceList.add(mFace);
						}
						catch (Resources.NotFoundException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				StringUtil.getChatContentWithSpan(content, ss);

				// Stored before the post, so a later setSpannableText or detach can stop these
				// drawables even if the posted runnable has not run yet.
				gifObj = new GifObj(mFaceList);

				instance.post(new Runnable()
				{
					@Override
					public void run()
					{
						// After a detach the text is not set. The drawables are still started, but
						// their scheduleSelf does nothing while instance is null.
						if(instance!=null)
							instance.setText(ss);
						
						for (GifTextDrawable item : mFaceList)
							item.start();
					}
				});
			}
			else
			{
				StringUtil.getChatContentWithSpan(content, ss);

				instance.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(instance!=null)
							instance.setText(ss);
					}
				});
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Stops every animation of the current text; nulling instance below also ends any frame
		// loop still queued.
		if(gifObj != null)
		{
			synchronized (gifObj)
			{
				for(GifTextDrawable item:gifObj.getGifTextDrawableList())
				{
					item.stop();
				}

				gifObj.getGifTextDrawableList().clear();

				gifObj = null;
			}
		}

		synchronized (faceList)
		{
			faceList.clear();
		}

		instance = null;
	}

	/**
	 * AnimationDrawable whose frames are advanced through the host view's message queue instead of
	 * the default scheduleSelf path.
	 */
	public class GifTextDrawable extends AnimationDrawable
	{
		private int curFrame = -1;
		private boolean Stop = false;

		@Override
		public void invalidateDrawable(Drawable who)
		{
			super.invalidateDrawable(who);
		}

		@Override
		public boolean selectDrawable(int idx)
		{
			// Records the shown frame so scheduleSelf can wait for that frame's own duration.
			curFrame = idx;
			return super.selectDrawable(idx);
		}

		@Override
		public void scheduleSelf(Runnable what, long when)
		{
			// Ignores the given time. It reposts this drawable, whose run advances the frame,
			// after the current frame's duration, so a frame delay of 100 ms means the next frame
			// 100 ms later.
			if (!Stop && instance!=null)
			{
				instance.postInvalidate();
				instance.postDelayed(this, getDuration(curFrame));
			}
		}

		@Override
		public void stop()
		{
			super.stop();
			// Set after super.stop and never cleared, so a stopped drawable cannot be restarted.
			Stop = true;
		}
	}

	private class GifObj
	{
		private List<GifTextDrawable> drawableList = new ArrayList<GifTextDrawable>();

		public GifObj(List<GifTextDrawable> drawableList)
		{
			this.drawableList = drawableList;
		}

		public List<GifTextDrawable> getGifTextDrawableList()
		{
			return drawableList;
		}
	}
}
