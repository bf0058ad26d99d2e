/*
 * Binds a list of Factory_Delivery records to item_rk_agent_rukudan rows, one row per record, with
 * getDELIVERY, getRQ and getAQ in three text views. Rows are reused through a ViewHolder kept in
 * the view tag, so each bind resets colours and text. The background alternates by position parity
 * and turns gray when the position equals the static currentCkdhIndex of any of three activities,
 * so the highlight only moves when one of those fields changes and the list is redrawn.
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

public class AgentRukuListAdapter extends BaseAdapter {

	private Context context;
	private List<Factory_Delivery> dataList;
	private LayoutInflater inflater = null;

	public AgentRukuListAdapter(Context context, List<Factory_Delivery> dataList) {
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
		// The position doubles as the id, so ids follow list order rather than the record itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent; the holder goes into the view tag so later binds of this
			// view skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.item_rk_agent_rukudan, null);
			holder = new ViewHolder();
			holder.tv_agent_rkdh = (TextView) convertView.findViewById(R.id.tv_agent_rkdh);
			holder.tv_agent_xqsl = (TextView)convertView.findViewById(R.id.tv_agent_xqsl);
			holder.tv_agent_sjsl = (TextView)convertView.findViewById(R.id.tv_agent_sjsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(Color.WHITE);
		// Text colours are set on every bind because a reused row keeps whatever an earlier
		// position gave it.
		holder.tv_agent_rkdh.setTextColor(Color.BLACK);
		holder.tv_agent_xqsl.setTextColor(Color.BLACK);
		holder.tv_agent_sjsl.setTextColor(Color.BLACK);
		holder.tv_agent_rkdh.setText(dataList.get(position).getDELIVERY());
		holder.tv_agent_xqsl.setText(dataList.get(position).getRQ());
		holder.tv_agent_sjsl.setText(dataList.get(position).getAQ());
		// Odd positions get a near-opaque white and even ones a pale blue: position 0 is blue, 1
		// white, 2 blue.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
		}
		// Runs after the stripe so gray wins; a match against any one of the three indices is
		// enough, whichever activity set it.
		if(position==FactoryChukuActivity.currentCkdhIndex||position==LogisticsRukuActivity.currentCkdhIndex||position==AgentRukuActivity.currentCkdhIndex){
			convertView.setBackgroundColor(Color.GRAY);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_agent_rkdh;
		TextView tv_agent_xqsl;
		TextView tv_agent_sjsl;
	}

}
