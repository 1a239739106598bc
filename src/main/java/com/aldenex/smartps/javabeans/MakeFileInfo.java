/*
 * Turns a paged JSON response into template models and opens the screen that matches each model's
 * type. getMakFileInfoList reads the page total and a "noMore" flag, then builds one model per
 * "list" entry. It hands the nested arrays to the RectPointList, InputFileList, TextInfoList,
 * CopyTextInfo, CopyImageInfo, ResourceInfo and SelectInfo parsers. Prices are scaled by AppInfo's
 * multiple, and the first entries of page one are forced free. openMakePictureItem then routes a
 * parsed model by its SourceType to a texture, online or web view activity.
 */
package com.aldenex.smartps.javabeans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renbera.libs.LibFlags;
import com.renbera.libs.beans.Size;
import com.aldenex.smartps.activitys.MakeOnlineActivity;
import com.aldenex.smartps.activitys.MakeTextureActivity;
import com.aldenex.smartps.activitys.WebViewActivity;
import com.aldenex.smartps.enums.SourceType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeFileInfo implements Serializable {

	private static final long serialVersionUID = 3287660615383610602L;
	public String id;
	public String title;
	public String longTitle;
	public String description;
	public String picture;
	public String sample;
	public Size size;
	public int line;
	public float price;
	public boolean isOneLine;
	public List<RectPointList> rectPointLists;
	public List<InputFileList> inputFileLists;
	public List<TextInfoList> textInfoLists;
	public List<ResourceInfo> resourceInfos;
	public List<CopyImageInfo> copyImageInfos;
	public List<CopyTextInfo> copyTextInfos;
	public List<SelectInfo> selectInfos;
	/**
	 * The parser never sets this, so it stays 0 until setScale is called.
	 */
	private float scale;
	public boolean isSaveTransparent;
	public boolean limitFree;
	public SourceType type;
	public String url;
	public String allText;
	
	/**
	 * A source containing "not find" returns an empty list at once. Any exception stops the loop
	 * but keeps the models already built, so a bad entry at index 3 returns entries 0 to 2, with
	 * isNoMore left unset.
	 */
	public static ResultInfo getMakFileInfoList(String source, boolean limitFree, int pageIndex) {
		
		ResultInfo resultInfo = new ResultInfo();
		
		List<MakeFileInfo> makeFileInfoList = new ArrayList<MakeFileInfo>();
		
		if (source.contains("not find")) {
			resultInfo.makeFileInfos = makeFileInfoList;
			return resultInfo;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(source);
			
			resultInfo.total = jsonObject.optInt("total", 0);
			
			JSONArray jsonArray = jsonObject.optJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				MakeFileInfo model = new MakeFileInfo();
				model.id = json.optString("id");
				model.title = json.optString("title");
				model.longTitle = json.optString("longTitle");
				model.description = json.optString("description");
				model.picture = json.optString("picture");
				// Pictures are saved with transparency only when the picture name ends in ".png"
				// and LibFlags.alwaysOpaque is false.
				model.isSaveTransparent = model.picture.endsWith(".png") && !LibFlags.alwaysOpaque;
				model.sample = json.optString("sample");
				// "size" must read "W*H", so "640*480" gives Size(640, 480). A missing or
				// malformed size throws and ends the whole parse.
				String[] sizeArray = json.optString("size").split("\\*");
                model.size = new Size(Integer.valueOf(sizeArray[0]), Integer.valueOf(sizeArray[1]));
				model.line = json.optInt("line");
				// A missing price reads as NaN, which the BigDecimal constructor rejects, so this
				// also ends the parse.
				float price = (float)json.optDouble("price") * AppInfo.getAppInfo().multiple;
				// Rounds half-up to one decimal from the float's exact binary value. For example,
				// price 2.34 with multiple 2 gives 4.68f, stored as 4.7.
				model.price = new BigDecimal(price).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				model.limitFree = limitFree;
	            
				// On page one only, the first freeFrontCount entries are free regardless of
				// limitFree. With a count of 3, indices 0 to 2 qualify.
				if (pageIndex == 1 && i < AppInfo.getAppInfo().freeFrontCount) {
					model.limitFree = true;
				}
				
				model.isOneLine = json.optBoolean("isOneLine");
				model.type = model.getType(json.optString("type"));
				model.url = json.optString("url");
				model.allText = json.optString("allText");
				// These four arrays use getJSONArray, so a missing key throws and ends the parse.
				// The three below use optJSONArray and pass null instead.
				model.rectPointLists = RectPointList.getRectPointList(json.getJSONArray("rectPointList"));
				model.inputFileLists = InputFileList.getInputFileList(json.getJSONArray("inputFileList"));
				model.textInfoLists = TextInfoList.getTextInfoList(json.getJSONArray("textInfoList"));
				model.copyTextInfos = CopyTextInfo.getCopyTextInfoList(json.getJSONArray("copyTextList"));
				model.copyImageInfos = CopyImageInfo.getCopyImageList(json.optJSONArray("copyImageList"));
				model.resourceInfos = ResourceInfo.getResourceInfoList(json.optJSONArray("resourceInfoList"));
				model.selectInfos = SelectInfo.getSelectInfoList(json.optJSONArray("selectInfoList"));
				makeFileInfoList.add(model);
			}
			resultInfo.makeFileInfos = makeFileInfoList;
			
			resultInfo.isNoMore = false;
			if (jsonObject.optString("info").equals("noMore")) {
				resultInfo.isNoMore = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			resultInfo.makeFileInfos = makeFileInfoList;
			return resultInfo;
		}
		return resultInfo;
	}
	
	/**
	 * Any unknown or empty type string falls back to url.
	 */
	private SourceType getType(String type) {
		if (type.equals("ps")) {
			return SourceType.ps;
		} else if (type.equals("video")) {
			return SourceType.video;
		} else if (type.equals("gif")) {
			return SourceType.gif;
		} else if (type.equals("online")) {
			return SourceType.online;
		} else if (type.equals("url")) {
			return SourceType.url;
		} else if (type.equals("ad")) {
			return SourceType.ad;
		} else {
			return SourceType.url;
		}
	}
	
	/**
	 * Only ps, online, url and ad models open anything; video, gif and a null model return without
	 * starting an activity. ps and online pass the whole model as a serializable extra under
	 * "MakeFileInfo", while url and ad pass only the url string.
	 */
	public static void openMakePictureItem(Context context, MakeFileInfo model) {
		
		if (model == null) {
			return;
		}
		
		Intent intent = null;
		
		if (model.type == SourceType.ps) {
			intent = new Intent();
			intent.setClass(context, MakeTextureActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("MakeFileInfo", model);
			intent.putExtras(bundle);
		} else if (model.type == SourceType.online) {
			intent = new Intent();
			intent.setClass(context, MakeOnlineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("MakeFileInfo", model);
			intent.putExtras(bundle);
		} else if (model.type == SourceType.url || model.type == SourceType.ad) {
			intent = new Intent();
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("url", model.url);
		} else {
			return;
		}
		
		context.startActivity(intent);
	}
	
	public float getScale() {
		return scale;
	}
    public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public String toString() {
		return "MakeFileInfo{" +
				"id='" + id + '\'' +
				", title='" + title + '\'' +
				", longTitle='" + longTitle + '\'' +
				", description='" + description + '\'' +
				", picture='" + picture + '\'' +
				", sample='" + sample + '\'' +
				", line=" + line +
				", price=" + price +
				", isOneLine=" + isOneLine +
				", rectPointLists=" + rectPointLists +
				", inputFileLists=" + inputFileLists +
				'}';
	}
}
