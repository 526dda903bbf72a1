/*
 * Builds the rows of a listing screen from CatOrPlace items and stores the user's checkbox
 * choices. The constructor may move one entry to the end of the list, then records for each
 * position whether its row hides its checkbox. getView inflates a new row on every call and fills
 * in the title, icon and sub-title. For category rows it works out the checked state from
 * CheckboxDAO and LiveCheckboxDAO. Checkbox clicks queue a store task on the single-thread
 * CHECKBOX_STORES executor, while row clicks and long clicks go to the owning BaseListingActivity.
 */
package com.belmeno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CatOrPlaceAdaptar extends ArrayAdapter<CatOrPlace> {

    private List<CatOrPlace> _items;
    private boolean[] placemarks;
    /**
     * The owning activity acts as inflation context and as click listener. Its getType() chooses
     * between normal-listing and live-ship-listing behaviour throughout this class.
     */
    private BaseListingActivity _currentContext;
    /**
     * An item whose Id equals this value gets the live-ship handling: the parent-selected flag in
     * LiveCheckboxDAO and, unless LEAVE_CHECKFOR_PAID is set, the buy-screen click instead of a
     * stored choice.
     */
    private static final String LIVE_SHIP_ID = "634536385281108772";
    /**
     * Has one entry per list position and is sized once in the constructor. getView reads it by
     * position.
     */
    private boolean[] checkBoxState;


    public CatOrPlaceAdaptar(BaseListingActivity context, int textViewResourceId,
                             List<CatOrPlace> list) {
        super(context, textViewResourceId, list);

        // Any exception here, for example from a null owner_name, is swallowed and the list keeps
        // its order. The caller's list object is reordered in place.
        try {
            // Move the "3d-Islands" entry to the end of the list for the island owners
            if (ListingActivity.owner_name.equalsIgnoreCase("St Barth Island") || ListingActivity.owner_name.equalsIgnoreCase("Pritetia Du Morbihan Island")) {
                // Only the first match moves, because of the break. For example [A, 3d-Islands, B]
                // becomes [A, B, 3d-Islands].
                for (int i = 0; i < list.size(); i++) {
                    CatOrPlace _currentItem = list.get(i);
                    if (_currentItem.getName().equalsIgnoreCase("3d-Islands")) {
                        list.remove(i);
                        list.add(_currentItem);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        this._items = list;
        this._currentContext = context;
        // The array is sized after the reorder, which does not change the size.
        // initializeCheckboxState needs _items and _currentContext to be set first.
        checkBoxState = new boolean[list.size()];
        initializeCheckboxState();
    }

    /**
     * Index i follows the iteration order of _items, so entry i belongs to list position i. A box
     * is hidden only in a normal listing, for an item with a non-empty Type that lacks "plcb" or
     * lacks "checkbox". For example, Type "plcb_checkbox" keeps the box and Type "plcb" hides it.
     * In a live-ship listing every entry is false.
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
     * This is one shared field, reassigned on every getView call rather than kept per row.
     */
    MenuItemViewHolder itemHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup convertViewGroup) {

        // This is the same as position < size. Out of range, convertView is returned unchanged,
        // even if it is null.
        if (_items != null && position + 1 <= _items.size()) {

            // Any exception while binding is swallowed, and the partly filled row is still
            // returned.
            try
            {
                LayoutInflater inflater = (LayoutInflater) _currentContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // A new row is inflated on every call, even when a convertView is supplied, so no
                // checkbox state or listener from another item can carry over.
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
                itemHolder.ll_sub_title_row = (LinearLayout) convertView.findViewById(R.id.ll_sub_title_row);

                convertView.setTag(itemHolder);
                // This runs before the item-specific settings below, so those are applied last.
                itemHolder.setDefaultSettings(position);
                final CatOrPlace _currentItem = _items.get(position);
                itemHolder.txtTitle.setText(_currentItem.getName().trim());
                // The tag carries the item to the activity's click and long-click handlers, which
                // receive this row view.
                itemHolder.backgroundRow.setTag(new MyTransfer(MyTransfer.clickType.text, _currentItem));
                itemHolder.backgroundRow.setOnClickListener(_currentContext);
                itemHolder.backgroundRow.setOnLongClickListener(_currentContext);
                try {
                    // A failed icon load is only logged, and the row still renders.
                    ResDrawableLoader.loadBitmapInActualSize(CatOrPlace.iconLogic(_currentItem, _currentContext, ""), itemHolder.ivIcon, _currentContext);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The box starts hidden; only category rows whose checkBoxState entry is false
                // show it.
                itemHolder.checkBox.setTag(position);
                itemHolder.checkBox.setVisibility(View.GONE);

                try {
                    itemHolder.ll_sub_title_row.setVisibility(View.GONE);
                } catch (Exception e)
                {

                }

                // Placemark rows never show the checkbox or the next arrow. The city and owner
                // sub-title appears only in a normal listing.
                if (_currentItem.isPlacemark) {
                    if (_currentContext.getType() == BaseListingActivity.TYPE_NORMAL_LISTING) {
                        itemHolder.txtCity.setText(_currentItem.getCity());

                        itemHolder.txtParentName.setText(_currentItem.owner.getName());
                        itemHolder.txtTitle.setTextColor(CatOrPlace.textColorLogic(_currentItem, _currentContext));

                        try {
                            itemHolder.ll_sub_title_row.setVisibility(View.VISIBLE);
                        } catch (Exception e)
                        {
                        }
                    }

                    // setColor can override the colour set by textColorLogic. When neither of its
                    // branches applies, the earlier colour stays.
                    setColor(_currentItem, itemHolder.txtTitle);
                    itemHolder.ivNext.setVisibility(View.INVISIBLE);
                }
                else {
                    itemHolder.ivNext.setVisibility(View.VISIBLE);
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    // The checked state comes first from the children. The box is checked only if
                    // every child id is in CheckboxDAO's list, and the loop stops at the first
                    // missing one. For example, with children [a, b, c] where b is missing, the
                    // box goes true at a and false at b, then the loop stops. With no children the
                    // checked state is not touched here.
                    if (!checkBoxState[position]) {
                        itemHolder.checkBox.setVisibility(View.VISIBLE);
                        // Unpaid users' live-ships box opens the buy screen
                        if (CommonStateParams.LEAVE_CHECKFOR_PAID ||
                                !_currentItem.Id.equals(LIVE_SHIP_ID))
                        {
                            // The box is enabled only when checkPaid returns false for the item.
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
                        }

                        else {
                            itemHolder.checkBox.setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            getContext().startActivity(new Intent(getContext(),BuyScreenActivity.class));
                                        }
                                    }
                            );
                        }
                   // These checks can only set the box to checked, never clear it. A row's own
                   // stored id, or the live parent flag, wins over an incomplete set of children.
                   if  (_currentItem.Id.equals(LIVE_SHIP_ID ) && LiveCheckboxDAO.isParentSelected()) {
                     itemHolder.checkBox.setChecked(true);
                   }


                   else if(CheckboxDAO.existCheckbox(_currentItem.Id) || LiveCheckboxDAO.existCheckbox(_currentItem.Id)){
                       itemHolder.checkBox.setChecked(true);
                   }
                    // The unpaid live-ships box keeps its buy-screen listener set above.
                    if (CommonStateParams.LEAVE_CHECKFOR_PAID || !_currentItem.Id.equals(LIVE_SHIP_ID))
                    itemHolder.checkBox.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The click has already toggled the box, so isChecked is the
                                    // new state, and that state picks the store or the removal.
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
            catch (Exception ex)
            {

            }



        }


        return convertView;

    }

    /**
     * When the item has a specialKmUri and checkPaid is false, the title gets a fixed light blue.
     * Otherwise a KML colour is applied when present, and a value that cannot be parsed leaves the
     * colour unchanged.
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
            // The & 0xff masks the sign bits that the arithmetic shift copies in from a negative
            // int. Example: "ff0000ff" gives a=ff, r=00, g=00, b=ff, which becomes argb(ff, ff,
            // 00, 00), opaque red.
            a = (color >> 24) & 0xff; // or color >>> 24
            r = (color >> 16) & 0xff;
            g = (color >> 8) & 0xff;
            b = (color) & 0xff;
            // red and blue are swapped (KML colours are aabbggrr)
            colorNew = Color.argb(a, b, g, r);
            tv.setTextColor(colorNew);
        }
    }

    @Override
    public int getCount() {
        // The count and the items come straight from _items, the list that was reordered in the
        // constructor.
        return _items.size();
    }

    @Override
    public CatOrPlace getItem(int item) {
        return _items.get(item);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    /**
     * Runs the checkbox stores of both list adapters one at a time, in the order of the clicks.
     */
    static final Executor CHECKBOX_STORES = Executors.newFixedThreadPool(1);

    /**
     * Stores the checked state for the item and its children off the UI thread, after the stores
     * of earlier clicks.
     */
    public void setCheckbox(final CatOrPlace catOrPlace) {
        // The Thread object is only used as a Runnable. The executor calls its run() on the pool
        // thread, and start() is never called.
        Thread t = new Thread() {
            public void run() {
                // For the live-ship item, the parent flag is set and checkAllChildCategories gets
                // null instead of an id. In a normal listing the item's own id is saved first,
                // then every child id. A live-ship listing saves the id in LiveCheckboxDAO and
                // leaves the children to LiveBoatsDAO. Any other listing type stores nothing.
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
        CHECKBOX_STORES.execute(t);
    }

    /**
     * Mirror of setCheckbox: clears the item and its children off the UI thread.
     */
    public void revokeCheckbox(final CatOrPlace catOrPlace) {
        // Clearing the live-ship item drops the parent flag and every live checkbox.
        Thread t = new Thread() {
            public void run() {
                if(catOrPlace.Id.equals(LIVE_SHIP_ID))
                {
                     LiveCheckboxDAO.setParentSelected(false);
                     LiveCheckboxDAO.removeAllCheckbox();

                }

                else {
                    if (_currentContext.getType() == BaseListingActivity.TYPE_NORMAL_LISTING) {
                        CheckboxDAO.removeCheckbox(catOrPlace.Id);
                        // The owner's id is also removed, so the parent row's own stored id no
                        // longer forces it to show checked once a child is cleared.
                        if (!CommonUtil.isEmptyString(catOrPlace.ownerId))
                            CheckboxDAO.removeCheckbox(catOrPlace.ownerId);
                        List<String> itemList = new ArrayList<String>();
                        PlacemarkCategoryDao.fetchChildCheckboxesOfParent(catOrPlace.Id, itemList, _currentContext);
                        for (String str : itemList) {
                            CheckboxDAO.removeCheckbox(str);
                        }
                    } else if (_currentContext.getType() == BaseListingActivity.TYPE_LIVE_SHIP_LISTING) {
                        // The parent flag is cleared here as well, so the live-ship row stops
                        // showing checked through that flag.
                        LiveCheckboxDAO.setParentSelected(false);
                        LiveCheckboxDAO.removeCheckbox(catOrPlace.Id);
                        LiveBoatsDAO.uncheckAllChildCategories(catOrPlace.Id, _currentContext);
                    }
                }
            }
        };
        CHECKBOX_STORES.execute(t);
    }

}
