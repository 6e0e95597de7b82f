// Stand-in for GalleryFinal's album screen, written for this app: a grid of the device's pictures
// (a tap toggles one, "完成" returns the selection) or, with EXTRA_CAMERA, the system camera.
// No editing, cropping, rotating or preview.
package cn.finalteam.galleryfinal;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {
    static final String EXTRA_CAMERA = "cn.finalteam.galleryfinal.CAMERA";

    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private FunctionConfig config;
    private GridView grid;
    private ArrayAdapter<String> adapter;
    private String photoPath;
    private int color;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        final CoreConfig core = GalleryFinal.coreConfig;
        config = GalleryFinal.functionConfig;
        if (core == null || config == null) {
            finish();
            return;
        }
        if (state != null) { // recreated, e.g. while the camera was up
            photoPath = state.getString("photo");
        }
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            if (state == null) {
                takePhoto();
            }
            return;
        }
        LinearLayout bar = new LinearLayout(this);
        color = core.theme.getTitleBarColor();
        bar.setBackgroundColor(color);
        bar.setGravity(Gravity.END);
        if (config.enableCamera) {
            bar.addView(button("拍照"));
        }
        bar.addView(button("完成"));
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final ColorDrawable placeholder = new ColorDrawable(0xFFDDDDDD);
        adapter = new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                GFImageView cell = (GFImageView) convertView;
                if (cell == null) {
                    cell = new GFImageView(GalleryActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(position);
                    }
                });
                mark(cell, position);
                if (core.imageLoader != null) {
                    core.imageLoader.displayImage(GalleryActivity.this, paths.get(position), cell, placeholder, size, size);
                }
                return cell;
            }
        };
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        if (core.pauseOnScrollListener != null) {
            core.pauseOnScrollListener.setActivity(this);
            grid.setOnScrollListener(core.pauseOnScrollListener);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        loadPictures();
        String perm = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (state == null && ContextCompat.checkSelfPermission(this, perm) != 0) {
            ActivityCompat.requestPermissions(this, new String[]{perm}, 2);
        }
    }

    private Button button(final String text) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("拍照".equals(text)) {
                    takePhoto();
                    return;
                }
                List<PhotoInfo> result = new ArrayList<>();
                for (String path : selected) {
                    result.add(new PhotoInfo(path));
                }
                GalleryFinal.deliver(result, null);
                finish();
            }
        });
        return b;
    }

    /** Newest first; without permission or a media provider the grid stays empty. */
    private void loadPictures() {
        paths.clear();
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                if (c.getString(0) != null) {
                    paths.add(c.getString(0));
                }
            }
        } catch (RuntimeException e) {
            paths.clear();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        for (PhotoInfo info : config.selected) {
            String path = info.getPhotoPath();
            if (paths.contains(path) && !selected.contains(path) && !full()) {
                selected.add(path);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean full() {
        int max = config.multiSelect ? config.maxSize : 1;
        return max > 0 && selected.size() >= max;
    }

    private void toggle(int position) {
        String path = paths.get(position);
        if (!selected.remove(path)) {
            if (!config.multiSelect) {
                selected.clear();
            } else if (full()) {
                Toast.makeText(this, "最多选择" + config.maxSize + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        for (int i = 0; i < grid.getChildCount(); i++) { // re-mark only; no reload
            mark(grid.getChildAt(i), grid.getFirstVisiblePosition() + i);
        }
    }

    /** A selected cell is activated and framed in the title-bar colour. */
    private void mark(View cell, int position) {
        boolean on = position < paths.size() && selected.contains(paths.get(position));
        int pad = on ? 8 : 0;
        cell.setPadding(pad, pad, pad, pad);
        cell.setBackgroundColor(on ? color : 0);
        cell.setActivated(on);
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            GalleryFinal.deliver(null, "无法打开相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && photoPath != null) {
                List<PhotoInfo> result = new ArrayList<>();
                result.add(new PhotoInfo(photoPath));
                GalleryFinal.deliver(result, null);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (results.length > 0 && results[0] == 0) {
            loadPictures();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("photo", photoPath);
    }

    @Override
    protected void onDestroy() {
        CoreConfig core = GalleryFinal.coreConfig;
        if (grid != null && core != null && core.pauseOnScrollListener != null) {
            core.pauseOnScrollListener.setActivity(null); // no leak via the static config
        }
        super.onDestroy();
    }
}
