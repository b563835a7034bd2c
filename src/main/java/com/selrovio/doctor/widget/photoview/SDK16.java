package com.selrovio.doctor.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrapper class for the framework APIs introduced in SDK 16.
 */
@TargetApi(16)
public class SDK16 {
    /**
     * Runs runnable on the next animation frame; requires API 16.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
