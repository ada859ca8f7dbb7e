/*
 * Handler that receives one string message, registered by name for page script calls.
 */
package utils;

public interface IWebViewCallback {
    public void callback(String msg);
}
