/*
 * Stand-in for the image picker library's picker screen: a grid of the images on the device (and a
 * camera cell when asked); a tap answers RESULT_OK with the image's path in "selectItems".
 */
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the image paths the MediaStore query returns, newest first, in a three-column grid whose
 * cells are each a third of the grid's width. When the shared ImagePicker asks for the camera, an
 * extra first cell starts a capture and shifts every image index by one. A tap on an image, or a
 * capture that is saved, finishes with RESULT_OK and a one-item path list under "selectItems". A
 * failed save finishes with RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private final ArrayList<String> paths = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImagePicker picker = ImagePicker.getInstance();
		setTitle(picker.title);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		final int offset = picker.showCamera ? 1 : 0;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size() + offset;
			}

			@Override
			public Object getItem(int position) {
				return position < offset ? null : paths.get(position - offset);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int side = parent.getWidth() / 3;
				if (position < offset) {
					TextView camera = new TextView(ImagePickerActivity.this);
					camera.setText("拍照");
					camera.setGravity(android.view.Gravity.CENTER);
					camera.setLayoutParams(new GridView.LayoutParams(side, side));
					return camera;
				}
				ImageView image = new ImageView(ImagePickerActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new GridView.LayoutParams(side, side));
				picker.imageLoader.displayImage(ImagePickerActivity.this, paths.get(position - offset), image);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < offset) {
					takePicture();
				} else {
					answer(paths.get(position - offset));
				}
			}
		});
		setContentView(grid);
	}

	private void takePicture() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	/** The camera answers with a picture in "data", which is saved as a JPEG and returned. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap picture = (Bitmap) data.getExtras().get("data");
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
				answer(file.getAbsolutePath());
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	private void answer(String path) {
		ArrayList<String> selected = new ArrayList<>();
		selected.add(path);
		Intent data = new Intent();
		data.putStringArrayListExtra("selectItems", selected);
		setResult(RESULT_OK, data);
		finish();
	}
}
