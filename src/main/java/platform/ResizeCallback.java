package platform;

import java.util.HashMap;

/** Answers a resize call with the size the view buffer really got. */
public final class ResizeCallback {
    public final PlatformViewResult result;
    public final int kind;

    public ResizeCallback(PlatformViewResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    /**
     * Replies with a map of Doubles, e.g. run(200, 100) gives {width=200.0, height=100.0}.
     */
    public void run(double width, double height) {
        HashMap<String, Object> size = new HashMap<>();
        size.put("width", width);
        size.put("height", height);
        result.success(size);
    }
}
