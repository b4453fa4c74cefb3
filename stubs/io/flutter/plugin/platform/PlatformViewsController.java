// Stand-in for Flutter's PlatformViewsController: carries out the platform-views channel requests on
// plain Android views made by registered factories; no surfaces or textures are composed here.
package io.flutter.plugin.platform;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import platform.PlatformViewController;
import platform.PlatformViewCreateRequest;
import platform.PlatformViewSize;
import platform.ResizeCallback;
import platform.TouchEvent;

/**
 * Keeps one view per id in views. A view is made only while a context is attached, from the
 * factory registered for the request's type, and a repeated id or an unregistered type throws.
 * Each later call finds its view by id and throws when the id is missing. dispose and detach drop
 * views, and dispose does nothing for an unknown id.
 */
public class PlatformViewsController implements PlatformViewController {
    public final Map<String, Function<Context, View>> factories = new HashMap<>();
    public final Map<Integer, View> views = new HashMap<>();
    public Context context;
    public boolean synchronizeToNativeViewHierarchy = true;
    private long nextTextureId;

    public void attach(Context context) {
        this.context = context;
    }

    public boolean isAttached() {
        return context != null;
    }

    /** Drops every view along with the context. */
    public void detach() {
        views.clear();
        context = null;
    }

    public void registerViewFactory(String viewType, Function<Context, View> factory) {
        factories.put(viewType, factory);
    }

    private View create(PlatformViewCreateRequest request) {
        if (context == null) throw new IllegalStateException("Platform views need an attached controller");
        if (views.containsKey(request.viewId)) throw new IllegalStateException("Trying to create an already created platform view, view id: " + request.viewId);
        Function<Context, View> factory = factories.get(request.viewType);
        if (factory == null) throw new IllegalStateException("Trying to create a platform view of unregistered type: " + request.viewType);
        View view = factory.apply(context);
        view.setLayoutDirection(request.direction);
        view.setX((float) request.left);
        view.setY((float) request.top);
        views.put(request.viewId, view);
        return view;
    }

    private View view(int viewId) {
        View view = views.get(viewId);
        if (view == null) throw new IllegalStateException("No platform view with id: " + viewId);
        return view;
    }

    @Override
    public void resize(PlatformViewSize size, ResizeCallback onComplete) {
        View view = view(size.viewId);
        view.setMinimumWidth((int) size.width);
        view.setMinimumHeight((int) size.height);
        onComplete.run(size.width, size.height);
    }

    @Override
    public boolean usesPlatformViewLayer() {
        return false;
    }

    @Override
    public void createPlatformViewLayer(PlatformViewCreateRequest request) {
        create(request);
    }

    @Override
    public void createHybridView(PlatformViewCreateRequest request) {
        create(request);
    }

    @Override
    public long createTextureView(PlatformViewCreateRequest request) {
        create(request);
        // Texture ids here are only a counter starting at 0; no texture is registered with any
        // engine.
        return nextTextureId++;
    }

    @Override
    public void dispose(int viewId) {
        views.remove(viewId);
    }

    @Override
    public void clearFocus(int viewId) {
        view(viewId).clearFocus();
    }

    /** Replays the touch on the view at its origin (pointer coordinates are not decoded here). */
    @Override
    public void onTouch(TouchEvent touch) {
        long now = SystemClock.uptimeMillis();
        long down = touch.downTime == null ? now : touch.downTime.longValue();
        long at = touch.eventTime == null ? now : touch.eventTime.longValue();
        MotionEvent event = MotionEvent.obtain(down, at, touch.action, 0f, 0f, touch.metaState);
        view(touch.viewId).dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    public void offset(int viewId, double top, double left) {
        View view = view(viewId);
        view.setX((float) left);
        view.setY((float) top);
    }

    @Override
    public void setDirection(int viewId, int direction) {
        view(viewId).setLayoutDirection(direction);
    }

    @Override
    public void synchronizeToNativeViewHierarchy(boolean yes) {
        synchronizeToNativeViewHierarchy = yes;
    }
}
