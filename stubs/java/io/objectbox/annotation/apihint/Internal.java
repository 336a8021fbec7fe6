// Stand-in for ObjectBox 1.x (io.objectbox.annotation.apihint.Internal): marks members meant for generated code only.
package io.objectbox.annotation.apihint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
