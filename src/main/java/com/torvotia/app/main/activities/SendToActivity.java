package com.torvotia.app.main.activities;

import android.app.Activity;

public class SendToActivity extends Activity {
}
