// Stand-in for the Android support library's FragmentManager (android.support.v4.app): wraps the
// activity's platform fragment manager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public void popBackStack() {
        platform.popBackStack();
    }
}
