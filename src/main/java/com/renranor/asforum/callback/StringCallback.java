/*
 * Callback interface delivering one string result through onText.
 */
package com.renranor.asforum.callback;

/**
 * 回调
 * 
 *
 */
public interface StringCallback {
	public void onText(String text);
}
