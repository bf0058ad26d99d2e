/*
 * Root layout of the screens that close with a swipe. A horizontal swipe across it, longer than a
 * third of its width and more sideways than up or down, calls SlidingFinish on the listener once
 * the finger lifts; the listener decides what happens, the layout itself never finishes anything.
 * A swipe is only taken over from a child once the finger has moved sideways past the touch slop,
 * so lists inside keep their vertical scrolling and children keep their clicks.
 */
package com.telnovan.agent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {

	private OnTouchActivitySlidingListener listener;
	private int touchSlop;
	// 按下时的坐标
	private float downX;
	private float downY;

	public SlidingRelativeLayout(Context context) {
		this(context, null);
	}

	public SlidingRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置滑动关闭的监听
	 */
	public void SetOnTouchActivitySlidingListener(OnTouchActivitySlidingListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// 横向滑动时拦截，由本布局处理
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Kept so that the rest of a swipe starting on empty space still arrives here.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > getWidth() / 3 && dx > Math.abs(ev.getY() - downY) && listener != null) {
				listener.SlidingFinish();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnTouchActivitySlidingListener {
		/**
		 * 滑动完成
		 */
		void SlidingFinish();
	}
}
