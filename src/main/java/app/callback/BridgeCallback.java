package app.callback;

/** A host screen that takes the page bridge's callbacks (it is a webpayment.WebPaymentActivity). */
public interface BridgeCallback {
}
