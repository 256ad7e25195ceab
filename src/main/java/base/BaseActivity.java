package base;

import compat.CompatActivity;

/**
 * The base class of the app's screens.
 */
public class BaseActivity extends CompatActivity {
}
