/*
 * Receives a result code, text, completion or failure message.
 */
package com.renbera.libs.callback;

public interface ResultCallback {
	public void onCode(int resultCode);
	public void onText(String text);
	public void onDone();
	public void onFail(String msg);
}
