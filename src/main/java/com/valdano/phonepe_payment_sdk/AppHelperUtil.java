/*
 * Lists the UPI apps reported by PhonePeKt.getUpiApps() and hands them to a CompletionHandler as
 * one JSON array string; any exception is passed to DataUtil.handleException instead.
 */
package com.valdano.phonepe_payment_sdk;

import channels.CompletionHandler;

import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.UPIApplicationInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppHelperUtil {
    public static final AppHelperUtil INSTANCE = new AppHelperUtil();

    private AppHelperUtil() {
    }

    public final void getUpiAppsForAndroid(CompletionHandler completionHandler) {
        try {
            JSONArray jsonArray = new JSONArray();

            List<UPIApplicationInfo> upiApps = PhonePeKt.getUpiApps();

            // Each app becomes one object with version turned into a string, so one app gives
            // [{"packageName":...,"applicationName":...,"version":"<n>"}], and an empty list gives
            // "[]".
            for (UPIApplicationInfo upiApp : upiApps) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", upiApp.getPackageName());
                jsonObject.put("applicationName", upiApp.getApplicationName());
                jsonObject.put("version", String.valueOf(upiApp.getVersion()));

                jsonArray.put(jsonObject);
            }

            completionHandler.success(jsonArray.toString());

        } catch (Exception e) {
            DataUtil.INSTANCE.handleException(e, completionHandler);
        }
    }
}
