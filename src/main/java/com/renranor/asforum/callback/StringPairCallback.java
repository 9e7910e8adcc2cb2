/*
 * Callback that delivers two strings at once through onPair.
 */
package com.renranor.asforum.callback;

public interface StringPairCallback {
    public void onPair(String fisrt, String second);
}
