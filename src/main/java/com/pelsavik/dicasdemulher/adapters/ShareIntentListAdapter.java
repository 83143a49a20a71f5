/*
 * Lists the apps that can take a share. The base ArrayAdapter builds and recycles a
 * simple_list_item_1 TextView for each ResolveInfo, and getView then writes the app's label into
 * it and puts the app's icon at the row's start.
 */
package com.pelsavik.dicasdemulher.adapters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per app that takes the share: its icon beside its label. getItem gives the ResolveInfo.
 */
public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {
	private PackageManager packageManager;

	public ShareIntentListAdapter(Activity context, List<ResolveInfo> apps) {
		super(context, android.R.layout.simple_list_item_1, apps);
		packageManager = context.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 is a bare TextView, which is why this cast holds.
		TextView row = (TextView) super.getView(position, convertView, parent);
		ResolveInfo info = getItem(position);
		row.setText(info.loadLabel(packageManager));

		Drawable icon = info.loadIcon(packageManager);
		// 48 density-independent pixels in device pixels: at density 2.0 this is 96, with 24
		// pixels of padding.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws with the bounds the drawable already has, so they must be set
		// here or the icon has no size.
		icon.setBounds(0, 0, size, size);
		row.setCompoundDrawables(icon, null, null, null);
		row.setCompoundDrawablePadding(size / 4);
		return row;
	}
}
