package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the uni-app host's module base class (the host is not served by any registry):
 * only what this module uses. The host gives each module the instance of the page that loaded it.
 */
public abstract class UniDestroyableModule {

    public Instance mUniSDKInstance;

    public abstract void destroy();

    /**
     * The page instance; getContext() is the page's Context (an Activity for a normal page).
     */
    public static class Instance {
        private final Context context;

        public Instance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
