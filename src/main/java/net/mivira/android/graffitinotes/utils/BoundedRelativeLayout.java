/*
 * A RelativeLayout that adds no behaviour of its own: its three constructors pass their arguments
 * straight to RelativeLayout's, so it can be built from code or inflated from XML.
 */
package net.mivira.android.graffitinotes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The base layout of a note sticker.
 */
public class BoundedRelativeLayout extends RelativeLayout {

	public BoundedRelativeLayout(Context context) {
		super(context);
	}

	public BoundedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
