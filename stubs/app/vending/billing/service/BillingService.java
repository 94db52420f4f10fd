// Plain stand-in for the app store's in-app billing service interface; BillingHelper.getService() hands out
// one that knows no product.
package app.vending.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

public interface BillingService {

	/** Details of the products listed under "ITEM_ID_LIST" in skus, as JSON strings under "DETAILS_LIST". */
	Bundle queryDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;
}
