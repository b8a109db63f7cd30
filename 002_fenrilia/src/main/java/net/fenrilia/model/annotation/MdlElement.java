/*
 * Runtime-retained annotation; on a field with no MdlAttribute, a type starting with id makes
 * IdGenerator pick that field as the id. Other values default to empty.
 */
package net.fenrilia.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface MdlElement {

	public String name() default "";

	public String type() default "";

	public String singular() default "";

	public String generic() default "";

	public String column() default "";

	public String[] members() default {};

}
