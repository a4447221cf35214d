/*
 * Turns a click on its view into a loadMore call on the owning PullRefreshListView.
 */
package com.jalvitro.parent.util;

import android.view.View;

//加载更多的点击监听
class RefreshClickListener implements View.OnClickListener {
    final PullRefreshListView owner;

    RefreshClickListener(PullRefreshListView list) {
        owner = list;
    }

    @Override
    public void onClick(View v) {
        owner.loadMore();
    }
}
