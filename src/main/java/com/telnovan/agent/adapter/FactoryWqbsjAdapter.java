/*
 * Renders FactoryChukuWqbsj entries as factory_chuku_wqbsjlist_item rows, each showing the entry's
 * barcode and message in black on white. Rows are reused through a ViewHolder stored in the view
 * tag, and getCount and getView both read the list handed to the constructor.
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
import com.telnovan.agent.entity.FactoryChukuWqbsj;

import java.util.ArrayList;
import java.util.List;

public class FactoryWqbsjAdapter extends BaseAdapter {
	/**
	 * Public and holds the caller's list, so changes to that list show up the next time the view
	 * is redrawn.
	 */
	public List<FactoryChukuWqbsj> mHolderList = new ArrayList<FactoryChukuWqbsj>();
	LayoutInflater mInflater;
	public FactoryWqbsjAdapter(Context context,List<FactoryChukuWqbsj> list) {
		super();
		this.mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched; a reused row hands back its holder from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.factory_chuku_wqbsjlist_item, null);
			holder = new ViewHolder();
			holder.factory_chuku_wqbsj_barcode = (TextView) convertView
					.findViewById(R.id.factory_chuku_wqbsj_barcode);
			holder.factory_chuku_wqbsj_msg = (TextView) convertView.findViewById(R.id.factory_chuku_wqbsj_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Background and text colours are reset on every bind since a reused row keeps earlier
		// settings.
		convertView.setBackgroundColor(Color.WHITE);
		holder.factory_chuku_wqbsj_barcode.setTextColor(Color.BLACK);
		holder.factory_chuku_wqbsj_msg.setTextColor(Color.BLACK);
		// The barcode and message come from the entry at the same position, so the list must not
		// shrink between getCount and this call.
		holder.factory_chuku_wqbsj_barcode.setText(mHolderList.get(position).getBarcode());
		holder.factory_chuku_wqbsj_msg.setText(mHolderList.get(position).getMsg());
		
		return convertView;
	}


	class ViewHolder {
		TextView factory_chuku_wqbsj_barcode;
		TextView factory_chuku_wqbsj_msg;

	}

}
