/*
 * Checks that init stores the flow id "ord-42_x!" as "ord42x", with '-', '_' and '!' dropped, in
 * the SDK context.
 */
package com.valdano.intent.sdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.events.PhonePeHelper;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhonePeKtInitTest {

    @Test
    public void initStoresCleanedFlowId() {
        Context context = RuntimeEnvironment.getApplication();
        // init still completes with null as the last argument.
        PhonePeKt.init(context, "MERCHANT", "ord-42_x!", PhonePeEnvironment.SANDBOX, true, null);
        assertEquals("ord42x", PhonePeHelper.requireSdkContext().get("flowId"));
    }
}
