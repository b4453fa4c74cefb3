/*
 * Builds a lookup array indexed by PhonePeEnvironment ordinal: SANDBOX maps to 1, STAGE_SIMULATOR
 * to 2, and any other constant to 0.
 */
package app.events;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

public abstract class EnvironmentSwitchMap {
    public static final int[] caseByOrdinal;

    static {
        int[] ordinals = new int[PhonePeEnvironment.values().length];
        ordinals[PhonePeEnvironment.SANDBOX.ordinal()] = 1;
        ordinals[PhonePeEnvironment.STAGE_SIMULATOR.ordinal()] = 2;
        caseByOrdinal = ordinals;
    }
}
