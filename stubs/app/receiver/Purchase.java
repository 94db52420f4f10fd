// Plain stand-in for an in-app billing purchase: the product it owns.
package app.receiver;

public class Purchase {

	final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}
}
