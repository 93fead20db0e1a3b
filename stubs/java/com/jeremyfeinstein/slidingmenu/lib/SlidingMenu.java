package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry here serves. Only what the app calls:
 * the menu lies behind the content, toggle() slides the content aside to open it and back to
 * close it, and the CanvasTransformer is applied to the menu's drawing as it opens.
 */
public class SlidingMenu extends FrameLayout {

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View mMenu;
	private View mContent;
	private CanvasTransformer mTransformer;
	private float mPercentOpen;
	private boolean mOpen;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View menu) {
		mMenu = menu;
		menu.setVisibility(View.INVISIBLE);
		addView(menu, 0);
	}

	public void setContent(View content) {
		mContent = content;
		addView(content);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void toggle() {
		mOpen = !mOpen;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mPercentOpen, mOpen ? 1f : 0f);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercentOpen((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setPercentOpen(float percentOpen) {
		mPercentOpen = percentOpen;
		mMenu.setVisibility(percentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		// the content moves aside by three quarters of the width, uncovering the menu
		mContent.setTranslationX(percentOpen * getWidth() * 3 / 4);
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != mMenu || mTransformer == null) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int saved = canvas.save();
		mTransformer.transformCanvas(canvas, mPercentOpen);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saved);
		return more;
	}
}
