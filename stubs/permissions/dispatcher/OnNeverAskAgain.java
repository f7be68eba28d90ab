package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for PermissionsDispatcher's annotation permissions.dispatcher.OnNeverAskAgain (not served): marks the method called when the permissions are denied with 'never ask again'.
 * The app's *PermissionsDispatcher classes (written out, no annotation processing) do the dispatching.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
