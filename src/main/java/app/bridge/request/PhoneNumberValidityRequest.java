/*
 * Builds a checkPhoneNumberValidity request whose parameters are the session's common ones plus
 * the phone number. The number goes in as a StringParam of kind 0, so it is sent under key
 * hashedPhoneNumber exactly as given.
 */
package app.bridge.request;

import app.events.SdkContext;

import java.util.ArrayList;
import java.util.List;

public final class PhoneNumberValidityRequest extends SdkRequest {
    public final String phoneNumber;

    public final SdkContext session;

    @Override
    public final List getParams() {
        ArrayList list = SdkRequest.commonParams(this.session);
        list.add(new StringParam(this.phoneNumber, 0));
        return list;
    }

    public PhoneNumberValidityRequest(SdkContext session2, String phoneNumber2) {
        super("checkPhoneNumberValidity");
        this.session = session2;
        this.phoneNumber = phoneNumber2;
    }
}
