package com.aldenex.smartps.javabeans;

/**
 * One purchase option on the VIP screen: its HTML text, whether it is selected, and its description.
 */
public class GetVipInfo {
    public String text;
    public boolean isSelecte;
    public String description;

    public GetVipInfo(String text, boolean isSelecte, String description) {
        this.text = text;
        this.isSelecte = isSelecte;
        this.description = description;
    }
}
