/*
 * Lets the user pick one accessory image from a bundled asset archive, preview it with an optional
 * mirror flip, and hand the choice back to the calling screen as a serialized PsInfo. onCreate
 * calls initData, which reads an optional PsInfo extra for edit mode and passes it to initViews.
 * initViews wires the buttons and then calls loadAccessories, which unpacks the archive on a
 * worker thread and, back on the UI thread, installs an AccessoriesAdapter over the listed files.
 * Grid taps and the mirror switch both build a PsInfo through the adapter's buildPsInfo and pass
 * it to showPreview, and confirm sends the current selection to returnResult, which sets the
 * result and finishes.
 */
package com.evlalor.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.renbera.libs.LogUtils;
import com.renbera.libs.ZipUtils;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.base.ViewUtils;
import com.evlalor.transform.FilterMapper;
import com.evlalor.transform.accessory.AccessoryItem;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsType;
import com.evlalor.transform.model.ShapeType;
import com.evlalor.transform.model.FilterType;
import com.evlalor.transform.model.StickerImageInfo;
import com.aldenex.share.Analytics;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessoriesActivity extends BaseActivity {


    private ImageButton closeButton;
    private GridView gridView;
    private Button confirmButton;
    /**
     * Its checked state is read by buildPsInfo each time a PsInfo is built, so it decides the
     * mirrored flag of both later previews and the returned result.
     */
    private Switch mirrorSwitch;
    private TextView titleView;
    private ImageView previewImage;
    private AccessoriesAdapter adapter;
    /**
     * Filled by the loading thread before the posted UI runnable reads it, then handed to the
     * adapter as its backing list, so both refer to the same items.
     */
    private List<AccessoryItem> accessories = new ArrayList<>();
    /**
     * Index in the directory listing of the item being edited; it is used only to scroll the grid
     * and stays 0 in add mode or when no path matches.
     */
    private int selectedPosition = 0;

    private void initViews(final PsInfo editPsInfo) {
        this.closeButton = (ImageButton) findViewById(R.id.accessories_close);
        this.confirmButton = (Button) findViewById(R.id.accessories_button_ok);
        this.mirrorSwitch = (Switch) findViewById(R.id.accessories_switch_mirror);
        this.titleView = (TextView) findViewById(R.id.accessories_title_textView);
        this.previewImage = (ImageView) findViewById(R.id.currentImageView);
        // The switch and preview stay hidden until a successful load in showPreview reveals them;
        // showPreview only runs once the adapter exists, so the switch listener does not meet a
        // null adapter.
        mirrorSwitch.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);


        gridView = (GridView) findViewById(R.id.accessories_gridView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rebuilds the PsInfo from the selected path so that the new switch state becomes
                // its mirrored flag; with nothing selected, a toggle changes only the switch
                // itself.
                if (adapter.getSelectedPath() != null) {
                    PsInfo psInfo = adapter.buildPsInfo(adapter.getSelectedPath());
                    showPreview(psInfo);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未加载或未选择饰品时不返回
                if (adapter == null || adapter.getSelectedPath() == null) {
                    return;
                }
                // Confirm returns a newly built PsInfo rather than the edited one passed in.
                PsInfo psInfo = adapter.buildPsInfo(adapter.getSelectedPath());
                returnResult(psInfo);
            }
        });

        // Returns at once; the grid fills later, when the worker thread posts back.
        loadAccessories(editPsInfo);
    }

    private void loadAccessories(final PsInfo editPsInfo) {
        // Unpacking and listing run off the UI thread, and every view change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String zipFile = "files/zhuangban.zip";
                String rootDir = ZipUtils.unzipAsset(activity, zipFile, null);
                File root = new File(rootDir);
                // File.list returns null when rootDir is not a readable directory, which leads to
                // the second toast below; its order is not sorted, so the grid follows the file
                // system's listing order.
                String[] fileNames = root.list();
                if (fileNames != null) {
                    for (int i = 0; i < fileNames.length; i++) {
                        String fileName = fileNames[i];
                        AccessoryItem accessory = new AccessoryItem();
                        // The path is built by plain concatenation, so it names the file only when
                        // rootDir ends with a separator.
                        accessory.path = rootDir + fileName;
                        // Edit mode finds the starting item by exact string equality with the
                        // stored path; items are added in listing order, so i is also the item's
                        // grid position.
                        if(editPsInfo!=null && accessory.path.equals(editPsInfo.imageInfo.path)){
                            selectedPosition = i;
                        }

                        accessories.add(accessory);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty directory still reaches this branch and gets its own toast,
                            // separate from the null-listing case.
                            if (accessories.size() > 0) {
                                adapter = new AccessoriesAdapter(activity, accessories);
                                gridView.setAdapter(adapter);

                                adapter.setItemClickListener(new ItemClickListener() {
                                    @Override
                                    public void onClick(PsInfo psInfo) {
                                        showPreview(psInfo);
                                    }
                                });

                                confirmButton.setText("添加");
                                titleView.setText("添加饰品");
                                // In edit mode the labels take their edit wording, the switch
                                // takes the stored mirror flag, and the stored PsInfo is previewed
                                // as it is, keeping its own filter type.
                                if(editPsInfo!=null){
                                    confirmButton.setText("修改");
                                    titleView.setText("修改饰品");
                                    // This runs before setSelectedPath, so if it fires the switch
                                    // listener, the adapter has no selection yet and does not
                                    // replace the stored preview with a rebuilt one.
                                    mirrorSwitch.setChecked(editPsInfo.mirrored);
                                    showPreview(editPsInfo);
                                    // Marks the edited item in the grid and lets confirm work
                                    // without another tap.
                                    adapter.setSelectedPath(editPsInfo.imageInfo.path);
                                }
                                LogUtils.log("pos = "+selectedPosition);
                                LogUtils.log("psinfo = "+editPsInfo);
                                // Scrolls so that the edited item is visible; in add mode this is
                                // position 0.
                                gridView.setSelection(selectedPosition);
                            } else {
                                Toast.makeText(activity, "无饰品素材", Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "无饰品", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

    private void initData() {
        setTitle("");
        setSwipeEdgeTracking(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Uses the same "psInfo" key that returnResult writes; in add mode the extra is absent and
        // initViews gets null.
        Serializable editPsInfo = getIntent().getSerializableExtra("psInfo");
        initViews(editPsInfo!=null ? (PsInfo) editPsInfo : null);
    }

    public void showPreview(PsInfo psInfo){
        // Loads the file directly and applies the filter and mirror transformations from
        // FilterMapper; disk caching is off, so nothing from these previews is written to Glide's
        // disk cache.
        Glide.with(activity)
                .asDrawable()
                .load(new File(psInfo.imageInfo.path))
                .transform(FilterMapper.createTransformations(activity
                        , psInfo.imageInfo.filterType, psInfo.mirrored))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mirrorSwitch.setVisibility(View.VISIBLE);
                                previewImage.setVisibility(View.VISIBLE);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(previewImage);
    }

    /**
     * Packs the PsInfo under "psInfo", also sets the file URI as the intent data, then sets
     * RESULT_OK and finishes.
     */
    public void returnResult(PsInfo psInfo){
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("psInfo", psInfo);
        data.putExtras(bundle);
        data.setData(Uri.fromFile(new File(psInfo.imageInfo.path)));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0
                , R.anim.activity_push_bottom);
    }


    /**
     * Receives a PsInfo built for the tapped item, carrying the switch state at the moment of the
     * tap.
     */
    public interface ItemClickListener {
        public void onClick(PsInfo psInfo);
    }

    /**
     * Grid adapter over accessory paths that tracks the selection by path rather than by position;
     * buildPsInfo reads the activity's mirrorSwitch, so it needs the enclosing activity instance.
     */
    public class AccessoriesAdapter extends BaseAdapter {
        private Context context;
        private List<AccessoryItem> items;
        /**
         * Null until a tap or a call to setSelectedPath; while it is null, confirm and the mirror
         * switch do nothing.
         */
        private String selectedPath;
        private ItemClickListener itemClickListener;

        public AccessoriesAdapter(Context context, List<AccessoryItem> items) {
            this.context = context;
            this.items = items;
        }

        public String getSelectedPath() {
            return selectedPath;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setSelectedPath(String selectedPath) {
            this.selectedPath = selectedPath;
            notifyDataSetChanged();
        }

        /**
         * Builds a new accessory PsInfo with type art, no filter, a rectangle shape and the mirror
         * flag from the switch; numeric fields such as position, scale, opacity and stroke stay 0.
         */
        public PsInfo buildPsInfo(String imagePath) {
            PsInfo psInfo = new PsInfo();
            StickerImageInfo imageInfo = new StickerImageInfo();
            imageInfo.filterType = FilterType.None;
            imageInfo.path = imagePath;
            imageInfo.shape = ShapeType.Rectangle;
            psInfo.mirrored = mirrorSwitch.isChecked();
            psInfo.psType = PsType.art;
            psInfo.imageInfo = imageInfo;
            return psInfo;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled view is reused, and only a fresh one is inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_image_layout, null);
            }

            final AccessoryItem item = items.get(position);

            ImageView imageView = (ImageView) ViewUtils.findViewCached(view, R.id.item_imageView);
            // Glide replaces any earlier request on a recycled imageView, so a reused cell shows
            // this item's image once the load lands.
            Glide
                    .with(context)
                    .load(Uri.fromFile(new File(item.path)))
                    .into(imageView);

            // The highlight is decided by a path match on every bind, so notifyDataSetChanged is
            // enough to move it.
            view.setBackgroundResource(item.path.equals(selectedPath) ? R.drawable.selecte_item_bg : R.color.transparent);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets its PsInfo before selectedPath changes; both happen on
                    // every tap, including a tap on the item that is already selected.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(buildPsInfo(item.path));
                    }
                    selectedPath = item.path;
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    //--------------------------- 生命周期 ------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run after setContentView, since initViews looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessories);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with Analytics.onResume so that each resume has a matching pause report.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onResume(this);
    }
}
