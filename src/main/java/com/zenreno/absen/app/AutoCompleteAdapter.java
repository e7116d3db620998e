/*
 * Shows a filtered dropdown list: the Filter replaces the adapter's shown entries with those
 * containing the typed text, ignoring case. Filtering runs in performFiltering, and publishResults
 * rebuilds the shown list from scratch.
 */
package com.zenreno.absen.app;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

	/**
	 * Full unfiltered list that is never changed after construction, so each filter pass starts
	 * from every item rather than from the last result.
	 */
	private final List<String> items;
	private final Filter filter = new Filter() {
		// Offers the items that contain the typed text, ignoring case
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<String> found = new ArrayList<String>();
			// A null constraint becomes the empty string, which every item contains, so clearing
			// the text shows the whole list again; e.g. typing "AN" keeps "Bandung".
			String typed = constraint == null ? "" : constraint.toString().toLowerCase();
			for (String item : items) {
				if (item.toLowerCase().contains(typed))
					found.add(item);
			}
			FilterResults results = new FilterResults();
			results.values = found;
			results.count = found.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			clear();
			if (results.values != null)
				addAll((List<String>) results.values);
			notifyDataSetChanged();
		}
	};

	public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		// The shown list and items are separate copies of objects, so clear() in publishResults
		// empties only the shown copy and later edits to the caller's list reach neither.
		super(context, resource, textViewResourceId, new ArrayList<String>(objects));
		items = new ArrayList<String>(objects);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
