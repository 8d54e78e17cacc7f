package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.DayRepository;
import com.valbenex.assistant.android.framework.BaseActivity;

import java.util.List;

/**
 * The check list of a book before printing: how many pictures it holds against the minimum of
 * Configs.ALBUM_MIN_IMAGE_COUNT, and whether it meets it.
 */
public class CheckListActivity extends BaseActivity {
    private TextView mImageCountView;
    private TextView mRuleView;
    private TextView mResultView;

    private Book mBook;

    public static void startAction(Activity activity, Book book) {
        Intent intent = new Intent(activity, CheckListActivity.class);
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBook = (Book) getIntent().getSerializableExtra("book");
        setContentView(R.layout.activity_check_list);
        setTitle(mBook.getTitle());
        showCheckList(countImages());
    }

    @Override
    protected void initViews() {
        mImageCountView = (TextView) findViewById(R.id.check_list_image_count);
        mRuleView = (TextView) findViewById(R.id.check_list_rule);
        mResultView = (TextView) findViewById(R.id.check_list_result);
    }

    /**
     * The pictures that go into the book: the selected pictures of all stories of all its days.
     */
    private int countImages() {
        int count = 0;
        List<Day> days = DayRepository.newInstance().getDays(mBook).toBlocking().single();
        for (Day day : days) {
            for (Story story : day.getStorys()) {
                count += story.getSelectedImages().size();
            }
        }
        return count;
    }

    private void showCheckList(int imageCount) {
        int minCount = Configs.ALBUM_MIN_IMAGE_COUNT;
        mImageCountView.setText(getString(R.string.check_list_image_count_model, imageCount));
        mRuleView.setText(getString(R.string.check_list_rule_model, minCount));
        if (imageCount >= minCount) {
            mResultView.setText(R.string.check_list_pass);
        } else {
            mResultView.setText(getString(R.string.check_list_need_more_model, minCount - imageCount));
        }
    }
}
