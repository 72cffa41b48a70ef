/*
 * Builds toasts from custom layouts, centered vertically with no offset. makeText fills a two-line
 * layout and hides the second line when it is null or empty; makeOneLineText fills a single-line
 * layout. Both are static and return a plain Toast, not a MyToast, so the caller still has to call
 * show().
 */
package com.calmevia.ToastUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import newzealand.calmevia.ui.R;

public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}
	
	public static Toast makeText(Context context, CharSequence one,CharSequence two,int duration) {  
		Toast result = new Toast(context);  
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_toast, null);
		
		TextView oneTxt = (TextView)v.findViewById(R.id.toast_one);
		oneTxt.setText(one);
		
		TextView twoTxt = (TextView)v.findViewById(R.id.toast_two);
		twoTxt.setText(two);
		result.setView(v);
		
		// Only null or an empty String counts as empty here, because String.equals never matches a
		// non-String CharSequence. INVISIBLE keeps the second line's space, so the toast stays the
		// same height as a two-line one.
		if("".equals(two)||null==two){
			twoTxt.setVisibility(View.INVISIBLE);
		}
		
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);   
		result.setDuration(duration);
		return result;  
	}   
	
	public static Toast makeOneLineText(Context context, CharSequence one,int duration) {  
		Toast result = new Toast(context);  
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_one_line_toast, null);
		
		TextView oneTxt = (TextView)v.findViewById(R.id.toast_one);
		oneTxt.setText(one);
		
		result.setView(v);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);   
		result.setDuration(duration);
		return result;  
	}   
	
}
