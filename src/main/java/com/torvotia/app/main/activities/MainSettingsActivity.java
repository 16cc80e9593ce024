package com.torvotia.app.main.activities;

import android.app.Activity;

public class MainSettingsActivity extends Activity {
}
