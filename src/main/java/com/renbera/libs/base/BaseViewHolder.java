package com.renbera.libs.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A ViewHolder whose child views are looked up once and cached in the item view's tag.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	public <T extends View> T getView(int id) {
		return ViewUtils.findViewCached(itemView, id);
	}
}
