/*
 * The shared start for template-making screens: it makes sure the output folder exists, then lets
 * the subclass load its template.
 */
package com.aldenex.smartps.base;

import android.os.Bundle;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseActivity;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.util.AppConfig;

/**
 * A screen that makes a design from the template in its intent. The subclass reads its template in
 * getFileInfo(), which runs here right after super.onCreate, before the subclass sets up its views.
 */
public abstract class BaseMakeActivity extends BaseActivity {

    /**
     * The return value is ignored by onCreate, so a subclass has to keep what it reads in its own
     * fields.
     */
    public abstract MakeFileInfo getFileInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The composed pictures are written here; the make screens delete it when they close.
        RandomUtils.prepareDir(AppConfig.imagesDir);
        getFileInfo();
    }
}
