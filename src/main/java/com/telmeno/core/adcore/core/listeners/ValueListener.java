/*
 * Callback that receives one value of type T.
 */
package com.telmeno.core.adcore.core.listeners;

public interface ValueListener<T> {
    void onValue(T value);
}
