/*
 * Holds the views of one menu list row so they can be reused. setDefaultSettings shades the row
 * and its checkbox with two alternating colours.
 */
package com.belmeno;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItemViewHolder {
	public CheckBox checkBox;
	public TextView txtTitle, txtParentName, txtCity, txtHypen;
	public ImageView ivIcon;
	public ImageView ivNext;
	public View backgroundRow;
	public LinearLayout ll_sub_title_row;

	public static Typeface globalFont = null;

	public boolean checkboxShow =false;
	
	public void setDefaultSettings(int position) {
		// Even positions get "#1d1d20" and odd positions "#222225". For example, position 3 gives
		// "#222225".
		backgroundRow.setBackgroundColor(Color.parseColor(position%2==0?"#1d1d20":"#222225"));
		checkBox.setBackgroundColor(Color.parseColor(position%2==0?"#1d1d20":"#222225"));
	}
}
