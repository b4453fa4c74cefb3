/*
 * Builds a oneClickPayment request. Its parameters are the session's common parameters, then the
 * sub-entity id under key subEntityId, then the amount in paise.
 */
package app.bridge.request;

import app.events.SdkContext;

import java.util.ArrayList;
import java.util.List;

public final class OneClickPaymentRequest extends SdkRequest {
    public final long amountInPaise;

    public final SdkContext session;

    public final String subEntityId;

    @Override
    public final List getParams() {
        ArrayList list = SdkRequest.commonParams(this.session);
        list.add(new StringParam(this.subEntityId, 5));
        list.add(new AmountParam(this.amountInPaise));
        return list;
    }

    public OneClickPaymentRequest(SdkContext session2, String subEntityId2, long amountInPaise2) {
        super("oneClickPayment");
        // Each getClass() call throws on a null argument, so a null session or sub-entity id fails
        // here before any field is set.
        session2.getClass();
        subEntityId2.getClass();
        this.session = session2;
        this.subEntityId = subEntityId2;
        this.amountInPaise = amountInPaise2;
    }
}
