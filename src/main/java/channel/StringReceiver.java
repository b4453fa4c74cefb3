package channel;

/** Takes one line of text (the crash reporter takes log lines this way). */
public interface StringReceiver {
    void accept(String message);
}
