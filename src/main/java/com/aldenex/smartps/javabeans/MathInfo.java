/*
 * Filled by Formatter.parseMathInfo; ImageComposer replaces the first match of re with the
 * computed value.
 */
package com.aldenex.smartps.javabeans;

/**
 * A function call found in an append text: the regex that matched it and the text in its brackets.
 */
public class MathInfo {
    public String re;
    public String func;
}
