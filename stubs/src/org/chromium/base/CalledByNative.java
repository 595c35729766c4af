// Stand-in for Chromium's base library annotation (org.chromium.base.CalledByNative): marks a Java
// method that native code calls. No registry serves it; it has no effect at run time.
package org.chromium.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
    String value() default "";
}
