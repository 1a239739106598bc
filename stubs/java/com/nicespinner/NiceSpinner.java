/*
 * Stand-in for nice-spinner's NiceSpinner: a text view showing the selected entry; a tap opens a
 * drop-down list, and choosing an entry selects it and tells the listener. Selecting from code
 * does not tell the listener.
 */
package com.nicespinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

	private final List<Object> items = new ArrayList<>();
	private int selectedIndex;
	private int itemNums = 5;
	private AdapterView.OnItemSelectedListener listener;
	private PopupWindow popup;

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
	}

	public <T> void attachDataSource(List<T> data) {
		items.clear();
		items.addAll(data);
		select(0);
	}

	/** How many rows the drop-down shows at once. */
	public void setItemNums(int itemNums) {
		this.itemNums = itemNums;
	}

	public Object getSelectedItem() {
		return items.get(selectedIndex);
	}

	public void setSelectedIndex(int index) {
		select(index);
	}

	/** Selects the entry with this text; unknown text leaves the selection as it is. */
	public void setSelectedIndex(String itemText) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).toString().equals(itemText)) {
				select(i);
				return;
			}
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private void select(int index) {
		selectedIndex = index;
		setText(items.isEmpty() ? "" : items.get(index).toString());
	}

	private void showDropDown() {
		final ListView list = new ListView(getContext());
		// Every entry is listed, including the selected one. The nice-spinner library's drop-down
		// leaves out the entry that is already selected.
		list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				select(position);
				if (listener != null) {
					listener.onItemSelected(parent, view, position, id);
				}
			}
		});
		int rowHeight = Math.round(48 * getResources().getDisplayMetrics().density);
		int height = Math.min(items.size(), itemNums) * rowHeight;
		popup = new PopupWindow(list, Math.max(getWidth(), rowHeight * 3), height, true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.showAsDropDown(this);
	}
}
