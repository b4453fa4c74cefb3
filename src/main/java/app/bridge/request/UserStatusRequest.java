/*
 * Builds one of two user-status requests chosen by mode: mode 1 is shouldShowPhonePe and every
 * other mode is getUserMappingId. The parameters start with the session's common ones. Every mode
 * except 0 also adds the flags loggedIn and singlePaymentInstrumentAvailable, both of which give
 * Boolean.TRUE.
 */
package app.bridge.request;

import app.events.SdkContext;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class UserStatusRequest extends SdkRequest {
    public final int mode;

    public final SdkContext session;

    @Override
    public final List getParams() {
        switch (this.mode) {
            case 0: {
                return SdkRequest.commonParams(this.session);
            }
            default: {
                ArrayList list = SdkRequest.commonParams(this.session);
                Boolean bool = Boolean.TRUE;
                list.add(new FlagParam(1, bool, "loggedIn"));
                list.add(new FlagParam(0, bool, "singlePaymentInstrumentAvailable"));
                // This branch returns a copy made by toList, while mode 0 returns the list from
                // commonParams as it is.
                return CollectionsKt.toList(list);
            }
        }
    }

    /**
     * Example: mode 1 gives shouldShowPhonePe with both flags, mode 0 gives getUserMappingId with
     * only the common parameters, and mode 2 gives getUserMappingId with both flags.
     */
    public UserStatusRequest(SdkContext session2, int mode2) {
        // outside mode 1, getClass() serves as a null check on the session
        super(mode2 == 1 ? "shouldShowPhonePe" : session2.getClass() == null ? "getUserMappingId" : "getUserMappingId");
        this.mode = mode2;
        this.session = session2;
    }
}
