/*
 * Shows a list of Work_ListData in a ListView, one built-in single-text row per entry, displaying
 * its getNamaO value.
 */
package com.zenreno.absen.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DataPeriode_BaseAdapter extends BaseAdapter {

	/**
	 * Stored by reference, so changes to the caller's list show once notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<Work_ListData> myList;
	private LayoutInflater inflater;

	public DataPeriode_BaseAdapter(Context context, ArrayList<Work_ListData> myList) {
		this.myList = myList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() { return myList.size(); }
	public Object getItem(int position) { return myList.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; a reused row just gets its
		// text replaced.
		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(myList.get(position).getNamaO());
		return convertView;
	}
}
