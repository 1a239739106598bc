package com.aldenex.smartps.javabeans;

import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceInfo extends ImageInfo implements Serializable {

	private static final long serialVersionUID = 6573354068153955954L;
    public String resId;
	
	/**
	 * Geometry is scaled by pictureLevel as in the other lists, and a missing or non-numeric
	 * picAngle counts as 0. A null array gives an empty list, and the first bad entry ends parsing
	 * with earlier entries kept.
	 */
	public static List<ResourceInfo> getResourceInfoList(JSONArray jsonArray) {
		List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>();
    	try {
    		for (int i = 0; i < jsonArray.length(); i++) {
    			JSONObject json = jsonArray.getJSONObject(i);
    			ResourceInfo resourceInfo = new ResourceInfo();
    			resourceInfo.width = json.optInt("width") * AppConfig.pictureLevel;
    			resourceInfo.height = json.optInt("height") * AppConfig.pictureLevel;
    			resourceInfo.x = json.optInt("x") * AppConfig.pictureLevel;
    			resourceInfo.y = json.optInt("y") * AppConfig.pictureLevel;
                resourceInfo.picAngle = (float) json.optDouble("picAngle", 0);
                resourceInfo.matrixAngle = MatrixInfo.getMatrixInfo(json.optString("matrixAngle"));
    			resourceInfo.isTop = json.optBoolean("isTop");
    			resourceInfo.resId = json.optString("resId");
    			resourceInfos.add(resourceInfo);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return resourceInfos;
    }
}
