/*
 * Plain stand-in for wuapnjie PhotoLayout's puzzle (collage) editor, a whole editor of its own:
 * a screen titled "拼图".
 */
package com.xiaopo.flying.photolayout;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PuzzleMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("拼图");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("拼图");
		setContentView(text);
	}
}
