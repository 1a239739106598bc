/*
 * Starts as an empty page, with total 0 and isNoMore false, until a parser fills it.
 */
package com.aldenex.smartps.javabeans;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of templates: the server total, the page's templates and whether it is the last page.
 */
public class ResultInfo {
    public int total;
    public List<MakeFileInfo> makeFileInfos = new ArrayList<>();
    public boolean isNoMore;
}
