/*
 * Loads the rotating banner entries from the asset data/broadcastInfo.xml. Each <item> block
 * becomes one entry with hot text, color, title, description and URL, in file order.
 */
package com.aldenex.smartps.javabeans;

import android.content.Context;
import android.graphics.Color;

import com.renbera.libs.RandomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播信息
 */
public class FlipperInfo {
    public String hotText, titleText, descriptionText, url;
    public int hotColor;

    private static String getItem(String item, String itemName) {
        // "." does not match line breaks, so each child value must sit on one line; the item
        // pattern uses [\s\S] so that a block can span lines.
        return RandomUtils.getMatch(item, "<" + itemName + ">(.*?)</" + itemName + ">", 1);
    }

    public static List<FlipperInfo> initData(Context context) {
        List<FlipperInfo> infos = new ArrayList<>();
        String str = RandomUtils.readAsset(context, "data/broadcastInfo.xml");
        String regex = "<item>([\\s\\S]*?)</item>";
        List<String> items = RandomUtils.matchAll(str, regex, 1);
        for (int i = 0; i < items.size(); i++) {
            FlipperInfo flipperInfo = new FlipperInfo();
            String item = items.get(i);
            flipperInfo.hotText = getItem(item, "hotText");
            String color = getItem(item, "hotColor");
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for an unknown color.
            flipperInfo.hotColor = Color.parseColor(color);
            flipperInfo.titleText = getItem(item, "titleText");
            flipperInfo.descriptionText = getItem(item, "descriptionText");
            flipperInfo.url = getItem(item, "url");
            infos.add(flipperInfo);
        }
        return infos;
    }
}
