package model;

/** The payment page's final response; its "statusCode" tells success, failure or USER_CANCEL. */
public class PaymentResponse extends JsonModel {
    public String getStatusCode() {
        // Null when the key is missing or JSON null; a non-string value throws ClassCastException.
        return (String) get("statusCode");
    }
}
