// Stand-in for the phone-number one-key sign-in SDK (not served by any registry): the app's hook
// into the sign-in page built from its own layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    /** Called once the page's layout is inflated; findViewById works from then on. */
    public abstract void onViewCreated(View view);

    /** Set by the SDK with the inflated page before onViewCreated. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
