/*
 * Abstract Activity that every libuser page extends. onCreate registers the page on the shared
 * activity stack, then calls initWidget and setListeners in that order, and onDestroy takes the
 * page off the stack again. Subclasses must call setContentView before super.onCreate, because
 * initWidget looks up views.
 */
package com.brinovel.libuser.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinovel.libuser.TinUserApplication;
import com.brinovel.libuser.TinUserViewDirector;
import com.brinovel.libuser.TinUserViewProtocol;

import java.util.List;

/**
 * Base of every libuser page. Pages set their layout before calling super.onCreate, so the views
 * exist when initWidget runs here.
 */
public abstract class TinUserBaseView extends Activity implements View.OnClickListener {

    /**
     * Called once from onCreate, after the page has joined the stack, to find views and fill them.
     */
    public abstract void initWidget();

    /**
     * Called right after initWidget, so the listeners can rely on the views it found.
     */
    public abstract void setListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every page joins the shared stack, and the director and the protocol work on that same
        // list, so they always see the page on top.
        List<Activity> activityStack = TinUserApplication.getActivityStack();
        // Added at the end, so the newest page is always the last element.
        activityStack.add(this);
        // The same list object is handed on each time, so the director and the protocol share one
        // list instead of keeping copies.
        TinUserViewDirector.setActivityStack(activityStack);
        TinUserViewProtocol.setActivityStack(activityStack);

        initWidget();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The director removes the pages it finishes; remove then simply finds nothing.
        TinUserApplication.getActivityStack().remove(this);
    }
}
