// Stand-in for ActionBar-PullToRefresh's OnRefreshListener (not served by a registry).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** Called when the user has pulled down the given view. */
    void onRefreshStarted(View view);
}
