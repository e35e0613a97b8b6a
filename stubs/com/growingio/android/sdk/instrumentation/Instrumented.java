// Stand-in for the GrowingIO SDK (not served by any registry): the marker annotation its build
// plug-in puts on instrumented methods. It carries no data and changes nothing.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Instrumented {
}
