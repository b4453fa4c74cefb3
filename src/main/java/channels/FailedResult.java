package channels;

/** A send that did not go through. */
public class FailedResult {
}
