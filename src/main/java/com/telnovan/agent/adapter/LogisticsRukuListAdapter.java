/*
 * Binds Factory_Delivery records to item_rk_rukudan rows showing getDELIVERY, getRQ and getAQ.
 * Rows are reused through a ViewHolder in the view tag, so every bind sets colours and text again.
 * The background stripes by position and turns gray when the position equals the static
 * currentCkdhIndex of any of three activities, which means changing one of those fields only takes
 * effect once the list is redrawn.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.agent.AgentRukuActivity;
import com.telnovan.agent.FactoryChukuActivity;
import com.telnovan.agent.LogisticsRukuActivity;
import com.telnovan.agent.R;
import com.telnovan.agent.entity.Factory_Delivery;

import java.util.List;

public class LogisticsRukuListAdapter extends BaseAdapter {

	private Context context;
	private List<Factory_Delivery> dataList;
	private LayoutInflater inflater = null;
	
	public LogisticsRukuListAdapter(Context context,List<Factory_Delivery> dataList) {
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
		// Ids are just positions, so they shift when records are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent; the holder stored in the tag lets reused rows skip the
			// view lookups.
			convertView = inflater.inflate(R.layout.item_rk_rukudan, null);
			holder = new ViewHolder();
			holder.tv_rkdh = (TextView) convertView.findViewById(R.id.tv_rkdh);
			holder.tv_xqsl = (TextView)convertView.findViewById(R.id.tv_xqsl);
			holder.tv_sjsl = (TextView)convertView.findViewById(R.id.tv_sjsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(Color.WHITE);
		// Text colours are set on each bind because reused rows keep old values.
		holder.tv_rkdh.setTextColor(Color.BLACK);
		holder.tv_xqsl.setTextColor(Color.BLACK);
		holder.tv_sjsl.setTextColor(Color.BLACK);
		holder.tv_rkdh.setText(dataList.get(position).getDELIVERY());
		holder.tv_xqsl.setText(dataList.get(position).getRQ());
		holder.tv_sjsl.setText(dataList.get(position).getAQ());
		// Odd positions are near-opaque white, even ones pale blue: row 0 blue, row 1 white.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
		}
		// Checked after the stripe so gray overrides it; a match on any of the three indices is
		// enough.
		if(position==FactoryChukuActivity.currentCkdhIndex||position==LogisticsRukuActivity.currentCkdhIndex||position==AgentRukuActivity.currentCkdhIndex){
			convertView.setBackgroundColor(Color.GRAY);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_rkdh;
		TextView tv_xqsl;
		TextView tv_sjsl;
	}

}
