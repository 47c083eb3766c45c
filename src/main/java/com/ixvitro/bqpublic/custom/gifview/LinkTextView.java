/*
 * A TextView whose ClickableSpans react to taps and long presses, while touches outside links are
 * left unconsumed. Every instance shares one LocalLinkMovementMethod. An ACTION_DOWN over a link
 * selects the link and schedules a long-click message 1000 ms later. Moving past 5 dp, cancelling
 * or lifting first removes that message, and a lift over a link calls its onClick. When the
 * message arrives, the handler calls the listener stored by setOnLongClickListener, and the static
 * hadLongClick flag makes the following lift skip the click.
 */
package com.ixvitro.bqpublic.custom.gifview;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gestureimageview.MathUtils;
import com.ixvitro.bqpublic.util.AndroidUtil;

public class LinkTextView extends TextView
{
	public static final int TO_DO_LONG_CLICK = 1;
	public static final int LONG_CLICK_DELAY_TIME = 1000;
	private OnLongClickListener onLongClickListener;
	/**
	 * Static, so shared by all instances; set by doLongClick and cleared by the next UP, a move
	 * past the slop, or any other action.
	 */
	private static boolean hadLongClick = false;

	/**
	 * Set by the movement method when a down or up lands on a link; returned from onTouchEvent.
	 */
	public boolean linkHit;

	public LinkTextView(Context context)
	{
		super(context);
		setMovementMethod(LocalLinkMovementMethod.getInstance());
	}

	public LinkTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setMovementMethod(LocalLinkMovementMethod.getInstance());
	}

	public LinkTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMovementMethod(LocalLinkMovementMethod.getInstance());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// A long-click message still pending after detach then finds no listener and does nothing.
		onLongClickListener = null;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// TextView.onTouchEvent passes spannable text to the movement method, which sets linkHit
		// on a link hit. Returning linkHit instead of super's result leaves touches outside links
		// to a parent such as a list row.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l)
	{
		// Does not call super, so View's own long-press handling is never registered; the listener
		// is used only by LocalLinkMovementMethod.doLongClick.
		onLongClickListener = l;
	}

	public View.OnLongClickListener getLongClickListener()
	{
		return onLongClickListener;
	}

	
	
	public static class LocalLinkMovementMethod extends LinkMovementMethod
	{
		/**
		 * Single instance for all LinkTextViews, so the touch state, currentTv and the pending
		 * message are shared; it is created by the first LinkTextView constructor.
		 */
		public static LocalLinkMovementMethod sInstance;
		private Point p;
		private boolean isActionDown = false;
		private boolean isRecord = false;
		/**
		 * Computed when the instance is created, so GlobalData.applicationContext must already be
		 * set by then.
		 */
		private final int dip5px = AndroidUtil.dip2px(GlobalData.applicationContext, 5);

		public View.OnLongClickListener listener;

		/**
		 * Created without a Looper, so handleMessage runs on the thread that built this instance.
		 */
		public LongClickHandler mHandler = new LongClickHandler();
		/**
		 * Widget of the latest touch event; doLongClick acts on it.
		 */
		public TextView currentTv;

		public static LocalLinkMovementMethod getInstance()
		{
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();

			return sInstance;
		}

		public void doLongClick()
		{
			// Sets hadLongClick only when a listener exists; with no listener, the later UP still
			// fires the link's onClick.
			if( currentTv instanceof LinkTextView)
			{
				listener = ((LinkTextView) currentTv).getLongClickListener();
				if(listener!=null)
				{
					hadLongClick = true;
					listener.onLongClick(currentTv);
				}
			}
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
		{
			currentTv = widget;
			// Compared unmasked, so every multi-touch pointer event falls to the default branch
			// and resets the gesture.
			int action = event.getAction();
			boolean result = false;

            switch (action)
            {
                case MotionEvent.ACTION_UP:
                	
                	isRecord = false;

    				mHandler.removeMessages(TO_DO_LONG_CLICK);
    				
    				// The press was cancelled by a move or another action, or the long click
    				// already ran, so this lift only clears state and never calls onClick.
    				if(!isActionDown || hadLongClick)
    				{
    					hadLongClick = false;
    					isActionDown = false;
    				    Selection.removeSelection(buffer);
    		            Touch.onTouchEvent(widget, buffer, event);
    					break;
    				}
    				
    				isActionDown = false;
    				hadLongClick = false;
                    int xx = (int) event.getX();
                    int yy = (int) event.getY();

                    // Turns view coordinates into layout coordinates by removing padding and
                    // adding scroll: x 120 with left padding 20 and scrollX 0 gives 100.
                    xx -= widget.getTotalPaddingLeft();
                    yy -= widget.getTotalPaddingTop();

                    xx += widget.getScrollX();
                    yy += widget.getScrollY();

                    Layout layout_up = widget.getLayout();
                    int line_up = layout_up.getLineForVertical(yy);
                    int off_up = layout_up.getOffsetForHorizontal(line_up, xx);

                    float right_up = layout_up.getLineRight(line_up);

                    ClickableSpan[] link_up = buffer.getSpans(off_up, off_up, ClickableSpan.class);

                    // getOffsetForHorizontal returns the nearest offset even past the line's end.
                    // The xx <= right_up test keeps a tap at 250, on a line ending at 200, from
                    // opening a link that ends that line.
                    if (link_up.length != 0 && xx <= right_up)
                    {
                        link_up[0].onClick(widget);

                        if (widget instanceof LinkTextView)
                        	{
                        	  ((LinkTextView) widget).linkHit = true;
                        	}
                        
                        result = true;
    				    
    					break;
                    }
                    else
                    {
                    	 Selection.removeSelection(buffer);
                    	 Touch.onTouchEvent(widget, buffer, event);
    					 result = false;
    					break;
                    }
                    
//                   加上一句 Selection.removeSelection(buffer) 就不会有蓝色的背景色
                case MotionEvent.ACTION_DOWN:
                	isActionDown = true;

                	int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Only the first down of a gesture is recorded; UP and the default branch
                    // reset isRecord.
                    if (!isRecord)
                    {
                        p = new Point(x, y);
						isRecord = true;
                    }

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

					float right = layout.getLineRight(line);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    // A link hit selects the span, which highlights it, and starts the 1000 ms
                    // long-click timer.
                    if (link.length != 0 && x <= right)
					{
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
						
    					  if (widget instanceof LinkTextView)
    		              {
    						  ((LinkTextView) widget).linkHit = true;
    		              }
    					  
    					  mHandler.sendEmptyMessageDelayed(TO_DO_LONG_CLICK, LONG_CLICK_DELAY_TIME);
   
    					  result = true;
					}
					else
					{
						Selection.removeSelection(buffer);

						result = false;
					}

					// Touch receives the down whether or not a link was hit.
					Touch.onTouchEvent(widget, buffer, event);

					break;

				case MotionEvent.ACTION_MOVE:

					// small moves within 5dp of the down point are ignored
					if (isRecord)
					{
						// Example: with dip5px of 10 px, a move to 8 px from the down point breaks
						// out here and keeps the long-click timer running. With no recorded down,
						// every move cancels.
						float length = MathUtils.distance(p.x, p.y, event.getX(), event.getY());

						if (!(Math.abs(length) > dip5px))
						{
							break;
						}
					}

					// A larger move cancels both the pending long click and the click the later UP
					// would fire.
					mHandler.removeMessages(TO_DO_LONG_CLICK);
					isActionDown = false;
					hadLongClick = false;
					Selection.removeSelection(buffer);
	                Touch.onTouchEvent(widget, buffer, event);

					break;
				default:

					// Covers ACTION_CANCEL and any other action: clears every flag so the next
					// gesture starts fresh.
					mHandler.removeMessages(TO_DO_LONG_CLICK);
					hadLongClick = false;

					isActionDown = false;
					isRecord = false;
					
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    
					break;
            }

            	
			// True only for a down or an up that lands on a link.
			return result;
		}
		
		/**
		 * Runs doLongClick for TO_DO_LONG_CLICK once the 1000 ms delay passes without the message
		 * being removed.
		 */
		public class LongClickHandler extends Handler
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case TO_DO_LONG_CLICK:
					doLongClick();
					break;
				default:
					break;
				}

			}
		}
	}
}
