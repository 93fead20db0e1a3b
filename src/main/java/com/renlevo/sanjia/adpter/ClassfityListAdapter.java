/*
 * Adapter that draws a list of Classify items as rows showing each title, with exactly one
 * selected row in red on the checked background and every other row in black on the plain
 * background. The selection starts at position 0 and moves only through upDateViewStyle, which
 * triggers a redraw so getView restyles every visible row.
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

public class ClassfityListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Classify> mList;
	/**
	 * Index of the highlighted row; 0 highlights the first item until upDateViewStyle is called.
	 */
	private int mSelected = 0;

	public ClassfityListAdapter(Context context, List<Classify> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Also inflates a fresh row when a recycled view has no holder tag, so the cast in the
		// else branch never gets null.
		if (convertView == null||convertView.getTag()==null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_list_fenlei, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.view = convertView.findViewById(R.id.rl_view);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getTitle());
		if(position==mSelected){
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.view.setBackgroundResource(R.drawable.classify_checked);
		} else {
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.view.setBackgroundResource(R.drawable.classify);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		View view;
	}

	/**
	 * Any int is accepted; a position outside the list simply leaves no row highlighted.
	 */
	public void upDateViewStyle(int position) {
		mSelected = position;
		notifyDataSetChanged();
	}

}
