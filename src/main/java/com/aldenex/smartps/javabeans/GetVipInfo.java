/*
 * A plain mutable holder; isSelected is a public field, so the list showing these options can
 * toggle it in place.
 */
package com.aldenex.smartps.javabeans;

/**
 * One purchase option on the VIP screen: its HTML text, whether it is selected, and its description.
 */
public class GetVipInfo {
    public String text;
    public boolean isSelected;
    public String description;

    public GetVipInfo(String text, boolean isSelected, String description) {
        this.text = text;
        this.isSelected = isSelected;
        this.description = description;
    }
}
