/*
 * Shows a list of AgentChukuSuccess records as rows of three text columns, using the usual Android
 * adapter view-holder pattern. getCount follows the size of the list the caller passed in. getView
 * inflates agent_chuku_successlist_item only when there is no recycled row, stores the looked-up
 * TextViews in the row's tag, and on every call fills them from the record at that position: the
 * formatted Ggdesc, then Rq, then Aq.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.telnovan.agent.R;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.entity.AgentChukuSuccess;

import java.util.ArrayList;
import java.util.List;

public class SuccessAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	/**
	 * The empty list is only a default: the constructor replaces it with the caller's own list, so
	 * the adapter reads that list directly, and a null argument makes getCount throw.
	 */
	public List<AgentChukuSuccess> mHolderList = new ArrayList<AgentChukuSuccess>();

	public SuccessAdapter(Context context, List<AgentChukuSuccess> list) {
		mInflater = LayoutInflater.from(context);
		this.mHolderList = list;
	}

	@Override
	public int getCount() {
		return mHolderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView agent_chuku_success_guige, agent_chuku_success_xsl, agent_chuku_success_sl;
		HorizontalScrollView scrollView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row handed back for reuse already carries its ViewHolder as its tag, so the
		// findViewById lookups run only once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.agent_chuku_successlist_item, null);
			holder = new ViewHolder();
			holder.agent_chuku_success_guige = (TextView) convertView
					.findViewById(R.id.agent_chuku_success_guige);
			holder.agent_chuku_success_xsl = (TextView) convertView
					.findViewById(R.id.agent_chuku_success_xsl);
			holder.agent_chuku_success_sl = (TextView) convertView
					.findViewById(R.id.agent_chuku_success_sl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Colours are set on every bind, not only at inflation, so a reused row always ends up
		// white with black text whatever was set on it before.
		convertView.setBackgroundColor(Color.WHITE);
		holder.agent_chuku_success_guige.setTextColor(Color.parseColor("#000000"));
		holder.agent_chuku_success_xsl.setTextColor(Color.parseColor("#000000"));
		holder.agent_chuku_success_sl.setTextColor(Color.parseColor("#000000"));
		holder.agent_chuku_success_guige.setText(Tools.formatGuige(mHolderList.get(position).getGgdesc(), 1));
		holder.agent_chuku_success_xsl.setText(mHolderList.get(position).getRq());
		holder.agent_chuku_success_sl.setText(mHolderList.get(position).getAq());
		return convertView;
	}

}
