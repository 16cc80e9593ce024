/*
 * Shows the usage totals last stored in MyMediaContentList and starts a purchase of one store
 * product when the buy button is pressed. The billing client reports back through
 * onPurchaseFinished. A paid purchase returns to MainActivity; one that is not paid leaves the
 * user here with a message.
 */
package com.torvotia.app.buy_storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.media.MyMediaContentList;

import billing.BillingClient;

/**
 * The user's storage usage, and buying more through the store's billing.
 */
public class BuyStorageActivity extends Activity implements View.OnClickListener, BillingClient.PurchaseListener {

    /**
     * The product id the store sells the extra storage under.
     */
    private static final String STORAGE_PRODUCT = "more_storage";

    private BillingClient mBilling = new BillingClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_storage_activity);

        // The totals are read once here, so they show what the last usage or media request stored,
        // not a fresh count.
        MyMediaContentList content = MyMediaContentList.getInstance();
        ((TextView) findViewById(R.id.buy_storage_usage)).setText(getString(R.string.buy_storage_usage,
                content.mTotalUsage, content.mTotalVideos, content.mTotalPictures));
        findViewById(R.id.buy_storage_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mBilling.purchase(this, STORAGE_PRODUCT, this);
    }

    @Override
    public void onPurchaseFinished(boolean paid) {
        if (paid) {
            // A new My Media shows the new usage and thanks the user once
            MyMediaContentList.getInstance().isToastAfterBuy = true;
            // CLEAR_TOP closes any activities above an existing MainActivity, this one included;
            // finish removes this one when no MainActivity was on the stack.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            Toast.makeText(this, R.string.buy_storage_not_paid, Toast.LENGTH_LONG).show();
        }
    }
}
