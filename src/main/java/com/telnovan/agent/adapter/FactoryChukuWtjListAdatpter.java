/*
 * Shows the pending (not yet submitted) barcodes of FactoryChukuNotSubmitActivity as item_ck_wtj
 * rows, each with a check box and the barcode. The check state of every row lives in the static
 * map from getIsSelected, keyed by position; the constructor sets every row of the new list to
 * false, so no state is carried over from an earlier list. Row clicks reach the ListView because
 * the check box takes neither focus nor clicks; the activity toggles it through the holder kept
 * in the row's tag.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnovan.agent.R;

import java.util.HashMap;
import java.util.List;

public class FactoryChukuWtjListAdatpter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater = null;
	// 记录每个条目的选中状态
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public FactoryChukuWtjListAdatpter(Context context, List<String> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		isSelected.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotsubmitViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ck_wtj, null);
			holder = new NotsubmitViewHolder();
			holder.wtj_cb = (CheckBox) convertView.findViewById(R.id.wtj_checkbox);
			holder.wtj_text = (TextView) convertView.findViewById(R.id.wtj_text);
			convertView.setTag(holder);
		} else {
			holder = (NotsubmitViewHolder) convertView.getTag();
		}
		holder.wtj_text.setTextColor(Color.BLACK);
		holder.wtj_text.setText(list.get(position));
		Boolean checked = isSelected.get(position);
		holder.wtj_cb.setChecked(checked != null && checked);
		return convertView;
	}

	public static class NotsubmitViewHolder {
		public CheckBox wtj_cb;
		public TextView wtj_text;
	}

}
