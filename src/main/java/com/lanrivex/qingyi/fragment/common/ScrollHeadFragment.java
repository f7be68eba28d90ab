/*
 * Base class for fragments that own a ListView, which subclasses assign to mListView. It gives the
 * host scroll helpers that do nothing while the list is null, and a header-height hook.
 */
package com.lanrivex.qingyi.fragment.common;

import android.widget.ListView;

public abstract class ScrollHeadFragment extends BaseFragment{

    protected ListView mListView;

    /**
     * 滑动到顶部
     */
    public void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    public void scrollToPosition(final int index, final int top) {
        if (mListView != null) {
            // Posting waits until pending layout passes have run, so that the position holds.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelectionFromTop(index, top);
                }
            });
        }
    }

    public abstract void setListHeaderHeight(int heightValue);

}
