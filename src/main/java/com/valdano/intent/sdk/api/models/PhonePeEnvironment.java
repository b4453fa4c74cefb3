/*
 * Environments the SDK can target; PaymentSdkPlugin maps PRODUCTION to RELEASE.
 */
package com.valdano.intent.sdk.api.models;

public enum PhonePeEnvironment {
    RELEASE,
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR
}
