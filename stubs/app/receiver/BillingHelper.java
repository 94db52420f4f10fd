// Plain stand-in for the in-app billing helper: setup succeeds, the store reports no purchase, price
// details come back empty and a purchase flow ends unpaid. Only a test's own call to setTestPurchase
// puts a purchase into the inventory.
package app.receiver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.vending.billing.service.BillingService;

public class BillingHelper {

	static final int OK = 0;
	static final int BILLING_UNAVAILABLE = 3;

	public interface SetupListener {
		void onSetupFinished(ErrorInfo result);
	}

	public interface InventoryListener {
		void onInventoryLoaded(ErrorInfo result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(ErrorInfo result, Purchase purchase);
	}

	/** The store's answer when another operation is still running; queries here run one at a time. */
	public static class AsyncOperationException extends Exception {
	}

	private static String testPurchase;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BillingService service = (apiVersion, packageName, type, skus) -> new Bundle();

	public BillingHelper(Context context, String base64PublicKey) {
	}

	/** Answers on the main thread, as the store's callbacks do. */
	public void startSetup(SetupListener listener) {
		handler.post(() -> listener.onSetupFinished(new ErrorInfo(OK, "Setup successful.")));
	}

	public void queryInventoryAsync(InventoryListener listener) throws AsyncOperationException {
		handler.post(() -> {
			Inventory inventory = new Inventory();
			if (testPurchase != null)
				inventory.addPurchase(new Purchase(testPurchase));
			listener.onInventoryLoaded(new ErrorInfo(OK, "Inventory refresh successful."), inventory);
		});
	}

	/** The store is not reached: the flow ends unpaid, with no purchase. */
	public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
		handler.post(() -> listener.onPurchaseFinished(
				new ErrorInfo(BILLING_UNAVAILABLE, "Billing unavailable: " + sku + " not purchased."), null));
	}

	public BillingService getService() {
		return service;
	}

	/**
	 * For tests only; no app code calls it. From the next inventory query on, the store reports sku as
	 * purchased; null makes it report no purchase again.
	 */
	public static void setTestPurchase(String sku) {
		testPurchase = sku;
	}
}
