package payload;

import model.JsonModel;

/** Answer of the pay API: paymentModeType and an intentUrl or a redirectUrl. */
public final class PgPayResponse extends JsonModel {
}
