/*
 * Filterable suggestion list for the store-name AutoCompleteTextViews. Each row is the given
 * layout with the item's toString in its TextView. Until something is typed, and for an empty
 * text, every item is listed, so a tap that opens the drop-down shows the whole list. Typed text
 * keeps the items that contain it, ignoring case, in their original order; maxMatch caps how many
 * are kept, -1 keeps all. getItem returns the original object, so the chosen text is the item's
 * own text.
 */
package com.telnovan.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAdapter<T> extends BaseAdapter implements Filterable {

	private List<T> allObjects;
	private List<T> objects;
	private int resource;
	private int maxMatch;
	private LayoutInflater inflater = null;
	private SearchFilter filter;

	public SearchAdapter(Context context, int resource, T[] objects, int maxMatch) {
		super();
		this.resource = resource;
		this.maxMatch = maxMatch;
		this.allObjects = new ArrayList<T>(Arrays.asList(objects));
		this.objects = allObjects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		TextView text;
		if (convertView instanceof TextView) {
			text = (TextView) convertView;
		} else {
			text = (TextView) convertView.findViewById(android.R.id.text1);
		}
		text.setText(String.valueOf(objects.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	private class SearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<T> result = new ArrayList<T>();
			// 输入为空时显示全部
			String key = constraint == null ? "" : constraint.toString().toLowerCase();
			for (T item : allObjects) {
				if (maxMatch != -1 && result.size() >= maxMatch) {
					break;
				}
				if (key.length() == 0 || String.valueOf(item).toLowerCase().contains(key)) {
					result.add(item);
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			objects = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
