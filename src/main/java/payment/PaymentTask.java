package payment;

/** The captured state of a payment step launched on a screen's scope. */
public abstract class PaymentTask {
}
