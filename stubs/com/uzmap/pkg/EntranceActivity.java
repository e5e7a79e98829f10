package com.uzmap.pkg;

import android.app.Activity;

/** Stand-in for the app engine's entry activity, which the engine fills with the app; here a plain Activity. */
public class EntranceActivity extends Activity {
}
