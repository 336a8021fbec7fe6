// Stand-in for ObjectBox 1.x (io.objectbox.annotation.TargetIdProperty): names a to-one's id field; nothing reads it here.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface TargetIdProperty {
    String value();
}
