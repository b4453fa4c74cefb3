package app.tasks;

import androidx.lifecycle.Observer;

import webview.DialogAction;
import webview.JavascriptEvaluation;

/** Acts on the page state: runs posted scripts in the web view; a confirmed cancel stops the page. */
public final class ViewStateObserverFactory implements Observer<Object> {
    public final PayWebFragment fragment;

    public ViewStateObserverFactory(PayWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        if (value instanceof JavascriptEvaluation) {
            // Each posted script is run against the fragment. Values other than a script or a
            // confirmed dialog are ignored.
            new DispatchRunnable(fragment, 0, ((JavascriptEvaluation) value).script).run();
        } else if (value == DialogAction.CONFIRMED) {
            // A confirmed cancel only stops loading; the fragment itself stays.
            fragment.webView.stopLoading();
        }
    }
}
