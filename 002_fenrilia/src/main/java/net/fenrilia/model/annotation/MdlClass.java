/*
 * Annotation with name and dtd values, both empty by default, kept at runtime so reflection can
 * read them.
 */
package net.fenrilia.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface MdlClass {

	public String name() default "";

	public String dtd() default "";

}
