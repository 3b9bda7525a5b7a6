/*
 * Callbacks for an Activity being resumed or paused, each receiving that Activity.
 */
package com.belvirex.ibubblechristmas.ads.base;

import android.app.Activity;

public interface ActivityListener {
    public void onActivityResumed(Activity activity);

    public void onActivityPaused(Activity activity);
}
