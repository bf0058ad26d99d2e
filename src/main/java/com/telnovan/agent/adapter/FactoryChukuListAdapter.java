/*
 * Binds the factory delivery orders of FactoryChukuActivity and UnloginFactoryChukuActivity to
 * item_ck_chukudan rows: the order number from getDELIVERY and the order date from getDD. Rows are
 * reused through a ViewHolder kept in the view tag, so each bind resets colours and text. The
 * background alternates by position parity and turns gray on the row whose position equals the
 * static currentCkdhIndex of either activity, so the selection shows once the list is redrawn.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.agent.FactoryChukuActivity;
import com.telnovan.agent.R;
import com.telnovan.agent.UnloginFactoryChukuActivity;
import com.telnovan.agent.entity.Factory_Delivery;

import java.util.List;

public class FactoryChukuListAdapter extends BaseAdapter {

	private Context context;
	private List<Factory_Delivery> dataList;
	private LayoutInflater inflater = null;

	public FactoryChukuListAdapter(Context context, List<Factory_Delivery> dataList) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ck_chukudan, null);
			holder = new ViewHolder();
			holder.tv_ckdh = (TextView) convertView.findViewById(R.id.tv_ckdh);
			holder.tv_ckrq = (TextView) convertView.findViewById(R.id.tv_ckrq);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(Color.WHITE);
		holder.tv_ckdh.setTextColor(Color.BLACK);
		holder.tv_ckrq.setTextColor(Color.BLACK);
		// 出库单号、出库日期
		holder.tv_ckdh.setText(dataList.get(position).getDELIVERY());
		holder.tv_ckrq.setText(dataList.get(position).getDD());
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
		}
		// 选中的出库单置灰
		if (position == FactoryChukuActivity.currentCkdhIndex || position == UnloginFactoryChukuActivity.currentCkdhIndex) {
			convertView.setBackgroundColor(Color.GRAY);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_ckdh;
		TextView tv_ckrq;
	}

}
