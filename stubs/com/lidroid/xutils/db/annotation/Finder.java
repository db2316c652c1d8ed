// Stand-in for the xUtils 2 SDK: a field (FinderLazyLoader or List) filled with the rows of
// another entity whose `targetColumn` equals this entity's `valueColumn`. Not a column itself.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Finder {
    String targetColumn();

    String valueColumn();
}
