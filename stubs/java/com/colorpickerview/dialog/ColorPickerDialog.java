/*
 * Stand-in for ColorPickerView's ColorPickerDialog: the colour is typed as #RRGGBB (or #AARRGGBB
 * when alpha is shown) beside a preview panel; OK hands it to the listener.
 */
package com.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.colorpickerview.view.ColorPanelView;

public class ColorPickerDialog extends DialogFragment {

	public interface ColorChangeListener {
		void onDialogDismissed();

		void onColorSelected(int color);
	}

	private ColorChangeListener listener;

	public static ColorPickerDialog newInstance(int color, boolean showAlphaSlider) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		Bundle args = new Bundle();
		args.putInt("color", color);
		args.putBoolean("alpha", showAlphaSlider);
		dialog.setArguments(args);
		return dialog;
	}

	public void setColorChangeListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	public void show(FragmentManager manager) {
		show(manager, "color-picker");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final boolean showAlpha = getArguments().getBoolean("alpha");
		int color = getArguments().getInt("color");
		if (!showAlpha) {
			color |= 0xFF000000;
		}
		final ColorPanelView preview = new ColorPanelView(getActivity(), null);
		preview.setColor(color);
		preview.setMinimumHeight(Math.round(48 * getResources().getDisplayMetrics().density));
		final EditText input = new EditText(getActivity());
		input.setSingleLine();
		input.setText(showAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int typed = Color.parseColor(s.toString().trim());
					preview.setColor(showAlpha ? typed : typed | 0xFF000000);
				} catch (IllegalArgumentException e) {
					// keeps the last valid colour while typing
				}
			}
		});
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, preview.getMinimumHeight()));
		layout.addView(input);
		return new AlertDialog.Builder(getActivity())
				.setTitle("选择颜色")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onColorSelected(preview.getColor());
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDialogDismissed();
		}
	}
}
