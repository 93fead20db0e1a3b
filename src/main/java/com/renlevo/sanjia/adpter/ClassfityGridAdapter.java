/*
 * Fills a grid with one cell per Classify in the list it was given, each cell showing only the
 * entry's title. The list is held by reference, so the count and cells follow its current
 * contents.
 */
package com.renlevo.sanjia.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.raldalia.m.R;
import tv.raldalia.m.bean.Classify;

/**
 * 小类表格
 */
public class ClassfityGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Classify> mList;

	public ClassfityGridAdapter(Context context, List<Classify> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list's order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none is offered for reuse, and its root is cast
			// directly to TextView when bound.
			convertView = View.inflate(mContext, R.layout.item_grid_fenlei, null);
		}
		((TextView) convertView).setText(mList.get(position).getTitle());
		return convertView;
	}

}
