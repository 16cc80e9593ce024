// Stand-in for an in-app billing service (the store's purchase flow): no store is reachable here, so
// every purchase answers unpaid.
package billing;

import android.app.Activity;

public class BillingClient {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(false);
    }
}
