package model;

/** Version of the payment-gateway API a transaction goes through. */
public enum PgVersion {
    /**
     * The only version defined; every transaction uses this one.
     */
    PG_PAY_V2
}
