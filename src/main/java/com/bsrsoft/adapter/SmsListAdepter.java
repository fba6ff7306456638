/*
 * Lists RootDataobj items in the platform's two-line list row, with each item's name on the first
 * line and its info on the second.
 */
package com.bsrsoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each item's name with its info below it.
 */
public class SmsListAdepter extends ArrayAdapter<RootDataobj> {

	public SmsListAdepter(Context context, ArrayList<RootDataobj> items) {
		// Naming text1 makes the parent adapter fill it from the item's toString first; getView
		// then overwrites it with the name.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).info);
		return view;
	}
}
