package function;

import kotlin.jvm.functions.Function2;

/** A two-argument function as Kotlin sees it; a suspend lambda's invoke takes (receiver, completion). */
public interface TwoArgFunction extends Function2<Object, Object, Object> {
}
