/*
 * Robolectric shadow of ContentResolver, applied to tests that list it in their config.
 * getOutgoingPersistedUriPermissions answers from here and never reaches the host system.
 */
package com.brinovel;

import android.content.ContentResolver;
import android.content.UriPermission;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host has no URI-grants service, so the persisted-permission lookup that Baidu stats makes on a
 * background thread answers "none" instead of throwing (an uncaught throw there ends the test VM
 * through the Sensors crash handler).
 */
@Implements(ContentResolver.class)
public class ShadowPersistedUriPermissions extends ShadowContentResolver {

    @Implementation
    protected List<UriPermission> getOutgoingPersistedUriPermissions() {
        // The empty list cannot be modified, so a caller that tries to add to it gets an exception
        // instead of a silent change.
        return Collections.emptyList();
    }
}
