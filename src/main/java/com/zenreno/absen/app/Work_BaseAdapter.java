/*
 * Binds a list of Work_ListData records to ListView rows, one row per record in list order. Each
 * row shows the record's date, type, outlet name and note in the four text views of the
 * adapter_work_row layout.
 */
package com.zenreno.absen.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Work_BaseAdapter extends BaseAdapter {

	private ArrayList<Work_ListData> myList;
	private LayoutInflater inflater;

	public Work_BaseAdapter(Context context, ArrayList<Work_ListData> myList) {
		this.myList = myList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() { return myList.size(); }
	public Object getItem(int position) { return myList.get(position); }
	/**
	 * The row position serves as its id, so an id names a place in the list rather than a fixed
	 * record.
	 */
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. All four fields are set again below on every call, so
		// no text from an earlier record stays in the row.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.adapter_work_row, parent, false);
		Work_ListData item = myList.get(position);
		((TextView) convertView.findViewById(R.id.tvTgl)).setText(item.getTgl());
		((TextView) convertView.findViewById(R.id.tvType)).setText(item.getType());
		((TextView) convertView.findViewById(R.id.tvOutlet)).setText(item.getNamaO());
		((TextView) convertView.findViewById(R.id.tvKet)).setText(item.getKet());
		return convertView;
	}
}
