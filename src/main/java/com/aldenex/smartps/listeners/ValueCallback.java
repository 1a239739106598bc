/*
 * Implementers must supply all three methods; onFinish marks the end of the task.
 */
package com.aldenex.smartps.listeners;

/**
 * Progress of a long task: a percentage, a message, and the end (true when it was cancelled).
 */
public interface ValueCallback {
    void onProgress(int progress);

    void onText(String text);

    void onFinish(boolean cancelled);
}
