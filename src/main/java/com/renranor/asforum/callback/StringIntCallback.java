/*
 * Callback that hands back a string together with an int via onResult.
 */
package com.renranor.asforum.callback;

public interface StringIntCallback {
    public void onResult(String s, int p);
}
