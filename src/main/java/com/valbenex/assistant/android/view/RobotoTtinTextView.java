/*
 * TextView that draws with the Roboto-Thin font loaded from assets; both shorter constructors
 * chain into the three-argument one.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTtinTextView extends TextView {
	public RobotoTtinTextView(Context context) {
		this(context, null);
	}

	public RobotoTtinTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RobotoTtinTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each new instance loads the font file again from assets.
		super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));
	}
}
