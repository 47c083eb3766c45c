/*
 * Plays an animated GIF in an ImageView by decoding every frame up front into a list of bitmaps
 * with delays, then showing them one at a time from the view's own message queue. setImagePath and
 * setImageResource decode the frames and pass the list to play. play shows frame 0 and posts the
 * view itself as a Runnable. run then advances current, shows that frame and posts itself again.
 * The frames and current fields are shared by play, run and the attach callbacks. stop clears them
 * so that only one chain of posted callbacks runs at a time.
 */
package com.util.androidgiflib;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that plays a GIF frame by frame, each frame shown for its own delay.
 */
public class GifImageView extends ImageView implements Runnable
{
	/** Frames being played, or null when the view shows a still picture. */
	private List<GifFrame> frames;
	/**
	 * Index into frames of the frame now shown. play resets it to 0, and only run advances it,
	 * wrapping at the list size.
	 */
	private int current;

	public GifImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Plays the GIF file at path.
	 *
	 * @return false when the file cannot be read as a GIF; the view is then left as it was
	 */
	public boolean setImagePath(String path)
	{
		if (path == null)
		{
			return false;
		}
		List<GifFrame> decoded;
		try
		{
			decoded = decode(new FileInputStream(path));
		}
		catch (IOException e)
		{
			return false;
		}
		if (decoded == null)
		{
			return false;
		}
		play(decoded);
		return true;
	}

	/**
	 * Plays a GIF drawable (the gif_* faces); any other drawable is shown as a still picture.
	 */
	@Override
	public void setImageResource(int resId)
	{
		List<GifFrame> decoded = null;
		try
		{
			decoded = decode(getResources().openRawResource(resId));
		}
		catch (Resources.NotFoundException e)
		{
		}
		if (decoded != null)
		{
			play(decoded);
		}
		else
		{
			// stop clears frames and removes the pending callback, so a queued run cannot replace
			// the still picture set next.
			stop();
			super.setImageResource(resId);
		}
	}

	@Override
	public void run()
	{
		// A still picture or a one-frame GIF has nothing to advance, and returning without posting
		// again ends the chain.
		if (frames == null || frames.size() < 2)
		{
			return;
		}
		// Wraps around: with 3 frames, current 2 becomes 0, so the animation loops without end.
		current = (current + 1) % frames.size();
		GifFrame frame = frames.get(current);
		setImageBitmap(frame.image);
		// Waits the delay of the frame just shown (milliseconds, as postDelayed takes it), so each
		// frame stays up for its own delay.
		postDelayed(this, frame.delay);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (frames != null && frames.size() > 1)
		{
			// Removing the callback first keeps a re-attach from starting a second chain; the
			// restart waits the current frame's full delay again.
			removeCallbacks(this);
			postDelayed(this, frames.get(current).delay);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	private void play(List<GifFrame> decoded)
	{
		// Cancels the old chain before the lists are swapped. Without it, the old and new
		// callbacks would both advance current.
		stop();
		frames = decoded;
		current = 0;
		setImageBitmap(frames.get(0).image);
		// A single frame is shown once and never posted.
		if (frames.size() > 1)
		{
			postDelayed(this, frames.get(0).delay);
		}
	}

	private void stop()
	{
		removeCallbacks(this);
		frames = null;
	}

	/**
	 * Decodes every frame of the stream and closes it; null when no frame could be read.
	 */
	private List<GifFrame> decode(InputStream is)
	{
		GifImgHelperUtil decoder = new GifImgHelperUtil();
		try
		{
			decoder.read(is);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
		int count = decoder.getFrameCount();
		if (count == 0)
		{
			return null;
		}
		List<GifFrame> list = new ArrayList<GifFrame>(count);
		// The decoder hands out frames in order: getImage gives the first, and each nextBitmap
		// call gives the next. getDelay looks delays up by index, so the loop starts at 1 and
		// calls nextBitmap count-1 times.
		list.add(new GifFrame(decoder.getImage(), decoder.getDelay(0)));
		for (int i = 1; i < count; i++)
		{
			list.add(new GifFrame(decoder.nextBitmap(), decoder.getDelay(i)));
		}
		return list;
	}
}
