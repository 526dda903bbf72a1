package com.belmeno;

import android.app.Activity;
import android.view.View;

/**Base class for all the menu item based listing screens. Help in identifying
 * the type of screen instance.*/
public abstract class BaseListingActivity extends Activity implements
		View.OnClickListener, View.OnLongClickListener {

	/** Type indicating that the listing screen is of normal type. */
	public static final int TYPE_NORMAL_LISTING = 0;

	/** Type indicating that the listing screen is of LIVESHIP TYPE. */
	public static final int TYPE_LIVE_SHIP_LISTING = 1;

	/** Type indicating that the listing screen is BUY type. */
	public static final int TYPE_BUY_SCREEN = 2;

	/**Indicates the type of the screen, can be normal type (DEFAULT), LIVE SHIP Listing
	 * or Buy Screen. */
	protected int type = BaseListingActivity.TYPE_NORMAL_LISTING;

	/**Default CONSTRUCTOR<code><br/> BaseListingActivity</code> <br/>
	 * Description:<code><br/> Tells the type of the current instance.</code> */
	public BaseListingActivity() {
		super();
		// Runs during construction, before any field initializer of the subclass, so setType must
		// rely only on constants and not on subclass state.
		setType();
	}

	/**Tells the derived class that it needs to define this type for the screen
	 * w.r.t. base class. Further screen type could be normal, live ship listing etc.*/
	protected abstract void setType();

	/**Gets the current type of the screen w.r.t. base class.
	 * @return
	 * 		Integer integer depicting the type of screen.*/
	public int getType() {
		// Falls back to TYPE_NORMAL_LISTING when the subclass's setType leaves type unset.
		return type;
	}
}
