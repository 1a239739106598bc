/*
 * Lets the user place a picture, or edit one already placed, by choosing its shape, filter,
 * mirroring, stroke, corner radius and opacity, and sends the choices back to the caller as a
 * PsInfo. onCreate sets the layout, then loadData binds the views in initViews and fills them
 * either from a "filePath" extra (new picture) or from a serialized "psInfo" extra (edit).
 * Spinner, switch and seek-bar state stays in the views until the confirm button calls
 * returnResult, which reads it all into a new PsInfo and finishes with RESULT_OK. Filter choices
 * reload the preview through Glide.
 */
package com.evlalor.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bubbleseekbar.BubbleSeekBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.colorpickerview.dialog.ColorPickerDialog;
import com.colorpickerview.view.ColorPanelView;
import com.renbera.libs.base.BaseActivity;
import com.nicespinner.NiceSpinner;
import com.aldenex.smartps.R;
import com.evlalor.transform.FilterMapper;
import com.evlalor.transform.model.FilterType;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsType;
import com.evlalor.transform.model.ShapeType;
import com.evlalor.transform.model.StickerImageInfo;
import com.aldenex.share.Analytics;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Content:贴入图像
 */
public class AddPictureActivity extends BaseActivity {

    //图片路径
    private String filePath = null;
    //图片信息
    private PsInfo psInfo;

    private TextView titleText;
    private ImageButton closeButton;
    //形状选择
    private NiceSpinner shapeSpinner;
    //滤镜列表
    private List<FilterMapper> filterList;
    //滤镜选择
    private NiceSpinner filterSpinner;
    //圆角文字
    private TextView roundText;
    //圆角编辑
    private EditText roundEditText;
    //是否描边
    private Switch strokeSwitch;
    //是否镜像
    private Switch mirrorSwitch;
    //描边颜色
    private ColorPanelView strokeColorPanel;
    //描边宽度
    private EditText strokeEditText;
    //背景透明度
    private BubbleSeekBar alphaSeekBar;
    private TextView alphaText;
    //确定按钮
    private Button confirmButton;
    //显示图片
    private ImageView pictureView;
    //打开发送的是否是图片选择
    private boolean isNewPicture;

    //加载图片
    private void loadPicture(Uri uri, Transformation<Bitmap>... transforms) {
        // Memory and disk caching are both off, so each call decodes the file again and the
        // preview shows the newly requested transformations rather than an earlier cached result.
        Glide.with(activity).load(uri)
                .transform(transforms)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(pictureView);
    }

    private void showColorPicker(AppCompatActivity activity, final ColorPanelView view) {
        // The dialog starts from the panel's current colour, and a selection is written back to
        // the same panel, which returnResult reads later.
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(view.getColor(), true);
        colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {

            @Override
            public void onDialogDismissed() {
            }

            @Override
            public void onColorSelected(int color) {
                view.setColor(color);
            }
        });
        colorPickerDialog.show(activity.getSupportFragmentManager());
    }

    //初始化数据
    private void loadData() {
        setTitle("");
        setSwipeEdgeTracking(false);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Views and filterList must exist before either branch below, because both write to views
        // and the edit branch looks up the filter index in filterList.
        initViews();
        Serializable info = getIntent().getSerializableExtra("psInfo");
        // With no "psInfo" extra the caller must supply a "filePath" extra, since the preview is
        // built from it straight away.
        if (info == null) {
            isNewPicture = true;
            filePath = getIntent().getStringExtra("filePath");
            loadPicture(Uri.fromFile(new File(filePath)),
                    FilterMapper.createTransformations(activity,
                            FilterType.None, false));
        } else {
            // psInfo is assigned before setShape runs, because setShape reads its cornerRadius.
            psInfo = (PsInfo) info;
            filePath = psInfo.imageInfo.path;
            setShape(psInfo.imageInfo.shape);
            strokeColorPanel.setColor(psInfo.strokeColor);
            // The switch is cleared first and turned on only for a positive width, so a stored
            // width of 0 leaves stroke off and the width field untouched.
            strokeSwitch.setChecked(false);
            if (psInfo.strokeWidth > 0) {
                strokeSwitch.setChecked(true);
                strokeEditText.setText(String.valueOf(psInfo.strokeWidth));
            }
            mirrorSwitch.setChecked(psInfo.mirrored);
            // The stored filter type is turned back into a spinner position through the same
            // filterList that returnResult uses to go from name to type.
            filterSpinner.setSelectedIndex(FilterMapper.indexOfType(psInfo.imageInfo.filterType, filterList));
            alphaSeekBar.setProgress(psInfo.opacity);
            alphaText.setText(psInfo.opacity + "%");
            titleText.setText("图片修改");
            confirmButton.setText("修改");
            loadPicture(Uri.fromFile(new File(filePath)),
                    FilterMapper.createTransformations(activity,
                            psInfo.imageInfo.filterType, psInfo.mirrored));
        }
    }

    private void initViews() {
        setFinishOnTouchOutside(false);
        titleText = (TextView) findViewById(R.id.add_picture_title);
        closeButton = (ImageButton) findViewById(R.id.activity_add_picture_close);
        shapeSpinner = (NiceSpinner) findViewById(R.id.shape_NiceSpinner);
        filterSpinner = (NiceSpinner) findViewById(R.id.filter_NiceSpinner);
        roundText = (TextView) findViewById(R.id.round_text);
        roundEditText = (EditText) findViewById(R.id.round_editText);
        strokeSwitch = (Switch) findViewById(R.id.activity_switch_stroke);
        mirrorSwitch = (Switch) findViewById(R.id.activity_switch_mirror);
        strokeColorPanel = (ColorPanelView) findViewById(R.id.activity_text_color_ColorPanelView);
        strokeEditText = (EditText) findViewById(R.id.stroke_editText);
        alphaSeekBar = (BubbleSeekBar) findViewById(R.id.bubbleSeekBar);
        alphaText = (TextView) findViewById(R.id.bg_alpha_textView);
        confirmButton = (Button) findViewById(R.id.add_picture_button);
        pictureView = (ImageView) findViewById(R.id.add_picture_ImageView);

        // parseShape and setShape rely on these exact labels.
        List<String> shapeList = new LinkedList<>(
                Arrays.asList("矩形", "圆形", "椭圆", "圆角"));
        shapeSpinner.attachDataSource(shapeList);
        List<String> filterNameList = new LinkedList<>(Arrays.asList(
                "默认", "黑白", "卡通", "朦胧", "复古",
                "怀旧", "胶片", "像素化", "素描", "梦幻",
                "光泽", "油画", "隆重"));
        // filterList is built from the same name list the spinner shows, so a selected item's text
        // can be mapped back to a FilterType.
        filterList = FilterMapper.buildMappings(filterNameList);
        filterSpinner.setItemNums(6);
        filterSpinner.attachDataSource(filterNameList);

        // The corner-radius label and field are shown only while the fourth shape label is
        // selected and hidden for the other three.
        shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int show = shapeSpinner.getSelectedItem().toString().equals("圆角")
                        ? View.VISIBLE : View.GONE;
                roundText.setVisibility(show);
                roundEditText.setVisibility(show);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mirror state is read now, so the preview reflects the switch as it stands
                // when a filter is picked.
                FilterType type = FilterMapper.findTypeByName(
                        filterSpinner.getSelectedItem().toString(), filterList);
                loadPicture(Uri.fromFile(new File(filePath)),
                            FilterMapper.createTransformations(activity, type, mirrorSwitch.isChecked()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        alphaSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // The label is updated only when the thumb is released. The progress value is
                // stored as opacity and shown as a percentage.
                alphaText.setText(progress + "%");
            }

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        // This default is set before loadData runs, so in edit mode the stored stroke colour
        // replaces it.
        strokeColorPanel.setColor(Color.WHITE);

        strokeColorPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(activity, strokeColorPanel);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result uses the same file path the preview was loaded from.
                Uri uri = Uri.fromFile(new File(filePath));
                returnResult(uri);
            }
        });
    }

    /**
     * Text matching none of the last three labels, including the first label, gives Rectangle. The
     * fourth label maps to ShapeType.Circle, the reverse of setShape, so a picture reopened for
     * editing shows the shape it was saved with.
     */
    public ShapeType parseShape(String text) {
        ShapeType type = ShapeType.Rectangle;
        switch (text) {
            case "圆形":
                type = ShapeType.Round;
                break;
            case "椭圆":
                type = ShapeType.Oval;
                break;
            case "圆角":
                type = ShapeType.Circle;
                break;
        }
        return type;
    }

    //返回添加的图片信息
    public void returnResult(Uri uri) {
        PsInfo info = new PsInfo();
        info.psType = PsType.picture;
        // The seek bar's progress is stored as opacity, the same value loadData restores with
        // setProgress.
        info.opacity = alphaSeekBar.getProgress();
        info.strokeColor = strokeColorPanel.getColor();
        // An empty width field counts as no stroke.
        info.strokeWidth = strokeSwitch.isChecked() && strokeEditText.length() > 0 ?
                Integer.parseInt(strokeEditText.getText().toString()) : 0;
        info.mirrored = mirrorSwitch.isChecked();
        // This is read for every shape, even while the field is hidden; an empty field counts as 0.
        info.cornerRadius = roundEditText.length() > 0 ? Float.parseFloat(roundEditText.getText().toString()) : 0;

        // The filter type is found by the selected name, so it matches the spinner entry at
        // confirm time, not the last preview load.
        StickerImageInfo imageInfo = new StickerImageInfo();
        // For the file URI built from filePath this gives back the file's path.
        imageInfo.path = uri.getPath();
        imageInfo.filterType = FilterMapper.findTypeByName(filterSpinner.getSelectedItem().toString(), filterList);
        info.imageInfo = imageInfo;
        // imageInfo is already attached to info, so setting the shape after the assignment still reaches
        // the result.
        imageInfo.shape = parseShape(shapeSpinner.getSelectedItem().toString());

        Intent intent = new Intent();
        // The caller receives the URI as the intent data and the full settings under the "psInfo"
        // key, the same key loadData reads when editing.
        intent.setData(uri);
        Bundle bundle = new Bundle();
        bundle.putSerializable("psInfo", info);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    //设置形状(用于修改图片)
    public void setShape(ShapeType shape) {
        // Any shape other than the three listed cases selects the first label.
        String text = "矩形";
        switch (shape) {
            case Round:
                text = "圆形";
                break;
            case Oval:
                text = "椭圆";
                break;
            case Circle:
                text = "圆角";
                break;
        }
        shapeSpinner.setSelectedIndex(text);
        // For the fourth label the radius fields are made visible here directly. The stored radius
        // is cast to int, so 12.7 appears as 12 and is saved back as 12.0.
        if (text.equals("圆角")) {
            roundText.setVisibility(View.VISIBLE);
            roundEditText.setVisibility(View.VISIBLE);
            roundEditText.setText(String.valueOf((int) psInfo.cornerRadius));
        }
    }

    @Override
    public void finish() {
        // Every exit passes through here, both the close button and a confirmed result, so each
        // leaves with the same pair of animations.
        super.finish();
        overridePendingTransition(R.anim.activity_push_transparent, R.anim.activity_push_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadData, because initViews looks up every view in it.
        setContentView(R.layout.activity_add_picture);
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics is paused here and resumed in onResume, following the activity's visibility.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

}
