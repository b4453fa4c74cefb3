// Stand-in for a Flutter text-editing callback type that PluginHandler is declared to implement;
// the engine's editing side does not run here and nothing calls through this type.
package io.flutter.plugin.editing;

public interface a_2 {
}
