package com.melbevo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The city field of the settings dialog.
 */
public class CustomAutoComplete extends AutoCompleteTextView {

	public CustomAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
