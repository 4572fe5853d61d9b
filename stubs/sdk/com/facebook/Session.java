/*
 * Stand-in for the Facebook SDK's Session (the SDK is not served by any registry here; sign-in
 * services are not rebuilt). There is never a signed-in session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    /** No session is ever open. */
    public static Session getActiveSession() {
        return null;
    }

    /** Nothing to finish without a session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
