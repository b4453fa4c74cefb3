// Stand-in for the Flutter accessibility bridge's StringAttribute: a range [start, end) of a
// semantics label with a type (SPELLOUT reads it letter by letter, LOCALE gives it a language).
package io.flutter.view;

public class StringAttribute {
    public enum Type { SPELLOUT, LOCALE }

    public int start;
    public int end;
    public Type type;
}
