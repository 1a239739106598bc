/*
 * A single-method callback, so it can be written as a lambda.
 */
package com.aldenex.smartps.listeners;

/**
 * Called with the position of the chosen item and its text without markup.
 */
public interface ItemClickListener {
    void onClick(int index, String plain);
}
