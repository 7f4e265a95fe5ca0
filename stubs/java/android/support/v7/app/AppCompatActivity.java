// Stand-in for the Android support library's AppCompatActivity (android.support.v7.app): the
// support action bar calls go to the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar platform = getActionBar();
        // A new wrapper each call.
        return platform == null ? null : new ActionBar(platform);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
