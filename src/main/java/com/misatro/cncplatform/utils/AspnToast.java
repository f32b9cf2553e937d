/*
 * Shows toast messages with a custom layout. The int overloads load string resources from the
 * stored context, and the overloads without a duration use the short one. All of them end in
 * showToast(String, int), which inflates toast_layout, puts the text in its toastMsg view and
 * shows this toast at the bottom of the screen.
 */
package com.misatro.cncplatform.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;

public class AspnToast extends Toast {
	
	private Context mContext;
	
	public AspnToast(Context context) {
		super(context);
		
		mContext = context;
	}
	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
	
	public void showToast(int text) {
		showToast(mContext.getString(text), Toast.LENGTH_SHORT);
	}
	
	public void showToast(int text, int duration) {
		showToast(mContext.getString(text), duration);
	}
	
	public void showToast(String text, int duration) {
		
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh view is inflated on each call and replaces the toast's previous view, so one
		// instance can show successive messages.
		View view = inflater.inflate(R.layout.toast_layout, null);
		
		TextView textView = (TextView) view.findViewById(R.id.toastMsg);
		textView.setText(text);
		
		show(this, view, duration);
	}
	
	private void show(Toast toast, View view, int duration) {
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
