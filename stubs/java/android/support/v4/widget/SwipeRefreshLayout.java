// Stand-in for the Android support library's SwipeRefreshLayout (android.support.v4.widget): a
// FrameLayout where a downward drag, started while its content is scrolled to the top, calls
// onRefresh and shows a spinner until setRefreshing(false).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private ProgressBar spinner;
    private float downX;
    private float downY;
    private boolean startedAtTop;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (spinner == null && refreshing) {
            spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (spinner != null) {
            spinner.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startedAtTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
            super.dispatchTouchEvent(ev);
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && startedAtTop && !refreshing) {
            float dy = ev.getY() - downY;
            // The refresh fires only when the finger lifts and nothing moves during the drag,
            // unlike the library, whose spinner follows the finger while pulling.
            if (dy > 64 * getResources().getDisplayMetrics().density && dy > Math.abs(ev.getX() - downX)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
