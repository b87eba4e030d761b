// Stand-in for the afinal library's ViewInject, written from this app's calls: marks an
// activity field to be bound by FinalActivity.initInjectedView.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** The view's id in the activity's content. */
    int id();

    /** Name of a public method of the activity taking a View, called when the view is tapped. */
    String click() default "";
}
