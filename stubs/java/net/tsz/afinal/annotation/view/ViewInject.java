// Stand-in for the aFinal library's ViewInject annotation: marks an activity field to be bound to
// the view with the given id, with an optional name of a public handler method for clicks.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares only id and click, unlike aFinal's ViewInject, which also has the longClick, itemClick,
 * itemLongClick and select elements.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
