package model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.events.FactoryMap;
import app.events.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

/** The "sdkContext" block sent with API calls: who calls (merchant, app, flow) and from which device. */
public final class SdkContextInfo extends JsonModel implements Parcelable {

    // Built fresh per lookup (isCachingAllowed() stays false), so a new init's merchant and flow are seen.
    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
        super.init(sdkContext, params);
        try {
            // Values from the context are put as returned; a null value leaves that key out.
            payload.put("merchantId", sdkContext.get("com.valdano.android.sdk.MerchantId"))
                    .put("appId", sdkContext.get("com.valdano.android.sdk.AppId"))
                    .put("flowId", sdkContext.get("flowId"))
                    .put("platform", "ANDROID")
                    .put("osVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .put("deviceModel", Build.MODEL);
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so init declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the payload travels; objectFactory is not parcelled and is null after reading.
        dest.writeString(payload.toString());
    }

    public static final Creator<SdkContextInfo> CREATOR = new Creator<SdkContextInfo>() {
        @Override
        public SdkContextInfo createFromParcel(Parcel in) {
            SdkContextInfo info = new SdkContextInfo();
            try {
                // Read back in the single-string form writeToParcel uses.
                info.payload = new JSONObject(in.readString());
            } catch (JSONException ignored) {
                // A broken parcel leaves the block empty.
            }
            return info;
        }

        @Override
        public SdkContextInfo[] newArray(int size) {
            return new SdkContextInfo[size];
        }
    };
}
