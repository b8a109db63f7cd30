/*
 * Runtime-retained so reflection can read it; IdGenerator takes a field as the id when this
 * annotation's type starts with id.
 */
package net.fenrilia.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface MdlAttribute {

	public String name() default "";

	public String type() default "";

	public String column() default "";

}
