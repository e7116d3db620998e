/*
 * Binds a list of DataListItenary to adapter_itenary_row rows, showing each entry's user, outlet
 * name and goals.
 */
package com.zenreno.absen.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Itenary_BaseAdapter extends BaseAdapter {

	/**
	 * Stored by reference and read at each getCount and getView, so edits appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<DataListItenary> myList;
	private LayoutInflater inflater;

	public Itenary_BaseAdapter(Context context, ArrayList<DataListItenary> myList) {
		this.myList = myList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() { return myList.size(); }
	public Object getItem(int position) { return myList.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and all three texts are overwritten, so no value from an
		// earlier position remains.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.adapter_itenary_row, parent, false);
		DataListItenary item = myList.get(position);
		((TextView) convertView.findViewById(R.id.tvUser)).setText(item.getUser());
		((TextView) convertView.findViewById(R.id.tvOutlet)).setText(item.getNamaO());
		((TextView) convertView.findViewById(R.id.tvGoals)).setText("Goals : " + item.getGoals());
		return convertView;
	}
}
