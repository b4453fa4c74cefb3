package state;

import redirect.RedirectState;

/** Load redirectUrl in the payment web page. */
public final class Redirect {
    public final String redirectUrl;
    /**
     * Carried along with the URL; this class never reads it.
     */
    public final RedirectState state;

    public Redirect(String redirectUrl, RedirectState state) {
        this.redirectUrl = redirectUrl;
        this.state = state;
    }
}
