package compat;

import android.app.Activity;

/**
 * The activity type that the permission helpers work with.
 */
public class CompatActivity extends Activity {
}
