/*
 * Stand-in for the in-app billing v3 helper's Purchase: an item the user owns.
 */
package com.belmeno.inappv3;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
