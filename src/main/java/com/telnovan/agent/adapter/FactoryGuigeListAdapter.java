/*
 * Lists Factory_Delivery_Detail lines as item_ck_guige rows, showing MATRN, RQ, AQ, order type and
 * a formatted description, and tints each row by how AQ compares with RQ. changeColor turns each
 * line into a code stored per index in a static map, and getView picks the background from that
 * code. The constructor computes the codes once; after the list changes, changeColor has to run
 * again or rows keep the colours of the old indices. The map is static and separate from
 * ChaxunListAdapter's, shared by every instance of this class.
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

public class FactoryGuigeListAdapter extends BaseAdapter {
	private Context context;
	private List<Factory_Delivery_Detail> dataList;
	private LayoutInflater inflater = null;
	/**
	 * Index to colour code (2, 1 or 0); entries are overwritten but never cleared.
	 */
	private static Map<Integer, Integer> bgmap = new HashMap<Integer, Integer>();
	public FactoryGuigeListAdapter(Context context,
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
	 * AQ and RQ must parse as integers, otherwise NumberFormatException stops the loop partway.
	 * Example: AQ "12", RQ "12" gives 2; AQ "4", RQ "12" gives 1; AQ "0", RQ "12" gives 0.
	 */
	public static void changeColor(List<Factory_Delivery_Detail> dataList){
		for(int i = 0;i<dataList.size();i++){
			int sjsl = Integer.parseInt(dataList.get(i).getAQ());
			int xqsl = Integer.parseInt(dataList.get(i).getRQ());
			if(sjsl>=xqsl){
				 bgmap.put(i, 2);
			}
			else if(sjsl>0){
				bgmap.put(i, 1);
			}
			else if(sjsl==0){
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
			// Each call inflates a new row and ignores convertView, so the holder is only a local
			// grouping of the lookups.
			rowView = inflater.inflate(R.layout.item_ck_guige, null);
			holder = new ViewHolder();
			holder.tv_ck_guige = (TextView) rowView
					.findViewById(R.id.tv_ck_guige);
			holder.tv_ck_xqsl = (TextView) rowView.findViewById(R.id.tv_ck_xqsl);
			holder.tv_ck_sjsl = (TextView) rowView.findViewById(R.id.tv_ck_sjsl);
			holder.tv_ck_ggdesrc = (TextView) rowView.findViewById(R.id.tv_ck_ggdesrc);
			holder.ll_background = (LinearLayout)rowView.findViewById(R.id.ggadapter_backgroud);
			holder.tv_ordertype = (TextView)rowView.findViewById(R.id.tv_ordertype);
			holder.tv_ck_guige.setTextColor(Color.BLACK);
			holder.tv_ck_xqsl.setTextColor(Color.BLACK);
			holder.tv_ck_sjsl.setTextColor(Color.BLACK);
			holder.tv_ck_ggdesrc.setTextColor(Color.BLACK);
			holder.tv_ck_guige.setText(dataList.get(position).getMATRN());
			holder.tv_ck_xqsl.setText(dataList.get(position).getRQ());
			holder.tv_ck_sjsl.setText(dataList.get(position).getAQ());
			holder.tv_ordertype.setText(dataList.get(position).getORDER_TYPE());
			// The raw DESCR is passed through BaseActivity.getGuigeStr before display.
			holder.tv_ck_ggdesrc.setText(BaseActivity.getGuigeStr(dataList.get(position).getDESCR()));
			
		
		// If changeColor never saw this index the layout's default background stays; otherwise 2
		// and 1 use colour resources and 0 is white.
		if(bgmap.get(position)!=null){
			if (bgmap.get(position)==2){
				holder.ll_background.setBackgroundResource(R.color.adpter_gg_bgcolor);
			}
			else if(bgmap.get(position)==1){
				holder.ll_background.setBackgroundResource(R.color.adpter_gg_bgcolor1);
			}
			else if(bgmap.get(position)==0){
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
		LinearLayout ll_background;
		TextView tv_ordertype;
	}

}
