// Stand-in for the Android support library's FragmentStatePagerAdapter (android.support.v4.app):
// pages are made when shown and removed when dropped, as FragmentPagerAdapter here does.
package android.support.v4.app;

/**
 * Saves no state of dropped pages, unlike the support library.
 */
public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
