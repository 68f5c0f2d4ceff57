// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): marks the primary-key field of an entity.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key column is named after the field. An int/Integer/long/Long key is filled by SQLite
 * (autoincrement) whenever the entity holds 0 or null in it. Without any @Id, a field named
 * "id" or "_id" is the key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
