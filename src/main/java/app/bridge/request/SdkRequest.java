package app.bridge.request;

import android.content.Context;
import app.bridge.request.BridgeParam;
import app.bridge.request.FlagParam;
import app.bridge.request.StringParam;
import app.events.SdkContext;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import utils.PackageUtils;

/**
 * A request the SDK sends to the payment app: a type name in {@code type} and the params from
 * {@code getParams()}, sent as one JSON object by {@code getBody()}.
 */
public abstract class SdkRequest {
    public final String type;

    public SdkRequest(String type) {
        this.type = type;
    }

    public abstract List getParams();

    /** The params every request carries: who is asking, and for which merchant and flow. */
    public static ArrayList commonParams(SdkContext session) {
        Context app = SdkContext.appContext;
        // Without an app context, the package name is empty.
        String packageName = app == null ? "" : app.getPackageName();
        ArrayList list = new ArrayList();
        // Param kinds 1 to 4 carry the package, its version code, the merchant id and the flow id.
        // Values missing from the store pass null.
        list.add(new StringParam(packageName, 1));
        list.add(new StringParam(String.valueOf(PackageUtils.getVersionCode(session, packageName)), 2));
        list.add(new StringParam((String) session.get("com.valdano.android.sdk.MerchantId"), 3));
        list.add(new StringParam((String) session.get("flowId"), 4));
        // FlagParam kinds other than 0 and 1 carry the SDK version.
        list.add(new FlagParam(2, null, "sdkVersion"));
        return list;
    }

    public String getBody() {
        JSONObject data = new JSONObject();
        try {
            for (Object param : getParams()) {
                BridgeParam p = (BridgeParam) param;
                // Params are written in list order; a later param with the same key overwrites an
                // earlier one.
                data.put(p.key, p.getValue());
            }
        } catch (JSONException e) {
            // JSONException, thrown for a null key or a non-finite number, is rethrown as an
            // unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return data.toString();
    }
}
