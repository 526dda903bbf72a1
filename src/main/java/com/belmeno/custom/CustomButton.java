/*
 * Button that builds its background from three drawable resources, picked by the pressed state,
 * the focused state, or neither.
 */
package com.belmeno.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Button whose background changes with its pressed and focused states.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public void setBackgroundPressedBg(int normal, int pressed, int focused) {
		Resources res = getResources();
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressed));
		states.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(focused));
		// A state list uses the first entry that matches, and the empty set matches every state,
		// so it must stay last.
		states.addState(new int[] {}, res.getDrawable(normal));
		setBackgroundDrawable(states);
	}

}
