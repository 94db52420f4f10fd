// Plain stand-in for the in-app billing inventory: the purchases the store reports, by product.
package app.receiver;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.sku, purchase);
	}

	/** The purchase of sku, or null while it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
