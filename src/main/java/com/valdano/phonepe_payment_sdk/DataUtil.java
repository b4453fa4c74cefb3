/*
 * Holds two shared helpers: one flattens an Intent's extras into text, and one turns an exception
 * into a reply on a CompletionHandler, which is how AppHelperUtil reports its failures.
 */
package com.valdano.phonepe_payment_sdk;

import android.content.Intent;
import android.os.Bundle;

import channels.CompletionHandler;

import com.valdano.intent.sdk.api.PhonePeInitException;

import tuples.BridgePair;
import kotlin.UninitializedPropertyAccessException;

import collections.MapUtils;

public final class DataUtil {
    public static final DataUtil INSTANCE = new DataUtil();

    private DataUtil() {
    }

    /**
     * Builds one "key:value" line per extra, each ending in a newline; extras {status=OK} give
     * "status:OK\n", and a null intent or one without extras gives "".
     */
    public final String convertResultToString(Intent intent) {
        String result = "";
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }

        if (bundle != null) {
            if (intent.getExtras().keySet().size() > 0) {
                for (String key : intent.getExtras().keySet()) {
                    result += key + ":" + intent.getExtras().get(key) + "\n";
                }
            }
        }

        return result;
    }

    public final void handleException(Exception e, CompletionHandler completionHandler) {
        LogUtil.INSTANCE.logInfo("handleException: " + e.getLocalizedMessage());

        // Init errors and IllegalArgumentException go to error(); any other exception goes through
        // success() as a map with status FAILURE and the exception's message, so callers must
        // check that map too.
        if (e instanceof PhonePeInitException || e instanceof UninitializedPropertyAccessException) {
            completionHandler.error("FAILURE", "Please, Initialize PhonePe SDK!", null);

        } else if (e instanceof IllegalArgumentException) {
            completionHandler.error("FAILURE", ((IllegalArgumentException) e).getLocalizedMessage(), null);

        } else {
            completionHandler.success(MapUtils.mapOf(new BridgePair("status", "FAILURE"), new BridgePair("error", e.getLocalizedMessage())));
        }
    }
}
