/*
 * Single-method callback that signals completion, carrying no result or error.
 */
package sdk.core.net.request;

public interface OnCompleteListener{
    void onComplete();
}
