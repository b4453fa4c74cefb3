// Stand-in for the Flutter accessibility bridge's LocaleStringAttribute: a LOCALE range and its
// language tag d.
package io.flutter.view;

public class i extends k_2 {
    public String d;
}
