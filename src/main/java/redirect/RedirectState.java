package redirect;

/** State of the redirect web flow of one payment: the page URL once it is shown. */
public final class RedirectState {
    /**
     * Null until set, meaning no page has been shown yet.
     */
    public String shownUrl;
}
