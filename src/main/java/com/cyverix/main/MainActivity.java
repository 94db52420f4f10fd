/*
 * Sets up the shared state the app's screens use: the static TextApp and its IndexConfig, a
 * Handler, and the static billing helper. When it runs as itself, it checks the storage write
 * permission. It then either opens EngListActivity as a fresh task or asks for the permission and
 * handles the answer in onRequestPermissionsResult. On the billing path, startSetup registers a
 * purchase-update receiver once setup succeeds, then queries the inventory and the price. A later
 * purchase broadcast calls onReceived, which queries the inventory again. Both inventory queries
 * use the listener given to setInventoryListener.
 */
package com.cyverix.main;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.receiver.BillingHelper;
import app.receiver.CallbackReceiver;
import app.receiver.ErrorInfo;
import app.dialog.InstallPlusDialog;

import app.vending.billing.service.BillingService;

import com.cyverix.R;
import com.cyverix.index.IndexCallback;
import com.cyverix.service.IndexConfig;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Entry point that hands over to EngListActivity once storage write permission is held, and asks
 * for it otherwise. It is also the base class of the app's other activities (billing, index
 * callbacks, the shared TextApp and its IndexConfig).
 */
public class MainActivity extends Activity implements CallbackReceiver.ReceiverCallback, IndexCallback{

    private boolean permissionGranted;

	/**
	 * Set when the class loads; onCreate fills it again if it is still null at that point.
	 */
	public static TextApp app=(TextApp)TextApp.getAppContext();
	public static BillingHelper billingHelper;
	public static boolean setupDone=false;
	/**
	 * Read by the survey screen: while this is false, resuming that screen reloads the survey, and
	 * a finished countdown clears its text.
	 */
	public static boolean inventoryLoaded=false;
	private CallbackReceiver receiver;
	/**
	 * Set in onCreate to the most recent activity that ran this onCreate; getInstance returns null
	 * before any has.
	 */
	private static MainActivity instance=null;
	public static MainActivity getInstance() {
		return instance;
	}


	BillingHelper.InventoryListener inventoryListener;
	public Handler handler;
	String priceText;
	/**
	 * Asks the billing service for the details of one item id and builds priceText as "(currency
	 * price)" from the first entry of DETAILS_LIST. A missing list gives an empty priceText. A
	 * RemoteException is only printed, and priceText keeps its earlier value.
	 */
	private void queryPrice()
	{
		BillingService mService=MainActivity.billingHelper.getService();
		ArrayList<String> skuList=new ArrayList<String>();
		skuList.add("bas_version");
		Bundle querySkus=new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Bundle priceinfo = mService.queryDetails(3, app.getPackageName(), "inapp", querySkus);
			ArrayList<String> respList = priceinfo.getStringArrayList("DETAILS_LIST");
			if(respList==null)
				priceText="";
			else
			{
				String[] vect=(respList.get(0)).split(",");
				String price=null;
				String currrency=null;
				for(int i=0,isize=vect.length;i<isize;i++)
				{
					String tmp=vect[i];
					// Each comma-separated piece is split at colons and matched on its quoted key.
					// For example, "price_currency_code":"USD" yields USD once the quotes are
					// stripped. A key that is never found leaves its part as null, which shows as
					// "null" in priceText.
					String[] tvect=tmp.split(":");
					if(tvect[0].equals("\"price\""))
					{
						price=StringUtils.strip(tvect[1],"\"");
					}
					if(tvect[0].equals("\"price_currency_code\""))
					{
						currrency=StringUtils.strip(tvect[1],"\"");
					}
				}
				priceText="("+currrency+" "+price+")";
				String freePriceText="("+currrency+" "+"0.00"+")";
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onReceived() {
		Log.d("docBasic", "Received broadcast notification. Querying inventory.");
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (BillingHelper.AsyncOperationException e) {
			TextApp.showMessageDialog("Error querying inventory. Another async operation in progress.",MainActivity.this,null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the subclass check, so getInstance also returns screens that extend this
		// class.
		instance=this;
		if(MainActivity.app==null)
			MainActivity.app=(TextApp)TextApp.getAppContext();

		// prefStore is created only when missing, so every activity after the first reuses the
		// same IndexConfig.
		if(MainActivity.app.prefStore==null)
			MainActivity.app.prefStore=new IndexConfig(app);


		// Created here on the main thread, so runnables posted to it run on the UI thread.
		handler=new Handler();

        // The launcher part runs only for MainActivity itself; its subclasses share the rest.
        if (getClass() != MainActivity.class)
            return;
        setContentView(R.layout.activity_main);
        permissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // With the permission, EngListActivity starts as the root of a new task and clears this
        // one, so Back does not return here. Without it, the answer arrives in
        // onRequestPermissionsResult under request code 112.
        if (permissionGranted) {
            Intent intent = new Intent(this, EngListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is only set after billing setup succeeds, so it can be null here.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
    }
   
	@Override
    protected void onResume() {
		super.onResume();
	}

    /**
     * These IndexCallback methods do nothing in this class.
     */
    @Override
    public void updateStatus(String message, String totalCount)
    {
    }
    
    @Override
    public void showResult(String message)
    {
    }
    
    public void showInfoDialog()
    {
    	DialogFragment df=null;
    	df=new InstallPlusDialog();
    	Bundle args = new Bundle();
        df.setArguments(args);
        df.show(getFragmentManager(), "tag");

    }
    
    // handle Billing ===============================================================================
    
    void startSetup() {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d("docBasic", "Creating IAB helper.");
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("docBasic", "Starting setup.");
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            public void onSetupFinished(ErrorInfo result) {
                Log.d("docBasic", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    TextApp.showMessageDialog("Problem setting up in-app billing: " + result,MainActivity.this,null);
                    return;
                }

                // If the static helper is null by the time setup reports back, the remaining steps
                // are skipped.
                if (billingHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases,
                // after the helper is set up and before the inventory is queried.
                receiver = new CallbackReceiver(MainActivity.this);
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                MainActivity.this.registerReceiver(receiver, filter);


                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("docBasic", "Setup successful. Querying inventory.");

                // queryPrice runs only if queryInventoryAsync did not throw. Either exception ends
                // the sequence with a message, and the receiver stays registered either way.
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                    queryPrice();
                } catch (BillingHelper.AsyncOperationException e) {
                    TextApp.showMessageDialog("Error querying inventory. Another async operation in progress.",MainActivity.this,null);
                }catch (IllegalStateException isx) {
                    TextApp.showLongToast("error! please log in Google account, and restart the app.");
                }
            }
        });
    }
    
    public void setInventoryListener(BillingHelper.InventoryListener inventoryListener)
    {
    	this.inventoryListener=inventoryListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only MainActivity itself makes the request with code 112, so subclasses ignore the
        // answer.
        if (requestCode == 112 && getClass() == MainActivity.class) {
            // An empty results array, as when the request is interrupted, is treated as a refusal
            // and leads to the confirm dialog.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, EngListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                TextApp.showConfirmDialog("",
                        "The app was not allowed to write to your storage. Hence, it cannot function properly. Do you want to consider granting it this permission again?",
                        this, new TextApp.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Restarting with the same intent runs onCreate again, which asks for the
                        // permission once more; declining the dialog just closes this screen.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                    @Override
                    public void onCancel() {
                        MainActivity.this.finish();
                    }
                });
            }
        }
    }
}
