// Stand-in for the Flutter accessibility bridge's StringAttribute: a range [a, b) of a semantics
// label with a type c (SPELLOUT reads it letter by letter, LOCALE gives it a language).
package io.flutter.view;

public class k_2 {
    public enum Type { SPELLOUT, LOCALE }

    public int a;
    public int b;
    public Type c;
}
