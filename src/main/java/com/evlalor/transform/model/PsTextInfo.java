/*
 * Text settings of a PsInfo, kept in its textInfo field and serialized with it; alignment is
 * Android's Layout.Alignment enum, which serializes as an enum constant. toString leaves out
 * editable and shadowEnabled and prints fontColor as a raw int.
 */
package com.evlalor.transform.model;

import android.text.Layout;

import java.io.Serializable;

/**
 * 描述：贴纸信息。
 */
public class PsTextInfo implements Serializable{
    public boolean editable;
    public String text;
    public boolean isBoldText;
    public boolean isItalic;
    public boolean isUnderline;
    public boolean shadowEnabled;
    public int fontSize;
    public int fontColor;
    public Layout.Alignment alignment;

    @Override
    public String toString() {
        return "PsTextInfo{"
                + ", text='" + text + '\''
                + ", fontSize=" + fontSize
                + ", fontColor='" + fontColor + '\''
                + ", isBoldText=" + isBoldText
                + ", isItalic=" + isItalic
                + ", isUnderline=" + isUnderline
                + ", alignment=" + alignment + '}';
    }
}
