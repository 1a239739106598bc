/*
 * Reads the <item> entries of the asset iconTab.xml as pages of four buttons, and returns the page
 * chosen by a position index that wraps around. Each button gets a title, xml, type and an asset
 * URL for its icon.
 */
package com.aldenex.smartps.javabeans;

import android.content.Context;

import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;

import java.util.ArrayList;
import java.util.List;

public class IconButton {
    public String title, xml, type, icon;

    private static String getItem(String item, String itemName) {
        String regex = "<" + itemName + ">(.*?)</" + itemName + ">";
        return RandomUtils.getMatch(item, regex, 1);
    }

    public static List<IconButton> getIconButton(Context context, int position) {
        LogUtils.log("position => " + position);
        final List<IconButton> iconButtons = new ArrayList<>();
        String str = RandomUtils.readAsset(context, "iconTab.xml");
        String regex = "<item>([\\s\\S]*?)</item>";
        List<String> items = RandomUtils.matchAll(str, regex, 1);
        int len = items.size();
        // Counts only full pages of four. Example: with 10 items, size is 2. Position 3 gives 3 %
        // 2 = 1, so the page starts at index 4 and covers items 4 to 7, and items 8 and 9 are
        // never reached.
        int size = len / 4;
        int index = position % size * 4, count = 0;
        LogUtils.log("index => " + index);
        for (int i = index; i < len; i++) {
            count++;
            String item = items.get(i);
            String title = getItem(item, "title");
            String xml = getItem(item, "xml");
            String type = getItem(item, "type");
            String icon = getItem(item, "icon");
            IconButton iconButton = new IconButton();
            iconButton.title = title;
            iconButton.xml = xml;
            iconButton.type = type;
            // Icon names are relative to the app's asset folder "icon".
            iconButton.icon = "file:///android_asset/icon/" + icon;
            iconButtons.add(iconButton);
            if (count >= 4) break;
        }
        return iconButtons;
    }
}
