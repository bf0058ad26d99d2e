/*
 * Shows a raw list of string maps as item_agent_barcode rows, filling one text view from the
 * "barcode" key and another from "guige", striped by position. No holder is kept, so each bind
 * looks both views up again. getDataList returns the same list object the adapter reads, so
 * changes made through it appear once the list is redrawn.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BarcodeAgentChukuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList dataList;
	private LayoutInflater inflater = null;

	public BarcodeAgentChukuAdapter(Context context, ArrayList dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}
	public ArrayList getDataList() {
		return this.dataList;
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
		// Every element must be a HashMap<String,String>; another type fails this cast, and a
		// missing "barcode" or "guige" key makes the toString call below throw
		// NullPointerException.
		Map<String,String> m = (HashMap<String,String>)dataList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_agent_barcode, null);
		}
		convertView.setBackgroundColor(Color.WHITE);
		TextView tv_barcode = (TextView) convertView.findViewById(R.id.tv_barcode);
		TextView tv_guige = (TextView)convertView.findViewById(R.id.tv_guige);
		tv_barcode.setTextColor(Color.BLACK);
		tv_barcode.setText(m.get("barcode").toString());
		tv_guige.setText(m.get("guige").toString());
		
		// Odd positions are near-opaque white and even ones pale blue, so position 0 is blue and 1
		// white.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
		}
		return convertView;
	}


}
