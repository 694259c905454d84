// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A RealmResults field filled with the stored objects of its element class whose field named by
 * value() points at this object (directly or through a RealmList). It is not stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}
