/*
 * Plain stand-in for 1993hzw Doodle's editor (a whole drawing editor): it shows the picture and
 * "保存" writes it to the save path, answering RESULT_OK with the saved file under "key_image_path".
 */
package cn.hzw.doodle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoodleActivity extends Activity {

	public static final String KEY_PARAMS = "key_doodle_params";
	public static final String KEY_IMAGE_PATH = "key_image_path";

	public static void startActivityForResult(Activity activity, DoodleParams params, int requestCode) {
		Intent intent = new Intent(activity, DoodleActivity.class);
		intent.putExtra(KEY_PARAMS, params);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("涂鸦");
		final DoodleParams params = (DoodleParams) getIntent().getSerializableExtra(KEY_PARAMS);
		final Bitmap picture = BitmapFactory.decodeFile(params.mImagePath);
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(picture);
		// Only a save button is offered, so nothing can be drawn here, unlike Doodle's editor,
		// where the user paints over the picture before saving.
		Button saveButton = new Button(this);
		saveButton.setText("保存");
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(params, picture);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(saveButton);
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	private void save(DoodleParams params, Bitmap picture) {
		if (picture == null) {
			Toast.makeText(this, "无法打开图片", Toast.LENGTH_LONG).show();
			return;
		}
		File file = new File(params.mSavePath);
		if (params.mSavePathIsDir) {
			file.mkdirs();
			file = new File(file, "doodle_" + System.currentTimeMillis() + ".jpg");
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra(KEY_IMAGE_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
