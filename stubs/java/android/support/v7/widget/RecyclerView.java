// Stand-in for the Android support library's RecyclerView (android.support.v7.widget): a
// LinearLayout that makes and binds a view holder for every item of its adapter.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private boolean reverseLayout;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Every item is laid out at once, so the size is fixed by the items anyway.
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof LinearLayoutManager) {
            setOrientation(((LinearLayoutManager) layout).orientation);
            reverseLayout = ((LinearLayoutManager) layout).reverseLayout;
        }
        if (adapter != null) {
            adapter.fill(this);
        }
    }

    public void setAdapter(Adapter<?> newAdapter) {
        if (adapter != null) {
            adapter.recyclerView = null;
        }
        adapter = newAdapter;
        removeAllViews();
        if (adapter != null) {
            adapter.recyclerView = this;
            adapter.fill(this);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                fill(recyclerView);
            }
        }

        /**
         * Every item gets a new holder and is bound at once, with no scrolling or recycling,
         * unlike the library, which binds only the items on screen and reuses their holders.
         */
        void fill(RecyclerView parent) {
            parent.removeAllViews();
            for (int position = 0; position < getItemCount(); position++) {
                VH holder = onCreateViewHolder(parent, 0);
                onBindViewHolder(holder, position);
                parent.addView(holder.itemView, parent.reverseLayout ? 0 : parent.getChildCount());
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
