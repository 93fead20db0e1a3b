/*
 * Pages a ViewPager through a fixed array of drawables, one ImageView per page stretched with
 * FIT_XY to fill it. Pages are built when the pager asks for them and removed when it drops them,
 * and the ImageView itself is the page key, which is why isViewFromObject compares by identity.
 */
package com.renlevo.sanjia.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 欢迎页，每张图片一页
 */
public class LoadingAdapter extends PagerAdapter {

	private Context mContext;
	private Drawable[] mDrawables;

	public LoadingAdapter(Context context, Drawable[] drawables) {
		this.mContext = context;
		this.mDrawables = drawables;
	}

	@Override
	public int getCount() {
		return mDrawables.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(mDrawables[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view the pager hands back keeps pages from piling up in the container as
		// the user swipes.
		container.removeView((View) object);
	}

}
