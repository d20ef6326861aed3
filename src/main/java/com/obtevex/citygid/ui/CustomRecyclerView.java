package com.obtevex.citygid.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with an empty view, shown only when the adapter has no rows and nothing is being
 * loaded, and a listener called when the last row comes into view while scrolling.
 */
public class CustomRecyclerView extends RecyclerView {

    private View mEmptyView;
    private boolean mLoading;
    private ScrollEndListener mScrollEndListener;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        updateEmptyView();
    }

    public void setScrollEndListener(ScrollEndListener scrollEndListener) {
        mScrollEndListener = scrollEndListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A layout pass reports a scroll of 0, 0; only a real scroll counts.
        if ((dx != 0 || dy != 0) && mScrollEndListener != null && getLayoutManager() instanceof LinearLayoutManager && getAdapter() != null) {
            int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (last != NO_POSITION && last == getAdapter().getItemCount() - 1) {
                mScrollEndListener.onScrollEnd();
            }
        }
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(empty && !mLoading ? VISIBLE : GONE);
        }
    }

    public interface ScrollEndListener {
        void onScrollEnd();
    }
}
