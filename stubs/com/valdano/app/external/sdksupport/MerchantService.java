// Stand-in for the payment app's bound MerchantService (another app, not present here): it speaks
// the MerchantBridge binder protocol and answers each request type the SDK sends with a fixed,
// successful JSON reply, recording every request it gets.
package com.valdano.app.external.sdksupport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import java.util.ArrayList;
import java.util.List;

public class MerchantService extends Service {
    /** "action|data|callerPackage" per request, in order. */
    public static final List<String> requests = new ArrayList<>();

    public static final b.b_2 BRIDGE = new b.b_2() {
        @Override
        public String call(String action, String data, String packageName) {
            synchronized (requests) {
                requests.add(action + "|" + data + "|" + packageName);
            }
            switch (action) {
                case "shouldShowPhonePe":
                case "checkPhoneNumberValidity":
                case "oneClickPayment":
                    return "{\"result\":true}";
                case "getUserMappingId":
                    return "{\"result\":true,\"userMappingId\":\"stand-in-user\"}";
                default:
                    return "{\"result\":false,\"failureReason\":\"UNKNOWN_REQUEST\"}";
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return BRIDGE;
    }
}
