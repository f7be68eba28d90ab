package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest (not served): the answer to a
 * rationale, go on asking for the permissions (proceed) or not (cancel).
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
