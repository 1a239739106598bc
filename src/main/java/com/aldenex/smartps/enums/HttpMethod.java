/*
 * Lower-case constants, one for each request method an online template may use.
 */
package com.aldenex.smartps.enums;

/**
 * Request method of an online template.
 */
public enum HttpMethod {
    get, post
}
