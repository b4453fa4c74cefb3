/*
 * Maps each environment constant's ordinal to a case number for switching: SANDBOX 1, STAGE 2,
 * STAGE_SIMULATOR 3, any other constant 0.
 */
package network;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

public abstract class EnvironmentSwitchMap {
    public static final int[] caseByOrdinal = new int[PhonePeEnvironment.values().length];

    static {
        // Each guard is separate, so a constant missing at run time leaves only its own slot at 0.
        try {
            caseByOrdinal[PhonePeEnvironment.SANDBOX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseByOrdinal[PhonePeEnvironment.STAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            caseByOrdinal[PhonePeEnvironment.STAGE_SIMULATOR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
