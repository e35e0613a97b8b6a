/*
 * Smoke test that Robolectric creates the manifest's application class. It also checks that the
 * launcher activity, after full setup, puts a Cocos2dxGLSurfaceView first in the frame inside its
 * content view and requests landscape.
 */
package com.brinovel.libgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it: the manifest's Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWithGameViewInLandscape() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TinGameApplication);

        TinGameActivity activity = Robolectric.buildActivity(TinGameActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game frame is the content view's first child, and the GL view is that frame's first
        // child, so both positions are asserted.
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
