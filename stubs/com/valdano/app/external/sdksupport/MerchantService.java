// Stand-in for the payment app's bound MerchantService (another app, not present here): it speaks
// the MerchantBridge binder protocol and answers each request from its own state (the users it
// knows by hashed number, whether the user is registered, whether to show itself), recording
// every request it gets. Tests and examples set the state through the static setters.
package com.valdano.app.external.sdksupport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantService extends Service {
    /** "action|data|callerPackage" per request, in order. */
    public static final List<String> requests = new ArrayList<>();
    private static final Set<String> userHashes = new HashSet<>();
    private static volatile boolean registered = true;
    private static volatile boolean show = true;
    private static volatile String userMappingId = "stand-in-user";

    /** Back to a registered user who is shown, no known numbers and no recorded requests. */
    public static synchronized void reset() {
        userHashes.clear();
        registered = true;
        show = true;
        userMappingId = "stand-in-user";
        synchronized (requests) {
            requests.clear();
        }
    }

    /** A number the app knows; kept as the SHA-256 hex the SDK sends. */
    public static synchronized void addUser(String phoneNumber) {
        userHashes.add(sha256(phoneNumber));
    }

    public static void setRegistered(boolean value) {
        registered = value;
    }

    public static void setShow(boolean value) {
        show = value;
    }

    public static void setUserMappingId(String value) {
        userMappingId = value;
    }

    public static final app.bridge.MerchantBridgeStub BRIDGE = new app.bridge.MerchantBridgeStub() {
        @Override
        public String call(String action, String data, String packageName) {
            synchronized (requests) {
                requests.add(action + "|" + data + "|" + packageName);
            }
            try {
                JSONObject reply = new JSONObject();
                switch (action) {
                    case "shouldShowPhonePe":
                        return reply.put("result", registered && show).toString();
                    case "checkPhoneNumberValidity":
                        boolean known;
                        synchronized (MerchantService.class) {
                            known = userHashes.contains(new JSONObject(data).optString("hashedPhoneNumber"));
                        }
                        return reply.put("result", known).toString();
                    case "getUserMappingId":
                        return registered
                                ? reply.put("result", true).put("userMappingId", userMappingId).toString()
                                : reply.put("result", false).put("failureReason", "USER_NOT_REGISTERED").toString();
                    case "oneClickPayment":
                        return reply.put("result", registered).toString();
                    default:
                        return reply.put("result", false).put("failureReason", "UNKNOWN_REQUEST").toString();
                }
            } catch (JSONException e) {
                return "{\"result\":false,\"failureReason\":\"BAD_REQUEST\"}";
            }
        }
    };

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BRIDGE;
    }
}
