/*
 * Stand-in for 1993hzw Doodle's DoodleParams: which picture to open and where to save it.
 */
package cn.hzw.doodle;

import java.io.Serializable;

/**
 * Only these three fields exist here, unlike Doodle's DoodleParams, which also carries editor
 * settings such as mPaintUnitSize and mIsFullScreen.
 */
public class DoodleParams implements Serializable {

	public String mImagePath;
	/** A folder when mSavePathIsDir, then the file name is made up; else the file itself. */
	public String mSavePath;
	public boolean mSavePathIsDir;
}
