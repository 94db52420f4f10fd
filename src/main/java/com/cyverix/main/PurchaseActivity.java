/*
 * Shows a small purchase screen built entirely in code: an info text, a buy button and a cancel
 * button stacked in a vertical layout. The buy button hands the purchase to the shared static
 * MainActivity.billingHelper, and its listener runs once the store's flow returns. A failure or a
 * missing purchase only shows a dialog and leaves the screen open. A success shows a confirmation
 * dialog whose OK closes the screen.
 */
package com.cyverix.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.receiver.BillingHelper;
import app.receiver.ErrorInfo;
import app.receiver.Purchase;

import com.cyverix.R;

/**
 * Offers the premium version (product "bas_version") through the billing helper that MainActivity
 * set up. A finished purchase is recognised through the store's PURCHASES_UPDATED broadcast
 * (MainActivity.onReceived, then EngListActivity.updateListener); any other outcome is reported and
 * changes nothing.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.purchase_title);

        // The layout has no XML resource, and setPadding takes raw pixels, so the 24 is not scaled
        // by screen density.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        TextView info = new TextView(this);
        info.setText(R.string.purchase_text);
        root.addView(info);
        Button buyButton = new Button(this);
        buyButton.setText(R.string.purchase_buy);
        root.addView(buyButton);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.strCancel);
        root.addView(cancelButton);
        setContentView(root);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by cancel touches no billing state, because nothing has been started
                // yet.
                finish();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper exists only once EngListActivity has started billing setup.
                if (MainActivity.billingHelper == null) {
                    TextApp.showMessageDialog("In-app billing is not set up.", PurchaseActivity.this, null);
                    return;
                }
                // The activity is passed as the host of the store's flow, and the listener reports
                // its result back on this same screen.
                MainActivity.billingHelper.launchPurchaseFlow(PurchaseActivity.this, "bas_version",
                        new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(ErrorInfo result, Purchase purchase) {
                        // A null purchase counts as a failure even when the result is not flagged
                        // as one, so the success path below always has a purchase.
                        if (result.isFailure() || purchase == null) {
                            TextApp.showMessageDialog("Purchase not completed: " + result.getMessage(),
                                    PurchaseActivity.this, null);
                            return;
                        }
                        // Success only informs the user; finishing waits for the dialog's confirm.
                        TextApp.showMessageDialog(getString(R.string.purchase_done), PurchaseActivity.this,
                                new TextApp.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            // Dismissing the dialog this way leaves the purchase screen open.
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        });
    }
}
