// Stand-in for the host platform: marks a getter as a simple property (column alias, SQL type).
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
    boolean isPrimaryKey() default false;

    String alias() default "";

    int dbType() default java.sql.Types.VARCHAR;

    boolean isDbIgnore() default false;
}
