/*
 * An ArrayAdapter of text items for a spinner that styles its own views. The collapsed view comes
 * from ArrayAdapter with its text1 label hidden. Drop-down rows are built from the platform's
 * simple_spinner_dropdown_item layout, with dp-based padding and a text colour set by whether the
 * position is enabled.
 */
package com.dorbetec.ende.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

public class CustomSpinAdapter<T extends CharSequence> extends ArrayAdapter<T> {
	private static final String DEFAULT_TEXT = "default";

	private final CheckedTextView DEFAULT_CHECKED_TEXTVIEW;

	/**
	 * Each constructor passes its arguments to the matching ArrayAdapter constructor, then builds
	 * the CheckedTextView labelled "default".
	 */
	public CustomSpinAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		DEFAULT_CHECKED_TEXTVIEW = new CheckedTextView(context);
		initDefaultCheckedTextView(DEFAULT_CHECKED_TEXTVIEW);
	}
	public CustomSpinAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		DEFAULT_CHECKED_TEXTVIEW = new CheckedTextView(context);
		initDefaultCheckedTextView(DEFAULT_CHECKED_TEXTVIEW);
	}
	public CustomSpinAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
		DEFAULT_CHECKED_TEXTVIEW = new CheckedTextView(context);
		initDefaultCheckedTextView(DEFAULT_CHECKED_TEXTVIEW);
	}

	public CustomSpinAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
		DEFAULT_CHECKED_TEXTVIEW = new CheckedTextView(context);
		initDefaultCheckedTextView(DEFAULT_CHECKED_TEXTVIEW);
	}

	public CustomSpinAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		DEFAULT_CHECKED_TEXTVIEW = new CheckedTextView(context);
		initDefaultCheckedTextView(DEFAULT_CHECKED_TEXTVIEW);
	}

	public CustomSpinAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		DEFAULT_CHECKED_TEXTVIEW = new CheckedTextView(context);
		initDefaultCheckedTextView(DEFAULT_CHECKED_TEXTVIEW);
	}

	private void initDefaultCheckedTextView(CheckedTextView defaultCheckedTV) {
		defaultCheckedTV.setText(DEFAULT_TEXT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout given to the constructor must contain a TextView with id android.R.id.text1,
		// or textView is null and the next calls throw.
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view
				.findViewById(android.R.id.text1);
		// createFromAsset reads Roboto-Light.ttf from the app's assets again on every getView
		// call.
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
		// With text1 GONE, the collapsed spinner shows none of the selected item's text.
		textView.setVisibility(View.GONE);
		textView.setTypeface(typeface);
		return view;
	}

	@Override
	public View getDropDownView(final int position, View convertView,
			ViewGroup parent) {
		// The dp values are turned into pixels for the current density and truncated by the int
		// cast. For example, at density 2.0 this gives 30px horizontal and 20px vertical padding.
		final int layoutLeftRightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
		final int layoutUpDownDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
		View v = convertView;
		// A new row is inflated only when no recycled view is supplied. It is inflated without a
		// parent, so its layout params come from the list.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(
					android.R.layout.simple_spinner_dropdown_item,
					null);
		}
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		// The item at this position must not be null, since toString is called on it.
		final CharSequence val = getItem(position);
		tv.setText(val.toString());
		tv.setPadding(layoutLeftRightDp, layoutUpDownDp, layoutLeftRightDp, layoutUpDownDp);

		// BaseAdapter reports every position as enabled unless isEnabled is overridden, so rows
		// are white by default and grey only for positions reported as disabled.
		boolean isDisabled = isEnabled(position)? false : true;
		if(isDisabled){
			tv.setTextColor(Color.GRAY);
		} else {
			tv.setTextColor(Color.WHITE);
		}
		return v;
	}

}
