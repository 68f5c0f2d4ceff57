// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): names the table an entity class is stored in.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Without this annotation the table is named after the class, with every '.' of its full name
 * replaced by '_' (com.a.Foo is stored in com_a_Foo).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
