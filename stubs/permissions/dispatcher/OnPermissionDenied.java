package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for PermissionsDispatcher's annotation permissions.dispatcher.OnPermissionDenied (not served): marks the method called when the permissions are denied.
 * The app's *PermissionsDispatcher classes (written out, no annotation processing) do the dispatching.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
