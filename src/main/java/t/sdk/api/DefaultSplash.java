/*
 * Carries one TopOn configuration string as a public field.
 */
package t.sdk.api;

public class DefaultSplash {
    public String TopOnConfig;
}
