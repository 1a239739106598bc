/*
 * Lower-case constants, one for each template kind the server reports.
 */
package com.aldenex.smartps.enums;

/**
 * Kind of a template from the server "type" field.
 */
public enum SourceType {
    ps, video, gif, online, url, ad
}
