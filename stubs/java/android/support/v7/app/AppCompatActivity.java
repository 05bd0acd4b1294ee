// Replacement of the Android Support Library's AppCompatActivity, which no registry here serves:
// the platform's Activity, whose action bar is the given Toolbar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * No AppCompat delegate here, unlike the library's class.
 */
public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
