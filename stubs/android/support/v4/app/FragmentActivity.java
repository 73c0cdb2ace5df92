// Stand-in for the support library's FragmentActivity: an Activity whose support fragment manager
// hands the work to the platform's fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, unlike the support library, which keeps one manager.
        return new FragmentManager(getFragmentManager());
    }
}
