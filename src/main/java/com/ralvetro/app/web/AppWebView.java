package com.ralvetro.app.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** A {@link WebView} that reports whether a pull-to-refresh gesture may start. */
public final class AppWebView extends WebView {
    /** Whether a scrollable region inside the page is scrolled; volatile as it may be set from another thread. */
    public volatile boolean innerScrolled;

    public AppWebView(Context context, AttributeSet set) {
        super(context, set);
    }

    /** Pull-to-refresh is only allowed at the top of the page with no inner region scrolled. */
    public final boolean getCanPullToRefresh() {
        // Both conditions must hold. A page at the top with a scrolled inner region still blocks
        // the gesture.
        return getScrollY() == 0 && !innerScrolled;
    }

    public final boolean getInnerScrolled() {
        return innerScrolled;
    }

    /**
     * The new value takes effect on the next getCanPullToRefresh call.
     */
    @JavascriptInterface
    public final void setInnerScrolled(boolean value) {
        this.innerScrolled = value;
    }
}
