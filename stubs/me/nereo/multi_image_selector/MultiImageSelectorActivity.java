package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanrivex.qingyi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.ChangeData;
import me.nereo.multi_image_selector.utils.ImageUtil;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.MultiImageSelectorActivity (not
 * served): picks images from the device's MediaStore (newest first) in a grid. Extras: "show_camera" (a first cell
 * that takes a photo with the camera app), "max_select_count" (default 9), "select_count_mode" (0 one image, a click
 * returns it; 1 several, "done" returns them). "Preview" opens PreviewActivity with the picked images; the images it
 * saved rotated (mChangeList) replace the picked ones. The result Intent holds the files' paths as the
 * String ArrayList extra "select_result".
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /** The images that PreviewActivity saved rotated (filled by it, read on its return). */
    public static final List<ChangeData> mChangeList = new ArrayList<>();

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PREVIEW = 101;

    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean showCamera;
    private int maxCount;
    private int mode;
    private File cameraFile;
    private Button commitButton;
    private TextView previewButton;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

        commitButton = (Button) findViewById(R.id.selector_commit);
        previewButton = (TextView) findViewById(R.id.selector_preview);
        GridView grid = (GridView) findViewById(R.id.selector_grid);
        if (mode == MODE_SINGLE) {
            commitButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }
        findViewById(R.id.selector_back).setOnClickListener(v -> finish());
        commitButton.setOnClickListener(v -> returnResult());
        previewButton.setOnClickListener(v -> {
            mChangeList.clear();
            Intent preview = new Intent(this, PreviewActivity.class);
            preview.putStringArrayListExtra(PreviewActivity.IMAGES, new ArrayList<>(selected));
            startActivityForResult(preview, REQUEST_PREVIEW);
        });
        loadImages();
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClicked(position));
        updateButtons();
    }

    private void loadImages() {
        images.clear();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        } finally {
            c.close();
        }
    }

    private void onCellClicked(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        String path = images.get(position - (showCamera ? 1 : 0));
        if (mode == MODE_SINGLE) {
            selected.clear();
            selected.add(path);
            returnResult();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, R.string.mis_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private void updateButtons() {
        boolean any = !selected.isEmpty();
        commitButton.setEnabled(any);
        previewButton.setEnabled(any);
        commitButton.setText(any ? getString(R.string.mis_commit_count, selected.size(), maxCount) : getString(R.string.mis_commit));
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (intent.resolveActivity(getPackageManager()) == null || dir == null) {
            Toast.makeText(this, R.string.mis_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        try {
            uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", cameraFile)
                    : Uri.fromFile(cameraFile);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, R.string.mis_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            if (mode == MODE_SINGLE) {
                selected.clear();
            }
            selected.add(cameraFile.getPath());
            returnResult();
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            for (ChangeData change : mChangeList) {
                int i = selected.indexOf(change.getOriginImagePath());
                if (change.isChanged() && i >= 0) {
                    selected.set(i, change.getChangeImagePath());
                }
            }
            mChangeList.clear();
            adapter.notifyDataSetChanged();
            updateButtons();
        }
    }

    /** The grid: the camera cell (if shown), then the images with their picked mark. */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera && position == 0 ? null : images.get(position - (showCamera ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_multi_image_selector, parent, false);
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : getResources().getDisplayMetrics().widthPixels / 3;
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView image = (ImageView) cell.findViewById(R.id.selector_item_image);
            ImageView check = (ImageView) cell.findViewById(R.id.selector_item_check);
            String path = (String) getItem(position);
            if (path == null) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
                return cell;
            }
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(ImageUtil.decodeSampled(path, size, true));
            check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            check.setImageResource(selected.contains(path)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            return cell;
        }
    }
}
