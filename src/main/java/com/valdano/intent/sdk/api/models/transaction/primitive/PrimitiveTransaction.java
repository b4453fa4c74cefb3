package com.valdano.intent.sdk.api.models.transaction.primitive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import app.events.SdkContext;
import com.valdano.intent.sdk.api.CheckoutType;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode;
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;
import logging.SdkLogger;
import model.PgVersion;
import org.json.JSONException;
import pgrequest.BelreBexV2RequestInternal;

/**
 * The primitive transaction path: a token and an optional target app. With a target app it pays
 * by UPI intent in that app, otherwise on the checkout page.
 */
public final class PrimitiveTransaction {
    private PrimitiveTransaction() {
    }

    /**
     * A null or empty package name means no target app, so the checkout page is used; any other
     * value pins the UPI intent to that package.
     */
    private static PaymentMode mode(TransactionRequest request) {
        String app = request.getTargetAppPackageName();
        return app == null || app.isEmpty() ? PayPagePaymentMode.INSTANCE : new UpiIntentPaymentMode(app);
    }

    /** Logs the start, as the full request path does. */
    public static void logTransactionStart(SdkContext sdkContext, TransactionRequest request) {
        PaymentMode mode = mode(request);
        // The checkout type is given only for UPI intent; the page path logs null.
        SdkLogger.logTransactionStart(sdkContext, request.getOrderId(), request.getTargetAppPackageName(), mode.type.name(),
                request.toString(), PgVersion.PG_PAY_V2, mode instanceof UpiIntentPaymentMode ? CheckoutType.UPI_INTENT : null);
    }

    /** The payment screen's intent, with the same extras as the full request path. */
    public static Intent createIntent(Context context, SdkContext sdkContext, TransactionRequest request, boolean showLoaderOnLaunch) {
        PaymentMode mode = mode(request);
        String modeJson;
        try {
            modeJson = mode.getJsonRepresentation().toString();
        } catch (JSONException e) {
            // A mode that cannot be serialised becomes an unchecked bad-argument error, so callers
            // need no try.
            throw new IllegalArgumentException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_factory", sdkContext);
        bundle.putSerializable("request", new BelreBexV2RequestInternal(request.getToken(), modeJson, mode.type.name()));
        bundle.putString("openIntentWithApp", request.getTargetAppPackageName());
        bundle.putBoolean("show_loader_on_launch", showLoaderOnLaunch);
        Intent intent = new Intent(context, BelreBexActivity.class);
        intent.putExtras(bundle);
        // If a payment screen is already in the task, the activities above it are cleared and it
        // gets this intent in onNewIntent rather than a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
