/*
 * Edits the settings of a text sticker in a form and returns them to the caller as a PsInfo.
 * onCreate sets the layout and defers initData, which reads an optional "psInfo" extra and hands
 * it to setupViews. setupViews binds every widget to a field, wires the listeners and, when a
 * sticker was passed in, fills the form from it. On OK, buildTextSticker reads the form into a
 * fresh PsInfo, and createStaticLayout measures the text when adaptive sizing is on. The result
 * goes back under the "psInfo" key with RESULT_OK, while getCheckedAlignment and
 * setCheckedAlignment convert between the radio group's child order and Layout.Alignment.
 */
package com.evlalor.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.colorpickerview.dialog.ColorPickerDialog;
import com.colorpickerview.view.ColorPanelView;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.base.BaseActivity;
import com.nicespinner.NiceSpinner;
import com.evlalor.R;
import com.evlalor.lib.StickerPaints;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsTextInfo;
import com.evlalor.transform.model.PsType;
import com.aldenex.share.Analytics;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AddTextActivity extends BaseActivity {

    /**
     * Container that is hidden when the caller passes the isHidenAdaptiveSize extra as true.
     */
    private LinearLayout infoLayout;

    /**
     * Widget references are all assigned in setupViews, so they stay null until the deferred
     * initData has run.
     */
    Button okButton;
    EditText textEditor;
    ScrollView scrollView;
    TextView titleView;

    ImageButton closeButton;
    EditText widthInput, heightInput;
    /**
     * When checked, width and height are measured from the text at confirm time, and the two size
     * inputs are disabled.
     */
    Switch adaptiveSizeSwitch;
    EditText xInput, yInput, radiusInput, scaleInput, strokeInput;
    ColorPanelView colorPanel;
    NiceSpinner sizeSpinner;
    /**
     * The background panel's color is stored in info.layer; picking a visible color on the stroke
     * panel can raise a stroke width of 0.
     */
    ColorPanelView bgColorPanel, strokeColorPanel;

    CheckBox boldCheckBox, italicCheckBox, underlineCheckBox;
    RadioGroup styleRadioGroup;
    RadioButton leftRadioButton, centerRadioButton, rightRadioButton;
    /**
     * Its checked state is stored in textInfo.shadowEnabled.
     */
    Switch hollowSwitch;

    /**
     * Maps the first checked child of the group to an alignment by position: 0 gives normal, 1
     * center and 2 opposite. With nothing checked the index stays 0, so the result is
     * ALIGN_NORMAL. Every child must be a RadioButton or the cast fails, and the order must match
     * setCheckedAlignment.
     */
    private Layout.Alignment getCheckedAlignment(RadioGroup radioGroup) {
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        int index = 0;
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                index = i;
                break;
            }
        }
        switch (index) {
            case 0:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                align = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        return align;
    }

    /**
     * Lays out the sticker text to find its size; the callers in this class read only getWidth and
     * getHeight. The layout width starts at 80% of the screen width and shrinks to the widest line
     * plus a margin based on the font size when that line is narrower.
     */
    private StaticLayout createStaticLayout(Activity activity, PsTextInfo info) {

        String text = info.text;
        TextPaint textPaint = StickerPaints.createTextPaint(activity, info);

        int panelWidth = DensityUtils.getScreenSize(activity).width;
        int width = panelWidth * 8 / 10;

        // Fit the layout to the widest line, capped at 80% of the screen width
        String[] lines = text.split("\\n");
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            // Tags are stripped with a non-greedy pattern before measuring, so markup does not
            // count toward the width; for example "<b>Hi</b>" is measured as "Hi".
            int w = (int) textPaint.measureText(lines[i].replaceAll("<.*?>", ""));
            if (w > maxWidth)
                maxWidth = w;
        }
        // Example: a 1080 px wide screen gives width 864. If the widest line measures 400 px and
        // dp2px of fontSize returns 60, width becomes 460. If every line measures 0, the 864 px
        // width is kept.
        if (maxWidth != 0 && maxWidth < width) {
            maxWidth += DensityUtils.dp2px(activity, info.fontSize);
            width = maxWidth;
        }

        // Italic is applied through an <i> wrapper so that Html.fromHtml adds the style span; the
        // line widths above were measured before this wrapping.
        if (info.isItalic)
            text = "<i>" + text + "</i>";
        final Spanned styledText = Html.fromHtml(text);

        // Alignment here is always ALIGN_NORMAL, which is enough because only the size is read;
        // wrapping at width decides the line count and so the height.
        return new StaticLayout(styledText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
    }

    // Returns null when any of the required inputs is empty
    private PsInfo buildTextSticker(Context context, EditText textEditor, EditText xInput, EditText yInput, EditText radiusInput, EditText scaleInput, Switch adaptiveSizeSwitch, EditText widthInput, EditText heightInput, ColorPanelView colorPanel, ColorPanelView bgColorPanel, NiceSpinner sizeSpinner, CheckBox boldCheckBox, CheckBox italicCheckBox, CheckBox underlineCheckBox, Switch hollowSwitch, RadioGroup styleRadioGroup, ColorPanelView strokeColorPanel, EditText strokeInput) {

        // Each call builds a new PsInfo from the current widget state and stores nothing on the
        // activity, so it can be called repeatedly; the adaptive switch does this to prefill the
        // size.
        final String textString = textEditor.getText().toString();

        final String widthString = widthInput.getText().toString();
        final String heightString = heightInput.getText().toString();

        final String xString = xInput.getText().toString();
        final String yString = yInput.getText().toString();
        final String radiusString = radiusInput.getText().toString();
        final String scaleString = scaleInput.getText().toString();
        final String strokeString = strokeInput.getText().toString();

        // All eight text fields must be non-empty, while font size, colors and flags come from
        // widgets that always yield a value. With adaptive sizing on, the size fields hold "0"
        // after the switch listener runs, so they pass this check.
        if (textString.length() > 0
                && widthString.length() > 0
                && heightString.length() > 0
                && xString.length() > 0
                && yString.length() > 0
                && radiusString.length() > 0
                && scaleString.length() > 0
                && strokeString.length() > 0) {

            PsInfo info = new PsInfo();

            info.x = Float.parseFloat(xString);
            info.y = Float.parseFloat(yString);
            // Rotation is reset to 0 on every build, including when an existing sticker is edited.
            info.degree = 0;
            info.cornerRadius = Float.parseFloat(radiusString);
            info.scale = Float.parseFloat(scaleString);

            info.psType = PsType.text;

            PsTextInfo textInfo = new PsTextInfo();
            textInfo.text = textString;
            // editable carries the adaptive-size switch state; the OK handler reads it to replace
            // width and height with measured values.
            textInfo.editable = adaptiveSizeSwitch.isChecked();

            // Typed values are stored even when adaptive sizing is on; the OK handler overwrites
            // them afterwards in that case.
            info.width = Integer.parseInt(widthString);
            info.height = Integer.parseInt(heightString);

            textInfo.fontColor = colorPanel.getColor();
            info.layer = bgColorPanel.getColor();
            info.strokeColor = strokeColorPanel.getColor();
            info.strokeWidth = Integer.parseInt(strokeString);
            // The selected spinner item is one of the size strings set up in setupViews; for
            // example "20" becomes 20.
            textInfo.fontSize = Integer.parseInt(sizeSpinner.getSelectedItem().toString());
            textInfo.isBoldText = boldCheckBox.isChecked();
            textInfo.isItalic = italicCheckBox.isChecked();
            textInfo.isUnderline = underlineCheckBox.isChecked();
            textInfo.shadowEnabled = hollowSwitch.isChecked();

            textInfo.alignment = getCheckedAlignment(styleRadioGroup);
            info.textInfo = textInfo;

            return info;
        }
        return null;
    }

    /**
     * Opens the picker seeded with the panel's current color and writes the chosen color back to
     * the panel. sizeEditText is null for the font and background panels; for the stroke panel it
     * is the stroke width field.
     */
    private void showColorPicker(AppCompatActivity activity, final ColorPanelView colorPanelView, final EditText sizeEditText) {

        ColorPickerDialog dialog = ColorPickerDialog.newInstance(colorPanelView.getColor(), true);
        dialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
            @Override
            public void onDialogDismissed() {
            }

            @Override
            public void onColorSelected(int color) {
                // Example: picking red while the stroke field reads "0" sets the panel and changes
                // the field to "5". Picking transparent, or picking any color while the field
                // reads "3", leaves the field unchanged.
                colorPanelView.setColor(color);
                // A visible stroke color needs a non-zero stroke width
                if (color != Color.TRANSPARENT && sizeEditText != null && sizeEditText.getText().toString().equals("0"))
                    sizeEditText.setText("5");
            }
        });
        // The dialog is shown through the support fragment manager, which is why the caller must
        // be an AppCompatActivity.
        dialog.show(activity.getSupportFragmentManager());
    }

    /**
     * Inverse of getCheckedAlignment: it checks the child at 0, 1 or 2 for normal, center or
     * opposite, and any other alignment value leaves index 0. Checking one child of a RadioGroup
     * unchecks the others.
     */
    private void setCheckedAlignment(RadioGroup radioGroup, Layout.Alignment alignment) {

        int index = 0;
        switch (alignment) {
            case ALIGN_NORMAL:
                index = 0;
                break;
            case ALIGN_CENTER:
                index = 1;
                break;
            case ALIGN_OPPOSITE:
                index = 2;
                break;
        }
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
        radioButton.setChecked(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews(PsInfo stickerInfo) {

        // Touches outside the window do not close the activity.
        this.setFinishOnTouchOutside(false);

        scrollView = (ScrollView) findViewById(R.id.activity_add_text_scrollView);
        infoLayout = (LinearLayout) findViewById(R.id.activity_text_info_layout);

        titleView = (TextView) findViewById(R.id.activity_add_text_title);
        closeButton = (ImageButton) findViewById(R.id.activity_add_text_close);

        widthInput = (EditText) findViewById(R.id.activity_text_width);
        heightInput = (EditText) findViewById(R.id.activity_text_height);
        adaptiveSizeSwitch = (Switch) findViewById(R.id.activity_switch_adaptive_size);

        // Callers must pass this exact key; when it is true, the whole infoLayout is hidden.
        boolean hideAdaptiveSize = getIntent().getBooleanExtra("isHidenAdaptiveSize", false);
        if (hideAdaptiveSize)
            infoLayout.setVisibility(View.GONE);

        xInput = (EditText) findViewById(R.id.activity_text_x);
        yInput = (EditText) findViewById(R.id.activity_text_y);
        radiusInput = (EditText) findViewById(R.id.activity_text_radius);
        scaleInput = (EditText) findViewById(R.id.activity_text_scale);
        strokeInput = (EditText) findViewById(R.id.activity_text_stroke);

        colorPanel = (ColorPanelView) findViewById(R.id.activity_text_color_ColorPanelView);
        sizeSpinner = (NiceSpinner) findViewById(R.id.activity_text_size_Spinner);
        bgColorPanel = (ColorPanelView) findViewById(R.id.activity_text_bg_ColorPanelView);
        strokeColorPanel = (ColorPanelView) findViewById(R.id.activity_text_stroke_ColorPanelView);

        boldCheckBox = (CheckBox) findViewById(R.id.activity_checkbox_bold);
        italicCheckBox = (CheckBox) findViewById(R.id.activity_checkbox_italic);
        underlineCheckBox = (CheckBox) findViewById(R.id.activity_checkbox_underline);

        styleRadioGroup = (RadioGroup) findViewById(R.id.activity_radioGroup_text_style);
        leftRadioButton = (RadioButton) findViewById(R.id.activity_radioButton_left);
        centerRadioButton = (RadioButton) findViewById(R.id.activity_radioButton_center);
        rightRadioButton = (RadioButton) findViewById(R.id.activity_radioButton_right);

        hollowSwitch = (Switch) findViewById(R.id.activity_switch_hollow);

        textEditor = (EditText) findViewById(R.id.activity_editText_text);

        okButton = (Button) findViewById(R.id.activity_text_info_button_ok);

        // The initial enabled state follows whatever the switch holds from the layout, before the
        // listener below is attached.
        widthInput.setEnabled(!adaptiveSizeSwitch.isChecked());
        heightInput.setEnabled(!adaptiveSizeSwitch.isChecked());

        // Turning adaptive sizing on zeroes and locks the size fields; turning it off unlocks them
        // and prefills them with the measured size.
        adaptiveSizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                widthInput.setEnabled(!isChecked);
                heightInput.setEnabled(!isChecked);
                if (isChecked) {
                    widthInput.setText("0");
                    heightInput.setText("0");
                } else {
                    // Prefill the size measured from the current text
                    PsInfo stickerInfo = buildTextSticker(activity, textEditor, xInput, yInput, radiusInput, scaleInput, adaptiveSizeSwitch, widthInput, heightInput, colorPanel, bgColorPanel, sizeSpinner, boldCheckBox, italicCheckBox, underlineCheckBox, hollowSwitch, styleRadioGroup, strokeColorPanel, strokeInput);
                    // No prefill happens if any required field is empty, because buildTextSticker
                    // then returns null. For example, switching off with an empty text box leaves
                    // both fields at "0".
                    if (stickerInfo != null) {
                        StaticLayout staticLayout = createStaticLayout(activity, stickerInfo.textInfo);
                        widthInput.setText(String.valueOf(staticLayout.getWidth()));
                        heightInput.setText(String.valueOf(staticLayout.getHeight()));
                    }
                }
            }
        });

        // Defaults are a black font and a transparent background and stroke; in edit mode these
        // are overwritten further down.
        colorPanel.setColor(Color.BLACK);
        colorPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPicker(activity, colorPanel, null);
            }
        });

        bgColorPanel.setColor(Color.TRANSPARENT);
        bgColorPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPicker(activity, bgColorPanel, null);
            }
        });

        strokeColorPanel.setColor(Color.TRANSPARENT);
        strokeColorPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the stroke panel passes its width field, so picking a visible stroke color
                // can lift a width of 0 to 5.
                showColorPicker(activity, strokeColorPanel, strokeInput);
            }
        });

        // Font sizes offered to the user; buildTextSticker parses the selected one with
        // Integer.parseInt, so every entry must be an integer string.
        String[] array = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "32", "36", "40", "46"};
        final List<String> sizeData = new LinkedList<>(Arrays.asList(array));
        sizeSpinner.setItemNums(5);
        sizeSpinner.attachDataSource(sizeData);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keep the parent from stealing touches so the editor can scroll itself
        textEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the EditText's own handling.
                textEditor.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Nothing happens while a required field is empty: buildTextSticker returns null and the
        // activity stays open.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PsInfo info = buildTextSticker(activity, textEditor, xInput, yInput, radiusInput, scaleInput, adaptiveSizeSwitch, widthInput, heightInput, colorPanel, bgColorPanel, sizeSpinner, boldCheckBox, italicCheckBox, underlineCheckBox, hollowSwitch, styleRadioGroup, strokeColorPanel, strokeInput);
                if (info != null) {

                    // With adaptive sizing on, the typed width and height are replaced by the
                    // measured layout size.
                    if (info.textInfo.editable) {
                        StaticLayout staticLayout = createStaticLayout(activity, info.textInfo);
                        info.width = staticLayout.getWidth();
                        info.height = staticLayout.getHeight();
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The result key "psInfo" matches the extra read in initData, so a caller can
                    // pass the returned object back in to edit it.
                    bundle.putSerializable("psInfo", info);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }
        });

        // Add mode applies when no PsInfo or no textInfo came in; otherwise the form is filled
        // from the incoming sticker.
        if (stickerInfo == null || stickerInfo.textInfo == null) {
            titleView.setText("添加");
            okButton.setText("添加");

            // Selects the default font size by its item text "20", which is one of the entries in
            // the size list.
            sizeSpinner.setSelectedIndex("20");

        } else {

            titleView.setText("修改");
            okButton.setText("修改");

            // The switch is set before width and height. If this turns it on, the listener writes
            // "0" to both fields, and the stored size written next replaces that.
            adaptiveSizeSwitch.setChecked(stickerInfo.textInfo.editable);
            widthInput.setText(String.valueOf(stickerInfo.width));
            heightInput.setText(String.valueOf(stickerInfo.height));

            xInput.setText(String.valueOf(stickerInfo.x));
            yInput.setText(String.valueOf(stickerInfo.y));
            // The corner radius is shown truncated to an int, so 12.7 becomes "12", and confirming
            // the edit stores 12.0.
            radiusInput.setText(String.valueOf((int) stickerInfo.cornerRadius));
            scaleInput.setText(String.valueOf(stickerInfo.scale));
            strokeInput.setText(String.valueOf(stickerInfo.strokeWidth));

            colorPanel.setColor(stickerInfo.textInfo.fontColor);
            sizeSpinner.setSelectedIndex(String.valueOf(stickerInfo.textInfo.fontSize));
            bgColorPanel.setColor(stickerInfo.layer);
            strokeColorPanel.setColor(stickerInfo.strokeColor);

            boldCheckBox.setChecked(stickerInfo.textInfo.isBoldText);
            italicCheckBox.setChecked(stickerInfo.textInfo.isItalic);
            underlineCheckBox.setChecked(stickerInfo.textInfo.isUnderline);
            setCheckedAlignment(styleRadioGroup, stickerInfo.textInfo.alignment);
            hollowSwitch.setChecked(stickerInfo.textInfo.shadowEnabled);

            textEditor.setText(stickerInfo.textInfo.text);
            // Places the cursor at the end of the restored text.
            textEditor.setSelection(textEditor.getText().toString().length());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including the close button and a confirmed
        // OK.
        overridePendingTransition(R.anim.activity_push_transparent, R.anim.activity_push_bottom);
    }

    private void initData() {

        setTitle("");
        setSwipeEdgeTracking(false);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // A missing "psInfo" extra leaves stickerInfo null, which setupViews treats as add mode.
        PsInfo stickerInfo = null;
        Serializable serializable = getIntent().getSerializableExtra("psInfo");
        if (serializable != null)
            stickerInfo = (PsInfo) serializable;
        setupViews(stickerInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);

        // initData runs from a zero-delay post, as a later message on the handler's queue after
        // onCreate returns rather than inside onCreate itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Analytics calls are paired: onPause here and onResume below.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
