package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for PermissionsDispatcher's annotation permissions.dispatcher.RuntimePermissions (not served): marks a
 * class whose methods need runtime permissions. The app's *PermissionsDispatcher classes (written out, no annotation
 * processing) do the dispatching.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
