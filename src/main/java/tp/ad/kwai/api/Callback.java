/*
 * Holds a generic one-method action that receives a value of type T.
 */
package tp.ad.kwai.api;

public class Callback {
    public static class TpAction {
        public interface Action<T> {
            void Invoke(T t);
        }
    }
}
