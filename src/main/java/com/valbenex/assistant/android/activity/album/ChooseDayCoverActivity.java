/*
 * Lets the user pick one recommended image as the cover of a day and returns it to the caller. The
 * Day arrives through the intent, the distinct locations of its stories are sent to
 * API.getRecommendImages, and the returned images fill a four-column grid. Confirming returns the
 * chosen RecImage together with the same Day as a RESULT_OK result; with no selection it shows a
 * toast and stays open.
 */
package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.ChooseDayCoverAdapter;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.RecImage;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ArrayUtils;
import com.valbenex.assistant.android.view.decoration.AlbumGridDecoration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseDayCoverActivity extends BaseActivity {

    /**
     * Request code used by startAction, so the caller can match this result in onActivityResult.
     */
    public static final int REQUEST_CHOOSE_DAY_COVER = 564;
    private Day mDay;
    private RecyclerView mRecyclerView;
    private ChooseDayCoverAdapter mAdapter;
    private List<RecImage> mRecList;

    /**
     * Starts the picker for a result; the Day travels as a Serializable extra under "day" and
     * comes back under the same key.
     */
    public static void startAction(Activity activity,Day day){
        Intent intent = new Intent(activity, ChooseDayCoverActivity.class);
        intent.putExtra("day",day);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_DAY_COVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout is set; loadRecommendImages, reached from initViews,
        // dereferences it, so a missing "day" extra fails there.
        mDay = (Day) getIntent().getSerializableExtra("day");
        setContentView(R.layout.activity_choose_day_cover);
    }

    @Override
    protected void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        mRecyclerView.addItemDecoration(new AlbumGridDecoration((int) getResources().getDimension(R.dimen.ablum_select_pic_divider)));
        loadRecommendImages();
    }

    private void loadRecommendImages() {
        // A set keeps each location once, e.g. stories located in A, A and B give {A, B}.
        Set<String> citySet = new HashSet<>();
        for (Story story : mDay.getStorys()) {
            citySet.add(story.getLocation());
        }
        String cityList = ArrayUtils.toArray(citySet);
        API.getRecommendImages(cityList).enqueue(new HttpCallBack<List<RecImage>>(this) {
            @Override
            public void onSuccess(List<RecImage> object) {
                // The list is kept because confirm looks up the image by the adapter's selected
                // position, so adapter and list must hold the same data.
                mRecList = object;
                mAdapter = new ChooseDayCoverAdapter(mRecList);
                mRecyclerView.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_day_cover, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            // The adapter exists only once the recommended images have loaded
            if (mAdapter != null && mAdapter.getSelectedPosition() != -1) {
                RecImage img = mRecList.get(mAdapter.getSelectedPosition());
                Intent intent = new Intent();
                intent.putExtra("image", img);
                intent.putExtra("day", mDay);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                showToast(R.string.choose_day_empty_info);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
