/*
 * Shows a list of string maps as item_ck_chukudan rows, putting the "tmcode" value in one text
 * view and the "time" value in the other. Rows are reused through a ViewHolder kept in the view
 * tag, and the position serves as the item id.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.agent.R;

import java.util.List;
import java.util.Map;

public class PopupTqListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,String>> dataList;
	private LayoutInflater inflater = null;
	
	public PopupTqListAdapter(Context context,List<Map<String,String>> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row is searched for its views; a reused one returns its holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ck_chukudan, null);
			holder = new ViewHolder();
			holder.tv_ckdh = (TextView) convertView.findViewById(R.id.tv_ckdh);
			holder.tv_ckrq = (TextView)convertView.findViewById(R.id.tv_ckrq);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colours are reset on each bind because a reused row may carry earlier settings.
		convertView.setBackgroundColor(Color.WHITE);
		holder.tv_ckdh.setTextColor(Color.BLACK);
		holder.tv_ckrq.setTextColor(Color.BLACK);
		// Only the "tmcode" and "time" keys are read; any other entries in the map are not shown.
		holder.tv_ckdh.setText(dataList.get(position).get("tmcode"));
		holder.tv_ckrq.setText(dataList.get(position).get("time"));
		return convertView;
	}

	private class ViewHolder {
		TextView tv_ckdh;
		TextView tv_ckrq;
	}

}
