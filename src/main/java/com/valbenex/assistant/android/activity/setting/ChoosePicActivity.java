package com.valbenex.assistant.android.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one picture of the device (newest first). The result is RESULT_OK with the picture's file
 * path as the single element of the "intent_selected_picture" list.
 */
public class ChoosePicActivity extends BaseActivity {
    /**
     * Started from the host activity, which hands this request code on to the profile tab.
     */
    public static final int REQUEST_CHOOSE_PIC = 1122;
    public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
    private static final int COLUMNS = 3;

    private GridView mGridView;
    private TextView mEmptyView;
    private List<String> mPaths = new ArrayList<>();

    public static void startActionForResult(Activity activity) {
        Intent intent = new Intent(activity, ChoosePicActivity.class);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_PIC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The paths must be loaded before initViews builds the adapter over them.
        loadPictures();
        setContentView(R.layout.activity_choose_pic);
    }

    @Override
    protected void initViews() {
        mGridView = (GridView) findViewById(R.id.choose_pic_grid);
        mEmptyView = (TextView) findViewById(R.id.choose_pic_empty);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setEmptyView(mEmptyView);
        mGridView.setAdapter(new PicAdapter());
    }

    @Override
    protected void initEvents() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(mPaths.get(position));
                Intent intent = new Intent();
                intent.putExtra(INTENT_SELECTED_PICTURE, selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Reads the paths of all pictures from MediaStore, newest first. Rows whose file is gone are
     * skipped.
     */
    private void loadPictures() {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                if (path != null && new File(path).exists()) {
                    mPaths.add(path);
                }
            }
            cursor.close();
        }
    }

    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public String getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AutoResizeDraweeView picView;
            int size = Configs.SCREEN_WIDTH / COLUMNS;
            if (convertView == null) {
                picView = new AutoResizeDraweeView(ChoosePicActivity.this);
                picView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                picView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            } else {
                picView = (AutoResizeDraweeView) convertView;
            }
            // Decoded at cell size, so a grid of camera photos does not hold full bitmaps.
            picView.setImageUrlResize(Uri.fromFile(new File(getItem(position))), size, size);
            return picView;
        }
    }
}
