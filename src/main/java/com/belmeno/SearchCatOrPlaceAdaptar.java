/*
 * Adapts a list of SearchCatOrPlace results into rows built from list_item, recycling inflated
 * rows through a view holder kept in each row's tag. Row clicks and long clicks go to the owning
 * BaseListingActivity, and the row carries its item in a MyTransfer tag. Each row's checkbox is
 * shown and checked when CheckboxDAO or LiveCheckboxDAO records the item's id, with separate
 * handling for the row whose id is LIVE_SHIP_ID.
 */
package com.belmeno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.R;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.db.CheckboxDAO;
import com.belmeno.db.LiveCheckboxDAO;

import java.util.List;

public class SearchCatOrPlaceAdaptar extends ArrayAdapter<SearchCatOrPlace> {
	
	private BaseListingActivity _currentContext;
	private List<SearchCatOrPlace> _items;
	private static final String LIVE_SHIP_ID = "634536385281108772";
	
	public SearchCatOrPlaceAdaptar(BaseListingActivity context,
			int textViewResourceId, List<SearchCatOrPlace> objects) {
		super(context, textViewResourceId, objects);
		
			_items = objects;
			_currentContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder itemHolder = null;
		

		// Equivalent to position < size; for a missing list or an out-of-range position the given
		// convertView is returned untouched, which may be null.
		if (_items != null && (position + 1) <= _items.size()) {

			// Only a fresh row pays for inflation and the findViewById lookups; a recycled row
			// gets its holder back from its tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) _currentContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_item, null);

				itemHolder = new MenuItemViewHolder();
				itemHolder.backgroundRow = (LinearLayout) convertView
						.findViewById(R.id.rl_listitem);

				itemHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				itemHolder.txtHypen = (TextView) convertView
						.findViewById(R.id.tv_hyphen);
				itemHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.chckbox);
				itemHolder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_listimage);
				itemHolder.ivNext = (ImageView) convertView
						.findViewById(R.id.iv_goNext);
				itemHolder.txtCity = (TextView) convertView
						.findViewById(R.id.tv_cityname);
				itemHolder.txtParentName = (TextView) convertView
						.findViewById(R.id.tv_parentcategory);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (MenuItemViewHolder) convertView.getTag();
			}

			////clear previous states
			itemHolder.setDefaultSettings(position);

			final SearchCatOrPlace _currentItem = _items.get(position);

			// ////set data to the controls
			////Title
			itemHolder.txtTitle.setText(_currentItem.getName().trim());			
			
			////Tag data
			itemHolder.backgroundRow.setTag(new MyTransfer(MyTransfer.clickType.text, _currentItem));
			// The same activity instance serves every row, so the tag is what ties a click to this
			// row's item, paired with a text click type.
			itemHolder.backgroundRow.setOnClickListener(_currentContext);
			itemHolder.backgroundRow.setOnLongClickListener(_currentContext);
			
			////by default hide the checkbox
			itemHolder.checkBox.setVisibility(View.GONE);
			final LinearLayout ll_sub_title_row  = (LinearLayout) convertView
					.findViewById(R.id.ll_sub_title_row);
			
			ll_sub_title_row.setVisibility(View.GONE);
						
			itemHolder.checkBox.setVisibility(View.VISIBLE);
			
			////if Live ship and buy not done
			if(CommonStateParams.LEAVE_CHECKFOR_PAID != true && _currentItem.Id.equals(LIVE_SHIP_ID))
			{
				itemHolder.checkBox.setEnabled(false);
				itemHolder.checkBox.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						getContext().startActivity(new Intent(getContext(), BuyScreenActivity.class));						
					}
				});
			}
			

			////Live ship row is checked when its parent is selected
			if(_currentItem.Id.equals(LIVE_SHIP_ID)
					&& LiveCheckboxDAO.isParentSelected()){
				itemHolder.checkBox.setChecked(true);
				
			}else{			
			// Also reached by the LIVE_SHIP_ID row when its parent is not selected; a row is
			// checked if either DAO holds its id.
			if(	CheckboxDAO.existCheckbox(_currentItem.Id)
				||	LiveCheckboxDAO.existCheckbox(_currentItem.Id)){
				itemHolder.checkBox.setChecked(true);
			}
			}

			return convertView;

		}

		return convertView;
	}
	
	/**
	 * With a special KML URI on an item that CatOrPlace.checkPaid does not report as paid, the
	 * text gets the fixed color #00bfff; otherwise a kmlBean color is applied, and one that fails
	 * to parse leaves the text color as is.
	 */
	private void setColor(CatOrPlace bn, TextView item) {

		if (!CommonUtil.isEmptyString(bn.specialKmUri)&& CatOrPlace.checkPaid(bn)!=true)
			item.setTextColor(Color.parseColor("#00bfff"));		

		else if (bn.kmlBean != null
				&& !CommonUtil.isEmptyString(bn.kmlBean.color)) {


			int color;

			try {
				color = Color.parseColor("#" + bn.kmlBean.color);
			} catch (Exception e) {
				return;
			}
			// The parsed value's bytes are read as alpha, blue, green, red and rebuilt as ARGB,
			// which swaps the red and blue bytes: kmlBean color FF0000FF yields alpha FF, r FF, g
			// 00, b 00, an opaque red.
			int alpha = (color >> 24) & 0xff;
			int b = (color >> 16) & 0xff;
			int g = (color >> 8) & 0xff;
			int r = (color >> 0) & 0xff;

			color = Color.argb(alpha, r, g, b);
			item.setTextColor(color);
		}
	}
	
}
