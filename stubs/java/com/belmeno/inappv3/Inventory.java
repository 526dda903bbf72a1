/*
 * Stand-in for the in-app billing v3 helper's Inventory: the purchases the user owns, by SKU.
 */
package com.belmeno.inappv3;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> owned) {
		purchases.putAll(owned);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
