/*
 * Robolectric shadows that, once registered, replace the stock tab shadows. The empty shadows for
 * ActivityGroup, TabActivity, TabHost and TabSpec let the real framework methods run. The activity
 * shadow lets hosted children find their parent, and the last shadow answers the SDK sandbox check
 * so child launches proceed.
 */
package com.galronor.runner;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's built-in ShadowTabActivity / ShadowActivityGroup / ShadowTabHost are fakes that
 * never start tab child activities. Registering these shadows (robolectric.properties "shadows=",
 * or @Config(shadows = {...})) replaces them, so the real framework code runs.
 */
public final class RealTabShadows {
    /**
     * Only holds nested shadow classes, so it cannot be instantiated.
     */
    private RealTabShadows() {}

    /** ShadowActivity.getParent() returns its own (unset) field; fall back to the real mParent. */
    @Implements(Activity.class)
    public static class ActivityWithRealParent extends ShadowActivity {
        @RealObject private Activity realActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            // A parent set through the shadow takes priority. Otherwise the real field is read,
            // which is where LocalActivityManager puts the TabActivity for its children.
            Activity p = super.getParent();
            return p != null ? p : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
        }
    }

    /**
     * Extending ActivityWithRealParent keeps the getParent behaviour for group and tab activities
     * while displacing Robolectric's fakes for those classes.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ActivityWithRealParent {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    /**
     * Has no overrides, so every TabHost call reaches the real view code.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * An empty shadow, so TabSpec methods run unchanged.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** LocalActivityManager -> ActivityThread.performLaunchActivity asks this (API 34+); answer "no". */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
