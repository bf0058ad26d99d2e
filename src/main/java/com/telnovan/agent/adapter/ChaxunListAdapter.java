/*
 * Lists Factory_Delivery_Detail lines as item_chaxun rows and tints each row by comparing its AQ
 * with its RQ. changeColor parses both as integers and stores a code per index in a static map,
 * and getView reads that code to choose the row background. The constructor runs changeColor once,
 * so the codes match the list as it was then; if the list changes, changeColor must be called
 * again before redrawing. Because the map is static, all instances of this adapter share it.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovan.agent.BaseActivity;
import com.telnovan.agent.R;
import com.telnovan.agent.entity.Factory_Delivery_Detail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChaxunListAdapter extends BaseAdapter {

	private Context context;
	private List<Factory_Delivery_Detail> dataList;
	private LayoutInflater inflater = null;
	/**
	 * Maps a list index to 2, 1 or 0; entries are only added or overwritten, never removed, so
	 * indices past a shorter new list keep old codes.
	 */
	private static Map<Integer, Integer> bgmap = new HashMap<Integer, Integer>();

	public ChaxunListAdapter(Context context,
			List<Factory_Delivery_Detail> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
		changeColor(dataList);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Both fields must be decimal integer strings, or parseInt throws NumberFormatException and
	 * leaves the codes written so far. Examples: AQ "10", RQ "8" gives 2; AQ "3", RQ "8" gives 1;
	 * AQ "0", RQ "8" gives 0; AQ "0", RQ "0" gives 2 because the first test wins.
	 */
	public static void changeColor(List<Factory_Delivery_Detail> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			int sjsl = Integer.parseInt(dataList.get(i).getAQ());
			int xqsl = Integer.parseInt(dataList.get(i).getRQ());
			if (sjsl >= xqsl) {
				bgmap.put(i, 2);
			} else if (sjsl > 0) {
				bgmap.put(i, 1);
			} else if (sjsl == 0) {
				bgmap.put(i, 0);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ViewHolder holder = null;
		// A fresh row is inflated on every call and convertView is ignored, so nothing carries
		// over from a reused view.
		rowView = inflater.inflate(R.layout.item_chaxun, null);
		holder = new ViewHolder();
		holder.tv_ck_guige = (TextView) rowView.findViewById(R.id.tv_cx_guige);
		holder.tv_ck_xqsl = (TextView) rowView.findViewById(R.id.tv_cx_xqsl);
		holder.tv_ck_sjsl = (TextView) rowView.findViewById(R.id.tv_cx_sjsl);
		holder.tv_ck_ggdesrc = (TextView) rowView
				.findViewById(R.id.tv_cx_ggdesrc);
		holder.tv_ck_thsl = (TextView) rowView.findViewById(R.id.tv_cx_thsl);
		holder.ll_background = (LinearLayout) rowView
				.findViewById(R.id.ggadapter_backgroud);
		holder.tv_ordertype = (TextView) rowView
				.findViewById(R.id.tv_ordertype);
		holder.tv_ck_guige.setTextColor(Color.BLACK);
		holder.tv_ck_xqsl.setTextColor(Color.BLACK);
		holder.tv_ck_sjsl.setTextColor(Color.BLACK);
		holder.tv_ck_ggdesrc.setTextColor(Color.BLACK);
		holder.tv_ck_thsl.setTextColor(Color.BLACK);
		holder.tv_ck_guige.setText(dataList.get(position).getMATRN());
		holder.tv_ck_xqsl.setText(dataList.get(position).getRQ());
		holder.tv_ck_sjsl.setText(dataList.get(position).getAQ());
		holder.tv_ordertype.setText(dataList.get(position).getORDER_TYPE());
		holder.tv_ck_thsl.setText(dataList.get(position).getTQ());
		// The description is passed through BaseActivity.getGuigeStr before it is shown.
		holder.tv_ck_ggdesrc.setText(BaseActivity
				.getGuigeStr(dataList.get(position).getDESCR()));
		// With no code for this position the layout's own background is left; codes 2 and 1 use
		// colour resources and 0 sets plain white.
		if (bgmap.get(position) != null) {
			if (bgmap.get(position) == 2) {
				holder.ll_background
						.setBackgroundResource(R.color.adpter_gg_bgcolor);
			} else if (bgmap.get(position) == 1) {
				holder.ll_background
						.setBackgroundResource(R.color.adpter_gg_bgcolor1);
			} else if (bgmap.get(position) == 0) {
				holder.ll_background.setBackgroundColor(Color.WHITE);
			}
		}
		return rowView;

	}

	private class ViewHolder {
		TextView tv_ck_guige;
		TextView tv_ck_xqsl;
		TextView tv_ck_sjsl;
		TextView tv_ck_ggdesrc;
		TextView tv_ck_thsl;
		LinearLayout ll_background;
		TextView tv_ordertype;
	}

}
