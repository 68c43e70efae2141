/*
 * Holds a one-method callback that receives a boolean result.
 */
package t.sdk.api;

public class Callback {
    public interface WithBoolean {
        void OnCall(boolean result);
    }
}
