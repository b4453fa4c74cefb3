/*
 * Packs many unrelated callback roles into one class: kind selects which role an instance serves,
 * and target holds the object that role acts on. Each callback casts target to the type its role
 * expects and forwards to it, covering menu and window panels, fragment results, Flutter surfaces,
 * a service binder call, algorithm lookup and permission replies. onMethodCall and get also switch
 * on kind, choosing among platform-view, byte-store and sensitive-content channel handling, or
 * between two factory products. Constructors either store a supplied target, create a handler or
 * map as target, or register a channel handler with a messenger and leave target unset. Callers
 * must only invoke the methods that match the kind and target the instance was built with, since
 * any other call fails at the cast or on a null target.
 */
package app.events;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.LaunchedFragmentInfo;
import androidx.fragment.app.HandlerFlow;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.TripleHolder;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import surface.ChannelCallback;
import surface.ViewSurface;

import adapter.ChannelAdapter;

import service.ParcelWriter;
import service.ServiceCallback;
import service.ServiceClient;
import service.ServiceProxy;
import service.SyncExecutor;
import service.SyncHolder;
import service.SyncState;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.NoSuchPaddingException;

import transport.TransportFactory;

import platform.ByteStore;
import platform.PlatformViewController;
import platform.PlatformViewCreateRequest;
import platform.PlatformViewResult;
import platform.PlatformViewSize;
import platform.ResizeCallback;
import platform.TouchEvent;

import platform.PlatformChannel;
import channels.CompletionHandler;
import engine.MessageExecutor;
import channels.MethodCall;
import channels.MethodCallHandler;
import platform.MessageCodecs;

import actionbar.PanelHost;
import actionbar.WindowDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import menu.MenuBuilder;
import menu.MenuBuilderCallback;
import menu.MenuPresenterCallback;

import api.DisplayCallback;
import api.Request;
import api.RequestHolder;
import api.ViewCallback;

import activity.IntentSenderCallback;
import androidx.activity.result.ActivityResult;
import inject.Provider;
import inject.InstanceFactory;
import inject.Factory;
import crypto.KeyStoreCallback;
import crypto.EngineFactory;
import settings.SettingsData;
import settings.SettingsTransform;
import transform.LegacySettingsTransform;
import sdk.SdkEvent;
import sdk.SdkService;
import client.ServiceSession;
import config.ServiceConfig;
import binder.ServiceBinder;
import tasks.TaskCompletion;
import util.StringFormat;
import logging.Diagnostics;
import sensitive.SensitiveContentProvider;
import plugin.SensitiveContentChannel;
import content.ContentUriHolder;

public final class PluginHandler
        implements IntentSenderCallback, ChannelCallback, com.dexterous.flutterlocalnotifications.PermissionRequestListener, Factory, ViewCallback, DisplayCallback, KeyStoreCallback, MethodCallHandler, MenuPresenterCallback, MenuBuilderCallback{
    // selects which of the roles below this instance serves; set by the constructors
    public final int kind;
    /**
     * Object the active role works on; each method casts it to its own expected type, so it must
     * already hold that type when the method runs. The messenger constructors and the (int,
     * boolean) constructor leave it null unless it is assigned later.
     */
    public Object target;

    /**
     * If the toolbar's overflow menu is showing, the panel is reported closed; otherwise the
     * window callback is asked to prepare panel 0, and the menu is only opened when that
     * preparation returns true.
     */
    @Override
    public void togglePanel(MenuBuilder menuBuilder) {
        PanelHost panelHost = (PanelHost) this.target;
        if (panelHost.decorToolbar.toolbar.isOverflowMenuShowing()) {
            panelHost.windowCallback.onPanelClosed(108, menuBuilder);
        } else if (panelHost.windowCallback.onPreparePanel(0, null, menuBuilder)) {
            panelHost.windowCallback.onMenuOpened(108, menuBuilder);
        }
    }

    /**
     * Reads settings_version and picks a transform: version 3 gets an SdkService(3), and any other
     * value falls back to LegacySettingsTransform(3). For example, version 2 logs the "Could not
     * determine" error and parses with the legacy transform. A missing or non-int key throws
     * JSONException before any transform is built.
     */
    public SettingsData parseSettings(JSONObject json) throws JSONException {
        int version = json.getInt("settings_version");
        SettingsTransform settingsJsonTransformV3 = version != 3 ? new LegacySettingsTransform(3) : new SdkService(3);
        if (version != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null);
        }
        // target must be an SdkService here; the chosen transform receives it together with the
        // raw JSON.
        return settingsJsonTransformV3.parse((SdkService) this.target, json);
    }

    /**
     * Passes the menu-opened event to the window's callback when one is set, and returns true even
     * when there is no callback to notify.
     */
    @Override
    public boolean openMenu(MenuBuilder menuBuilder) {
        WindowDelegate windowDelegate = (WindowDelegate) this.target;
        Window.Callback callback = windowDelegate.window.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menuBuilder);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onIntentSenderResult(Object object) {
        ActivityResult intentSenderResult = (ActivityResult) object;
        FragmentManager fragmentManagerImpl = (FragmentManager) this.target;
        // pollFirst removes the oldest launch record, so each result consumes exactly one record
        // in launch order.
        LaunchedFragmentInfo pendingIntentRequest = (LaunchedFragmentInfo) fragmentManagerImpl.mLaunchedFragments.pollFirst();
        // An empty queue means no IntentSender launch is recorded; the result is logged and
        // dropped.
        if (pendingIntentRequest == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
        } else {
            String who = pendingIntentRequest.who;
            int requestCode = pendingIntentRequest.requestCode;
            // The fragment is looked up by its who key when the result arrives; if it is no longer
            // active, the result is dropped with a warning.
            Fragment fragment = fragmentManagerImpl.mFragmentStore.findActiveFragment(who);
            if (fragment == null) {
                Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
            } else {
                // Delivers the request code saved at launch together with the result code and data
                // intent.
                fragment.onActivityResult(requestCode, intentSenderResult.resultCode, intentSenderResult.data);
            }
        }
    }

    /**
     * Sends the ServiceConfig held in target to the bound service as a binder transaction with
     * code 63. The parcel carries the config, a callback binder built around the TaskCompletion,
     * and a null string, in that order.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        TaskCompletion serviceResult = (TaskCompletion) obj2;
        ServiceSession session = (ServiceClient) obj;
        ServiceConfig config = (ServiceConfig) this.target;
        ServiceBinder binder = (ServiceProxy) session.getService();
        ServiceCallback callback = new ServiceCallback(0, serviceResult);
        // Parcel contents are read back by position, so the three writes below must stay in the
        // order the receiving side expects.
        Parcel parcel = binder.obtainParcel();
        ParcelWriter.writeParcelable(parcel, config);
        parcel.writeStrongBinder(callback);
        parcel.writeString(null);
        binder.transact(parcel, 63);
    }

    /**
     * Clears the pending flag and reads the held request under the state's lock, so both steps are
     * atomic with respect to other code that locks the same state. The request runs after the lock
     * is released.
     */
    @Override
    public void processEvent(Object obj) {
        SdkEvent event = (SdkEvent) obj;
        SyncState state = ((SyncHolder) this.target).state;
        Request request;
        synchronized (state) {
            state.pending = false;
            request = ((RequestHolder) state.holder).request;
        }
        // A null request means nothing was queued; apart from clearing pending, nothing happens.
        if (request != null) {
            ((SyncExecutor) state.executor).execute(request, 2441);
        }
    }

    /**
     * closeAll is not consulted; the action menu is always closed through the window delegate.
     */
    @Override
    public void updateMenu(MenuBuilder menuBuilder, boolean closeAll) {
        ((WindowDelegate) this.target).closeActionMenu(menuBuilder);
    }

    /**
     * Detaches the display listener from any previous renderer before the swap, so the old
     * renderer stops notifying this surface. The new renderer is not subscribed until
     * attachSurface runs.
     */
    @Override
    public void setSurface(FlutterRenderer renderer) {
        ViewSurface viewSurface = (ViewSurface) this.target;
        FlutterRenderer previousRenderer = viewSurface.renderer;
        if (previousRenderer != null) {
            previousRenderer.removeIsDisplayingFlutterUiListener(viewSurface.uiListener);
        }
        viewSurface.renderer = renderer;
    }

    /**
     * Subscribes the surface's listener to the current renderer, and does nothing when no renderer
     * has been set.
     */
    @Override
    public void attachSurface() {
        ViewSurface viewSurface = (ViewSurface) this.target;
        FlutterRenderer renderer = viewSurface.renderer;
        if (renderer != null) {
            renderer.addIsDisplayingFlutterUiListener(viewSurface.uiListener);
        }
    }

    /**
     * Hides the view by making it fully transparent, then unsubscribes the listener and drops the
     * renderer. A later attachSurface has nothing to attach to until setSurface supplies a new
     * renderer.
     */
    @Override
    public void releaseSurface() {
        ViewSurface viewSurface = (ViewSurface) this.target;
        viewSurface.view.setAlpha(0.0f);
        FlutterRenderer renderer = viewSurface.renderer;
        if (renderer != null) {
            renderer.removeIsDisplayingFlutterUiListener(viewSurface.uiListener);
        }
        viewSurface.renderer = null;
    }

    /**
     * Resolves an algorithm instance by name through the EngineFactory in target, passing null as
     * the second argument; lookup failures propagate as the declared checked exceptions.
     */
    @Override
    public Object resolveKey(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((EngineFactory) this.target).getAlgorithmInstance(name, null);
    }

    /**
     * kind 20 drives platform views through a ChannelAdapter, kind 21 serves a ByteStore get/put
     * exchange, and every other kind handles SensitiveContent calls. Every reply goes through
     * completionHandler cast to PlatformViewResult.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, CompletionHandler completionHandler) {
        switch (this.kind) {
            case 20:
                ChannelAdapter channelAdapter = (ChannelAdapter) this.target;
                PlatformViewController platformViewController = (PlatformViewController) channelAdapter.controller;
                // With no controller attached, the call returns without calling success, error or
                // notImplemented.
                if (platformViewController == null) {
                    return;
                }
                String callMethod = methodCall.method;
                Object callArgs = methodCall.arguments;
                switch (callMethod) {
                    case "resize":
                        Map resizeArgs = (Map) callArgs;
                        // resize takes id, width and height from the argument map. The success
                        // reply is left to the ResizeCallback, and only an IllegalStateException
                        // is answered here, as an error carrying the stack trace.
                        PlatformViewSize platformViewSize = new PlatformViewSize((Integer) resizeArgs.get("id"), (Double) resizeArgs.get("width"), (Double) resizeArgs.get("height"));
                        try {
                            platformViewController.resize(platformViewSize, new ResizeCallback((PlatformViewResult) completionHandler, 0));
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "create":
                        Map createArgs = (Map) callArgs;
                        // hybrid defaults to false when the key is absent.
                        boolean hybrid = createArgs.containsKey("hybrid") ? ((Boolean) createArgs.get("hybrid")).booleanValue() : false;
                        try {
                            // params stays null when the key is absent; otherwise the byte array
                            // is wrapped without copying.
                            ByteBuffer params = createArgs.containsKey("params") ? ByteBuffer.wrap((byte[]) createArgs.get("params")) : null;
                            // The mode is chosen in priority order: the controller's
                            // platform-view-layer mode first, then an explicit hybrid flag, then
                            // texture mode. Layer and hybrid requests carry zero geometry; only
                            // texture mode reads top, left, width and height.
                            if (((PlatformViewController) channelAdapter.controller).usesPlatformViewLayer()) {
                                int viewId = ((Integer) createArgs.get("id")).intValue();
                                String viewType = (String) createArgs.get("viewType");
                                int direction = ((Integer) createArgs.get("direction")).intValue();
                                // The eighth constructor argument is 0 for layer requests, 3 for
                                // hybrid ones, and 1 or 2 for texture ones.
                                PlatformViewCreateRequest platformViewCreateRequest = new PlatformViewCreateRequest(viewId, viewType, 0.0d, 0.0d, 0.0d, 0.0d, direction, 0, params);
                                ((PlatformViewController) channelAdapter.controller).createPlatformViewLayer(platformViewCreateRequest);
                                ((PlatformViewResult) completionHandler).success(null);
                                return;
                            }
                            if (hybrid) {
                                int viewId = ((Integer) createArgs.get("id")).intValue();
                                String viewType = (String) createArgs.get("viewType");
                                int direction = ((Integer) createArgs.get("direction")).intValue();
                                PlatformViewCreateRequest platformViewCreateRequest = new PlatformViewCreateRequest(viewId, viewType, 0.0d, 0.0d, 0.0d, 0.0d, direction, 3, params);
                                ((PlatformViewController) channelAdapter.controller).createHybridView(platformViewCreateRequest);
                                ((PlatformViewResult) completionHandler).success(null);
                                return;
                            }
                            // hybridFallback, top and left default to false, 0.0 and 0.0 when
                            // their keys are absent.
                            boolean hybridFallback = createArgs.containsKey("hybridFallback") ? ((Boolean) createArgs.get("hybridFallback")).booleanValue() : false;
                            int viewId = ((Integer) createArgs.get("id")).intValue();
                            String viewType = (String) createArgs.get("viewType");
                            double top = createArgs.containsKey("top") ? ((Double) createArgs.get("top")).doubleValue() : 0.0d;
                            double left = createArgs.containsKey("left") ? ((Double) createArgs.get("left")).doubleValue() : 0.0d;
                            Double width = (Double) createArgs.get("width");
                            Double height = (Double) createArgs.get("height");
                            int direction = ((Integer) createArgs.get("direction")).intValue();
                            // The request type follows hybridFallback: true gives 2 and false
                            // gives 1.
                            PlatformViewCreateRequest platformViewCreateRequest = new PlatformViewCreateRequest(viewId, viewType, top, left, width, height, direction, hybridFallback ? 2 : 1, params);
                            long textureId = ((PlatformViewController) channelAdapter.controller).createTextureView(platformViewCreateRequest);
                            // -2 means the view fell back to hybrid mode instead of a texture
                            if (textureId != -2) {
                                ((PlatformViewResult) completionHandler).success(Long.valueOf(textureId));
                                return;
                            }
                            // A -2 result is only accepted when hybridFallback was requested, and
                            // it is then answered with null instead of a texture id. Otherwise an
                            // AssertionError is thrown, which the IllegalStateException handler
                            // does not catch.
                            if (hybridFallback) {
                                ((PlatformViewResult) completionHandler).success(null);
                                return;
                            }
                            throw new AssertionError("Platform view attempted to fall back to hybrid mode when not requested.");
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "dispose":
                        // dispose reads the id from a map argument, whereas clearFocus below
                        // receives the id as the bare argument.
                        int disposeId = ((Integer) ((Map) callArgs).get("id")).intValue();
                        try {
                            ((PlatformViewController) channelAdapter.controller).dispose(disposeId);
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "clearFocus":
                        int focusId = ((Integer) callArgs).intValue();
                        try {
                            ((PlatformViewController) channelAdapter.controller).clearFocus(focusId);
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "touch":
                        List touchArgs = (List) callArgs;
                        // touch arguments form a positional list of 16 entries. Indices 5 and 6
                        // are passed through unconverted, indices 9 and 10 are narrowed from
                        // Double to float, and index 15 accepts any Number and is widened to long.
                        // The event is built before the try block, so conversion failures never
                        // reach the controller.
                        TouchEvent touchEvent = new TouchEvent(((Integer) touchArgs.get(0)).intValue(), (Number) touchArgs.get(1), (Number) touchArgs.get(2), ((Integer) touchArgs.get(3)).intValue(), ((Integer) touchArgs.get(4)).intValue(), touchArgs.get(5), touchArgs.get(6), ((Integer) touchArgs.get(7)).intValue(), ((Integer) touchArgs.get(8)).intValue(), ((Double) touchArgs.get(9)).floatValue(), ((Double) touchArgs.get(10)).floatValue(), ((Integer) touchArgs.get(11)).intValue(), ((Integer) touchArgs.get(12)).intValue(), ((Integer) touchArgs.get(13)).intValue(), ((Integer) touchArgs.get(14)).intValue(), ((Number) touchArgs.get(15)).longValue());
                        try {
                            ((PlatformViewController) channelAdapter.controller).onTouch(touchEvent);
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "offset":
                        Map offsetArgs = (Map) callArgs;
                        try {
                            // offset uses the controller captured at entry, while the other
                            // branches re-read channelAdapter.controller.
                            platformViewController.offset(((Integer) offsetArgs.get("id")).intValue(), (Double) offsetArgs.get("top"), (Double) offsetArgs.get("left"));
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "setDirection":
                        Map directionArgs = (Map) callArgs;
                        int directionViewId = ((Integer) directionArgs.get("id")).intValue();
                        int newDirection = ((Integer) directionArgs.get("direction")).intValue();
                        try {
                            ((PlatformViewController) channelAdapter.controller).setDirection(directionViewId, newDirection);
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    case "synchronizeToNativeViewHierarchy":
                        // The argument here is a bare Boolean rather than a map.
                        boolean synchronize = ((Boolean) callArgs).booleanValue();
                        try {
                            ((PlatformViewController) channelAdapter.controller).synchronizeToNativeViewHierarchy(synchronize);
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException e) {
                            ((PlatformViewResult) completionHandler).error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    // Unknown method names are answered with notImplemented rather than an error.
                    default:
                        ((PlatformViewResult) completionHandler).notImplemented();
                        return;
                }
            // put replaces data with the raw argument bytes. get marks the store as requested and
            // then either answers at once or parks the result until the data is ready.
            case 21:
                ByteStore byteStore = (ByteStore) this.target;
                String storeMethod = methodCall.method;
                Object storeArgs = methodCall.arguments;
                // Any method other than get or put is answered with notImplemented.
                if (!storeMethod.equals("get")) {
                    if (!storeMethod.equals("put")) {
                        ((PlatformViewResult) completionHandler).notImplemented();
                        return;
                    } else {
                        // The argument array is stored as given and replaces any earlier data.
                        byteStore.data = (byte[]) storeArgs;
                        ((PlatformViewResult) completionHandler).success(null);
                        return;
                    }
                }
                // requested is set before the readiness check, so the request is recorded even
                // when the reply is deferred.
                byteStore.requested = true;
                // The reply is deferred only while the store is waiting and not yet ready, and the
                // parked handler is kept in pendingResult.
                if (!byteStore.ready && byteStore.waiting) {
                    byteStore.pendingResult = (PlatformViewResult) completionHandler;
                    return;
                } else {
                    // Otherwise the reply is sent at once, built from the current data by
                    // ByteStore.toReply.
                    HashMap reply = ByteStore.toReply((byte[]) byteStore.data);
                    ((PlatformViewResult) completionHandler).success(reply);
                    return;
                }
            default:
                // Every kind other than 20 and 21 is treated as a SensitiveContentChannel target;
                // without a provider, the call gets no reply.
                SensitiveContentChannel sensitiveContentChannel = (SensitiveContentChannel) this.target;
                SensitiveContentProvider sensitiveContentProvider = (SensitiveContentProvider) sensitiveContentChannel.provider;
                if (sensitiveContentProvider == null) {
                    return;
                }
                switch (methodCall.method) {
                    case "SensitiveContent.getContentSensitivity":
                        try {
                            int current = sensitiveContentProvider.getContentSensitivity();
                            int sensitivityIndex;
                            // Provider values map to channel indices: 0 to 0, 1 to 1, 2 to 2, and
                            // anything else to 3. For example, a provider value of 5 is reported
                            // as 3.
                            if (current != 0) {
                                if (current != 1) {
                                    sensitivityIndex = current != 2 ? 3 : 2;
                                } else {
                                    sensitivityIndex = 1;
                                }
                            } else {
                                sensitivityIndex = 0;
                            }
                            ((PlatformViewResult) completionHandler).success(Integer.valueOf(sensitivityIndex));
                            return;
                        } catch (IllegalStateException | IllegalArgumentException e) {
                            ((PlatformViewResult) completionHandler).error("error", e.getMessage(), null);
                            return;
                        }
                    case "SensitiveContent.isSupported":
                        sensitiveContentProvider.getClass();
                        ((PlatformViewResult) completionHandler).success(Boolean.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM));
                        return;
                    case "SensitiveContent.setContentSensitivity":
                        // The index is read before the try block, so only IllegalStateException or
                        // IllegalArgumentException from the provider become error replies.
                        int requestedIndex = ((Integer) methodCall.arguments).intValue();
                        try {
                            SensitiveContentProvider sensitiveContentProvider2 = (SensitiveContentProvider) sensitiveContentChannel.provider;
                            int contentSensitivity = 0;
                            // Indices 0, 1 and 2 map to the same provider values. Any other index
                            // is reported through Diagnostics and set to 0, and the call still
                            // succeeds; for example, index 7 logs the unknown-index message and
                            // sets 0.
                            if (requestedIndex != 0) {
                                if (requestedIndex == 1) {
                                    contentSensitivity = 1;
                                } else if (requestedIndex == 2) {
                                    contentSensitivity = 2;
                                } else {
                                    Diagnostics.report(StringFormat.concat("contentSensitivityIndex ", requestedIndex, " not known to the SensitiveContentChannel."));
                                    contentSensitivity = 0;
                                }
                            }
                            sensitiveContentProvider2.setContentSensitivity(contentSensitivity);
                            ((PlatformViewResult) completionHandler).success(null);
                            return;
                        } catch (IllegalStateException | IllegalArgumentException e) {
                            ((PlatformViewResult) completionHandler).error("error", e.getMessage(), null);
                            return;
                        }
                    // Unknown SensitiveContent methods are answered with notImplemented.
                    default:
                        ((PlatformViewResult) completionHandler).notImplemented();
                        return;
                }
        }
    }

    @Override
    public void fail() {
        ((CompletionHandler) this.target).error("permissionRequestInProgress", "Another permission request is already in progress", null);
    }

    @Override
    public Object get() {
        // kind 10 builds a TripleHolder from the Context held by an InstanceFactory plus two
        // freshly made settings transforms. Any other kind resolves a Context from the Provider in
        // target and builds a TransportFactory for the events transport name. Each call creates a
        // new object, and nothing is cached.
        switch (this.kind) {
            case 10:
                return new TripleHolder((Context) ((InstanceFactory) this.target).instance, new SdkService(20), new LegacySettingsTransform(20), 8);
            default:
                Context context = (Context) ((Provider) this.target).get();
                return new TransportFactory(TransportFactory.VERSION, context, "com.google.android.datatransport.events");
        }
    }

    @Override
    public void complete(boolean granted) {
        ((CompletionHandler) this.target).success(granted);
    }

    /**
     * Registers a ChannelAdapter wrapping this instance as the handler for the flutter/keyboard
     * channel with the standard codec; target stays null.
     */
    public PluginHandler(MessageExecutor dartMessenger) {
        this.kind = 18;
        ChannelAdapter channelAdapter = new ChannelAdapter(this);
        new PlatformChannel(dartMessenger, "flutter/keyboard", MessageCodecs.STANDARD).setHandler(channelAdapter);
    }

    public PluginHandler(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 24;
        // API 25 and newer use ContentUriHolder. Older versions wrap the same three arguments in
        // a TripleHolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.target = new ContentUriHolder(uri, clipDescription, uri2);
        } else {
            this.target = new TripleHolder(uri, clipDescription, uri2, 15);
        }
    }

    /**
     * kind 23 registers a spellcheck handler, and every other kind registers a mouse-cursor
     * handler. Both use the standard codec and a HandlerFlow that wraps this instance, and target
     * is left unset.
     */
    public PluginHandler(MessageExecutor binaryMessenger, int kind) {
        this.kind = kind;
        switch (kind) {
            case 23:
                HandlerFlow spellCheckHandler = new HandlerFlow(18, this);
                new PlatformChannel(binaryMessenger, "flutter/spellcheck", MessageCodecs.STANDARD).setHandler(spellCheckHandler);
                break;
            default:
                HandlerFlow mouseCursorHandler = new HandlerFlow(14, this);
                new PlatformChannel(binaryMessenger, "flutter/mousecursor", MessageCodecs.STANDARD).setHandler(mouseCursorHandler);
                break;
        }
    }

    /**
     * kind 9 gets a main-looper Handler from Handler.createAsync, which requires API 28, whose
     * messages are not held back by sync barriers. kind 26 gets a ConcurrentHashMap with initial
     * capacity 16, and any other kind a plain HashMap.
     */
    public PluginHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                this.target = Handler.createAsync(Looper.getMainLooper());
                break;
            case 26:
                this.target = new ConcurrentHashMap(16);
                break;
            default:
                this.target = new HashMap();
                break;
        }
    }

    /**
     * Sets only kind and leaves target null.
     */
    public PluginHandler(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Most roles are built this way: the caller supplies the target that the matching methods will
     * later cast.
     */
    public PluginHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
