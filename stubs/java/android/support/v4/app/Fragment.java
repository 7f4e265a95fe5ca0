// Stand-in for the Android support library's Fragment (android.support.v4.app): the platform
// fragment under the support name.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
