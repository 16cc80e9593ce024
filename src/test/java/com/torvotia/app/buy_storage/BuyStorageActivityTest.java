/*
 * Drives the storage purchase screen under Robolectric for a user logged in by the LoggedIn rule.
 * One test fills the MyMediaContentList singleton's totals, checks the usage line and checks that
 * an unpaid billing answer changes nothing. The other opens the screen from MainActivity and swaps
 * in a billing client that reports payment. It then follows the resulting intent back into
 * MainActivity to check that the thank-you toast appears on that start and not on a later one.
 */
package com.torvotia.app.buy_storage;

import android.app.Activity;
import android.widget.TextView;

import com.torvotia.LoggedIn;
import com.torvotia.R;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.media.MyMediaContentList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyStorageActivityTest {

    @Rule
    public LoggedIn mLoggedIn = new LoggedIn();

    @Test
    public void theUnpaidAnswerChangesNothing() {
        MyMediaContentList content = MyMediaContentList.getInstance();
        // These totals fill the usage string in the order usage, videos, pictures, as the expected
        // text below formats them.
        content.mTotalUsage = 42;
        content.mTotalVideos = 3;
        content.mTotalPictures = 2;
        BuyStorageActivity buy = Robolectric.buildActivity(BuyStorageActivity.class).setup().get();
        assertEquals(buy.getString(R.string.buy_storage_usage, 42, 3, 2),
                ((TextView) buy.findViewById(R.id.buy_storage_usage)).getText().toString());
        // With the screen's own billing client the answer is not paid: a toast, the screen stays
        // open, the thanks flag stays false and no activity is started.
        buy.findViewById(R.id.buy_storage_buy).performClick();
        assertEquals(buy.getString(R.string.buy_storage_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isFinishing());
        assertFalse(content.isToastAfterBuy);
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void aPaidAnswerThanksOnceInMyMedia() {
        // Opening the purchase screen from the usage tap gives it the same intent the app itself
        // sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.total_usage_layout).performClick();
        BuyStorageActivity buy = Robolectric.buildActivity(BuyStorageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Only a test can make the store answer paid
        ReflectionHelpers.setField(buy, "mBilling", new BillingClient() {
            // The stub answers inside purchase, so the paid result is handled before performClick
            // returns and isFinishing can be checked at once.
            @Override
            public void purchase(Activity activity, String productId, PurchaseListener listener) {
                listener.onPurchaseFinished(true);
            }
        });
        buy.findViewById(R.id.buy_storage_buy).performClick();
        assertTrue(buy.isFinishing());
        String thanks = buy.getString(R.string.after_improved_payment);
        // The intent the screen started after payment opens MainActivity, and that start is where
        // the thanks toast must show.
        Robolectric.buildActivity(MainActivity.class, shadowOf(buy).getNextStartedActivity()).setup();
        assertTrue(ShadowToast.showedToast(thanks));
        ShadowToast.reset();
        // A plain MainActivity start after the reset shows no thanks, so the toast is tied to the
        // one start after buying.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowToast.showedToast(thanks));
    }
}
