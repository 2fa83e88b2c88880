/*
 * Stand-in for the uni-app runtime's WeChat pay callback activity, which can't be had here.
 * A billing service is not rebuilt: it answers unpaid (a cancelled result), and finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
