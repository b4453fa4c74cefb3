package androidx.fragment.app;

import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

import java.util.Map;

import app.events.PluginHandler;
import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;
import datastore.DataState;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Merged by kind. 14: "flutter/mousecursor" handler, shows the asked system cursor on the view
 * its owner (a PluginHandler) holds as target. 18: "flutter/spellcheck" handler: the check goes
 * to the spell checker the owner holds as target (a MethodCallHandler); without one it is not
 * implemented. 27: the DataStore data flow stage that maps each upstream Data state to its value.
 */
public final class HandlerFlow implements MethodCallHandler, Flow<Object> {
    public final int kind;
    public final Object owner;

    public HandlerFlow(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCall(MethodCall call, CompletionHandler result) {
        // Only a PluginHandler owner supplies a target. Any other owner leaves it null, which ends
        // in notImplemented.
        Object target = owner instanceof PluginHandler ? ((PluginHandler) owner).target : null;
        if (kind == 14 && "activateSystemCursor".equals(call.method) && target instanceof View) {
            View view = (View) target;
            // The arguments must be a Map. A missing "kind" becomes the string "null" and falls
            // through to the arrow.
            String cursor = String.valueOf(((Map<?, ?>) call.arguments).get("kind"));
            // Pointer icons need API 24. Below that the cursor is left as it is, yet the call
            // still reports success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), cursorType(cursor)));
            }
            result.success(Boolean.TRUE);
        } else if (kind == 18 && "SpellCheck.initiateSpellCheck".equals(call.method) && target instanceof MethodCallHandler) {
            ((MethodCallHandler) target).onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    /** Flutter's system cursor names to Android pointer types; unknown names get the arrow. */
    static int cursorType(String kind) {
        // String.valueOf never yields null here, so the switch cannot throw on a null string.
        switch (kind) {
            case "none": return PointerIcon.TYPE_NULL;
            case "click": return PointerIcon.TYPE_HAND;
            case "text": return PointerIcon.TYPE_TEXT;
            case "forbidden": return PointerIcon.TYPE_NO_DROP;
            case "grab": return PointerIcon.TYPE_GRAB;
            case "grabbing": return PointerIcon.TYPE_GRABBING;
            case "help": return PointerIcon.TYPE_HELP;
            case "move": return PointerIcon.TYPE_ALL_SCROLL;
            case "wait": return PointerIcon.TYPE_WAIT;
            case "contextMenu": return PointerIcon.TYPE_CONTEXT_MENU;
            case "copy": return PointerIcon.TYPE_COPY;
            case "alias": return PointerIcon.TYPE_ALIAS;
            case "precise": return PointerIcon.TYPE_CROSSHAIR;
            case "resizeLeftRight":
            case "resizeColumn": return PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW;
            case "resizeUpDown":
            case "resizeRow": return PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW;
            case "zoomIn": return PointerIcon.TYPE_ZOOM_IN;
            case "zoomOut": return PointerIcon.TYPE_ZOOM_OUT;
            default: return PointerIcon.TYPE_ARROW;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object collect(FlowCollector<? super Object> collector, Continuation<? super kotlin.Unit> completion) {
        // The owner must be a Flow of DataState, or the casts throw. The kind is not checked here.
        return ((Flow) owner).collect((FlowCollector) (state, next) -> collector.emit(((DataState) state).value, (Continuation) next), completion);
    }
}
