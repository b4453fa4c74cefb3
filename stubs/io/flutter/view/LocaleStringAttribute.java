// Stand-in for the Flutter accessibility bridge's LocaleStringAttribute: a LOCALE range and its
// language tag.
package io.flutter.view;

public class LocaleStringAttribute extends StringAttribute {
    public String locale;
}
