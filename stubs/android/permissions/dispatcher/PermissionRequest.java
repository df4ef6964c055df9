// Stand-in for permissions.dispatcher.PermissionRequest: lets a rationale go on with the request or drop it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
