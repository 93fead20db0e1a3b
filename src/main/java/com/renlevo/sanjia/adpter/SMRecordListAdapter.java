/*
 * Backs a list of scan records. Each row is inflated from item_smrecord on first use and reused
 * afterwards, and shows the record's url and time in tv_url and tv_time. All reads go to the list
 * passed in, so getCount and getView see its current contents.
 */
package com.renlevo.sanjia.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.raldalia.m.R;
import tv.raldalia.m.bean.SMRecord;

/**
 * 扫描记录列表
 */
public class SMRecordListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SMRecord> mList;

	public SMRecordListAdapter(Context context, List<SMRecord> list) {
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
		// The position is returned as the id, and the record's own id field is not used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_smrecord, null);
		}
		// Views are found by id on every bind, including for reused rows.
		SMRecord record = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_url)).setText(record.getUrl());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(record.getTime());
		return convertView;
	}

}
