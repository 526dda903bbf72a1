/*
 * Fills search-result rows in the same way as CatOrPlaceAdaptar and highlights the search text in
 * each title. Unlike the main adapter, it reuses recycled row views through the holder stored in
 * the view tag. Checkbox clicks queue on CatOrPlaceAdaptar.CHECKBOX_STORES, so they run in one
 * order with the main adapter's stores.
 */
package com.belmeno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.belmeno.db.LiveBoatsDAO;
import com.belmeno.db.LiveCheckboxDAO;
import com.belmeno.db.PlacemarkCategoryDao;
import com.belmeno.imagememory.ResDrawableLoader;

import java.util.ArrayList;
import java.util.List;

public class CatOrPlaceAdaptar_search extends ArrayAdapter<CatOrPlace> {

    private List<CatOrPlace> _items;
    private boolean[] placemarks;
    /**
     * This is the search text to highlight. It is matched case-insensitively against each item's
     * normalized name.
     */
    String clorchange_string;
    private BaseListingActivity _currentContext;
    /**
     * This is the same activity as _currentContext, held as a plain Context and used to read the
     * highlight colour resource.
     */
    Context context;
    private static final String LIVE_SHIP_ID = "634536385281108772";
    /**
     * Has one entry per list position and is sized once in the constructor. A true entry means
     * that row hides its checkbox.
     */
    private boolean[] checkBoxState;


    public CatOrPlaceAdaptar_search(BaseListingActivity context, int textViewResourceId,
                                    List<CatOrPlace> list, String clorchange_string) {
        super(context, textViewResourceId, list);

        // Any exception is swallowed and the list keeps its order. Only the first "3d-Islands"
        // match is moved to the end, in the caller's own list.
        try {
            // Move the "3d-Islands" entry to the end of the list for the island owners
            if (ListingActivity.owner_name.equalsIgnoreCase("St Barth Island") || ListingActivity.owner_name.equalsIgnoreCase("Pritetia Du Morbihan Island")) {
                for (int i = 0; i < list.size(); i++) {
                    CatOrPlace _currentItem = list.get(i);
                    if (_currentItem.getName().equalsIgnoreCase("3d-Islands")) {
                        list.remove(i);
                        list.add(_currentItem);
                        break;
                    }
                }
            }
        }
        catch (Exception e){}
        this.context = context;
        this.clorchange_string = clorchange_string;
        this._items = list;
        this._currentContext = context;
        checkBoxState = new boolean[list.size()];
        initializeCheckboxState();
    }

    /**
     * This uses the same rule as the main adapter. A box is hidden only in a normal listing, for a
     * non-empty Type that lacks "plcb" or lacks "checkbox".
     */
    public void initializeCheckboxState() {
        int i = 0;
        // true means the row shows no checkbox
        for (CatOrPlace cat : _items) {
            this.checkBoxState[i++] = _currentContext.getType() == BaseListingActivity.TYPE_NORMAL_LISTING && !CommonUtil.isEmptyString(cat.Type)
                    &&
                    !(cat.Type.contains("plcb") && cat.Type.contains("checkbox"));
        }
    }


    /**
     * This is one shared field, reassigned on every bind.
     */
    MenuItemViewHolder itemHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup convertViewGroup) {

        // This is the same as position < size. Out of range, convertView is returned as given.
        if (_items != null && position + 1 <= _items.size()) {

            // A holder is built only for a newly inflated row; a recycled row gets its holder back
            // from the tag. Because a row may last have shown another item, the code below resets
            // the checkbox and sub-title row visibility before applying this item.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _currentContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.list_item, null);
                itemHolder = new MenuItemViewHolder();
                itemHolder.backgroundRow = (LinearLayout) convertView.findViewById(R.id.rl_listitem);
                itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_title);
                itemHolder.txtHypen = (TextView) convertView.findViewById(R.id.tv_hyphen);
                itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chckbox);
                itemHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_listimage);
                itemHolder.ivNext = (ImageView) convertView.findViewById(R.id.iv_goNext);

                itemHolder.txtCity = (TextView) convertView.findViewById(R.id.tv_cityname);
                itemHolder.txtParentName = (TextView) convertView.findViewById(R.id.tv_parentcategory);

                convertView.setTag(itemHolder);

            } else {

                itemHolder = (MenuItemViewHolder) convertView.getTag();

            }

            itemHolder.setDefaultSettings(position);
            final CatOrPlace _currentItem = _items.get(position);
            // The spannable starts empty, so if reading the name fails, the title is blank. If
            // only the span fails, the plain name is shown. For example, for "Port Louis" and
            // search "lou", indexOf gives 5 and the span covers 5 to 8. A search text that is not
            // found gives -1, which makes setSpan throw. The offsets come from the normalized name
            // but are applied to the displayed name.
            SpannableString spannable = new SpannableString("");
            try {
                // Highlight the searched text inside the title
                int highlightColor = context.getResources().getColor(R.color.orange);
                spannable = new SpannableString(_currentItem.getName().trim());
                spannable.setSpan(new ForegroundColorSpan(highlightColor), _currentItem.getNormalizedName().trim().toLowerCase().indexOf(clorchange_string.toLowerCase()), _currentItem.getNormalizedName().trim().toLowerCase().indexOf(clorchange_string.toLowerCase()) + clorchange_string.length(), 0);
                itemHolder.txtTitle.setText(spannable);
            } catch (Exception ex) {
                itemHolder.txtTitle.setText(spannable);
            }
            itemHolder.backgroundRow.setTag(new MyTransfer(MyTransfer.clickType.text, _currentItem));
            itemHolder.backgroundRow.setOnClickListener(_currentContext);
            itemHolder.backgroundRow.setOnLongClickListener(_currentContext);
            // Throwable is caught, so even errors from loading the bitmap are only logged.
            try {
                ResDrawableLoader.loadBitmapInActualSize(CatOrPlace.iconLogic(_currentItem, _currentContext, ""), itemHolder.ivIcon, _currentContext);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            itemHolder.checkBox.setVisibility(View.GONE);
            // The sub-title row is not kept in the holder here, so it is looked up on each bind.
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_sub_title_row);
            ll.setVisibility(View.GONE);

            // Placemark rows hide the next arrow and the checkbox. In this adapter only setColor
            // adjusts the title colour.
            if (_currentItem.isPlacemark) {
                if (_currentContext.getType() == BaseListingActivity.TYPE_NORMAL_LISTING) {
                    itemHolder.txtCity.setText(_currentItem.getCity());

                    itemHolder.txtParentName.setText(_currentItem.owner.getName());
                    LinearLayout ll1 = (LinearLayout) convertView.findViewById(R.id.ll_sub_title_row);
                    ll1.setVisibility(View.VISIBLE);
                }

                setColor(_currentItem, itemHolder.txtTitle);


                itemHolder.ivNext.setVisibility(View.INVISIBLE);

            } else {
                itemHolder.ivNext.setVisibility(View.VISIBLE);
                itemHolder.txtTitle.setTextColor(Color.WHITE);
                // The box is checked only if every child id is in CheckboxDAO's list, and the loop
                // stops at the first missing child. With no children the checked state is not
                // touched here.
                if (!checkBoxState[position]) {
                    itemHolder.checkBox.setVisibility(View.VISIBLE);

                    // Unpaid users' live-ships box opens the buy screen
                    if (CommonStateParams.LEAVE_CHECKFOR_PAID ||
                            !_currentItem.Id.equals(LIVE_SHIP_ID)) {
                        // The box is enabled only when checkPaid returns false.
                        itemHolder.checkBox.setEnabled(!CatOrPlace.checkPaid(_currentItem));
                        final List<String> itemList = new ArrayList<String>();
                        PlacemarkCategoryDao.fetchChildCheckboxesOfParent(_currentItem.Id, itemList, _currentContext);

                        for (int i = 0; i < itemList.size(); i++) {
                            if (!CheckboxDAO.existCheckbox_list(itemList.get(i))) {
                                itemHolder.checkBox.setChecked(false);
                                break;
                            } else
                                itemHolder.checkBox.setChecked(true);
                        }
                    } else {
                        itemHolder.checkBox.setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        getContext().startActivity(new Intent(getContext(), BuyScreenActivity.class));
                                    }
                                }
                        );
                    }
                    // This can only set the box to checked. The item's own stored id, or the live
                    // parent flag, overrides incomplete children.
                    if (_currentItem.Id.equals(LIVE_SHIP_ID) && LiveCheckboxDAO.isParentSelected()) {
                        itemHolder.checkBox.setChecked(true);
                    } else if (CheckboxDAO.existCheckbox(_currentItem.Id) || LiveCheckboxDAO.existCheckbox(_currentItem.Id)) {
                        itemHolder.checkBox.setChecked(true);
                    }
                    // The unpaid live-ships box keeps its buy-screen listener set above.
                    if (CommonStateParams.LEAVE_CHECKFOR_PAID || !_currentItem.Id.equals(LIVE_SHIP_ID))
                    itemHolder.checkBox.setOnClickListener(
                            new View.OnClickListener() {
                                // isChecked already holds the toggled state, and that state picks
                                // the store or the removal.
                                public void onClick(View v) {
                                    if (((CheckBox) v).isChecked()) {
                                        ((CheckBox) v).setChecked(true);
                                        setCheckbox(_currentItem);
                                    } else {
                                        ((CheckBox) v).setChecked(false);
                                        revokeCheckbox(_currentItem);
                                    }
                                }
                            });
                }
            }


        }


        return convertView;

    }

    /**
     * An unpaid item with a specialKmUri gets a fixed light blue. Otherwise the KML colour has its
     * red and blue bytes swapped. For example, "80ff8000" parses to a=80, r=ff, g=80, b=00 and
     * becomes argb(80, 00, 80, ff).
     */
    private void setColor(CatOrPlace catOrPlace, TextView tv) {
        if (!CommonUtil.isEmptyString(catOrPlace.specialKmUri) && !CatOrPlace.checkPaid(catOrPlace)) {
            tv.setTextColor(Color.parseColor("#00bfff"));
        } else if (catOrPlace.kmlBean != null && !CommonUtil.isEmptyString(catOrPlace.kmlBean.color)) {
            int a, r, g, b, colorNew;
            int color;
            try {
                color = Color.parseColor("#" + catOrPlace.kmlBean.color);
            } catch (Exception e) {
                return;
            }
            // The masks drop the sign bits that the arithmetic shift copies in.
            a = (color >> 24) & 0xff; // or color >>> 24
            r = (color >> 16) & 0xff;
            g = (color >> 8) & 0xff;
            b = (color) & 0xff;
            // red and blue are swapped (KML colours are aabbggrr)
            colorNew = Color.argb(a, b, g, r);
            tv.setTextColor(colorNew);
        }
    }

    /**
     * Stores the checked state off the UI thread, after the stores of earlier clicks.
     */
    public void setCheckbox(final CatOrPlace catOrPlace) {
        // The Thread is only used as a Runnable and runs on the main adapter's single pool thread.
        Thread t = new Thread() {
            public void run() {
                // The live-ship item sets the parent flag and passes null to
                // checkAllChildCategories. A normal listing saves the item's own id, then each
                // child id. A live-ship listing saves in LiveCheckboxDAO and leaves the children
                // to LiveBoatsDAO.
                if(catOrPlace.Id.equals(LIVE_SHIP_ID))
                {
                    LiveCheckboxDAO.setParentSelected(true);
                    LiveBoatsDAO.checkAllChildCategories(null, _currentContext);
                }
                else {

                    if (_currentContext.getType() == BaseListingActivity.TYPE_NORMAL_LISTING) {
                        CheckboxDAO.saveCheckbox(catOrPlace.Id);
                        List<String> itemList = new ArrayList<String>();
                        PlacemarkCategoryDao.fetchChildCheckboxesOfParent(catOrPlace.Id, itemList, _currentContext);
                        for (String str : itemList) {
                            CheckboxDAO.saveCheckbox(str);
                        }
                    } else if (_currentContext.getType() == BaseListingActivity.TYPE_LIVE_SHIP_LISTING) {
                        LiveCheckboxDAO.saveCheckbox(catOrPlace.Id);
                        LiveBoatsDAO.checkAllChildCategories(catOrPlace.Id, _currentContext);
                    }
                }
            }
        };
        CatOrPlaceAdaptar.CHECKBOX_STORES.execute(t);
    }

    /**
     * Mirror of setCheckbox, clearing the item and its children off the UI thread.
     */
    public void revokeCheckbox(final CatOrPlace catOrPlace) {
        // This is queued on the same executor as the stores, so a clear never runs ahead of an
        // earlier store.
        Thread t = new Thread() {
            public void run() {
                // Clearing the live-ship item drops the parent flag and every live checkbox.
                if(catOrPlace.Id.equals(LIVE_SHIP_ID)) {
                    LiveCheckboxDAO.setParentSelected(false);
                    LiveCheckboxDAO.removeAllCheckbox();
                }

                else {
                    if (_currentContext.getType() == BaseListingActivity.TYPE_NORMAL_LISTING) {
                        CheckboxDAO.removeCheckbox(catOrPlace.Id);
                        // The owner's id is removed as well, so the parent row no longer shows
                        // checked through its own stored id.
                        if (!CommonUtil.isEmptyString(catOrPlace.ownerId))
                            CheckboxDAO.removeCheckbox(catOrPlace.ownerId);
                        List<String> itemList = new ArrayList<String>();
                        PlacemarkCategoryDao.fetchChildCheckboxesOfParent(catOrPlace.Id, itemList, _currentContext);
                        for (String str : itemList) {
                            CheckboxDAO.removeCheckbox(str);
                        }
                    } else if (_currentContext.getType() == BaseListingActivity.TYPE_LIVE_SHIP_LISTING) {
                        // The live parent flag is cleared whenever any live item is unchecked.
                        LiveCheckboxDAO.setParentSelected(false);
                        LiveCheckboxDAO.removeCheckbox(catOrPlace.Id);
                        LiveBoatsDAO.uncheckAllChildCategories(catOrPlace.Id, _currentContext);
                    }
                }
            }
        };
        CatOrPlaceAdaptar.CHECKBOX_STORES.execute(t);
    }

}
