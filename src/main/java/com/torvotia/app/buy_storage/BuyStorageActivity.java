package com.torvotia.app.buy_storage;

import android.app.Activity;

public class BuyStorageActivity extends Activity {
}
