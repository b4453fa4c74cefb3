/*
 * Holds a HashMap of entries plus two static EngineCache slots; whatever kind is passed, the
 * constructor gives the new object its own empty map.
 */
package app.engine;

import java.util.HashMap;

public final class EngineCache {
    public static volatile EngineCache instance;
    public static EngineCache cachedInstance;
    public final HashMap entries;

    public EngineCache(int kind) {
        switch (kind) {
            case 1:
                this.entries = new HashMap();
                return;

            default:
                this.entries = new HashMap();
                return;
        }
    }
}
