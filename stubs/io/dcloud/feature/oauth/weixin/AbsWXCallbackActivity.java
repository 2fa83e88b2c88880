/*
 * Stand-in for the uni-app runtime's WeChat sign-in callback activity, which can't be had here.
 * A sign-in service is not rebuilt: it signs nobody in, and finishes.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
