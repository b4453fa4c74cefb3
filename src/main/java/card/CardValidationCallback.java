package card;

/** The merchant's answer to a card check. */
public interface CardValidationCallback {
    void onSuccess();

    void onFailure(String reason);
}
