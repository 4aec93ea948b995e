/*
 * Host stand-in for Android's rule on implicit service intents: Robolectric refuses every one, while Android
 * lets an app whose target SDK is below 21 start them, as this app does for the system cleaner's
 * oppo.intent.action.REQUEST_APP_CLEAN_RUNNING. The request is then recorded by Robolectric, where a test
 * reads it. Compiled with the tests only; robolectric.properties names it.
 */
package host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = org.robolectric.shadows.ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowContextImpl extends org.robolectric.shadows.ShadowContextImpl {
    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
