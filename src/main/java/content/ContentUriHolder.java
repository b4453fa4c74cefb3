package content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** Content an input method commits (API 25+): the framework's InputContentInfo. */
public final class ContentUriHolder {
    public final InputContentInfo info;

    public ContentUriHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        // InputContentInfo exists from API 25 on, so this class needs that level at runtime.
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    /** Asks for read access to the content URI; release with releasePermission. */
    public void requestPermission() {
        info.requestPermission();
    }

    /**
     * Call after reading the content, so the granted access is given back.
     */
    public void releasePermission() {
        info.releasePermission();
    }
}
