/*
 * Shows a book for editing as a pager: page 0 is the cover editor, and each later page edits one
 * day. A horizontal strip of day radio buttons sits above the pager. Radio button i and pager item
 * i are kept in step through two listeners. Each selection animates the strip's scroll toward the
 * chosen button. Results from story editing make the activity reload the book or clear the current
 * day's stories before the fragments handle them.
 */
package com.valbenex.assistant.android.activity.album;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.frag.album.EditAlbumCoverFrag;
import com.valbenex.assistant.android.frag.album.EditDayFrag;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.utils.GenerateIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 编辑相册界面
 */

public class EditAlbumActivity extends BaseActivity {

    /**
     * Key under which the serialized book travels in the launch intent and in the saved state.
     */
    private static final String EXTRA_BOOK = "book";
    private Book mBook;
    private FragmentPagerAdapter mFragAdapter;
    private ViewPager mViewPager;
    private HorizontalScrollView mDayListScrollView;
    private RadioGroup mDayRadioGroup;
    /**
     * Formats the date line under each day label, for example "2020.01.05".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public static void startAction(Activity activity, Book book) {
        Intent intent = new Intent(activity, EditAlbumActivity.class);
        // Clears the day list on the caller's own book object before it is serialized, so the
        // intent carries the book without its days.
        book.setDays(null);
        intent.putExtra(EXTRA_BOOK, book);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity works on the deserialized copy from the intent, so changes here don't reach
        // the caller's object.
        mBook = (Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        loadBook();
        setContentView(R.layout.activity_edit_album);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_BOOK, mBook);
    }

    private void loadBook() {

        // Timing exists only for the log line below.
        long start = System.currentTimeMillis();
        // First pass drops every day's story list; the second pass then calls getStorys and
        // getSelectedImages only for their effect, discarding the results.
        for (Day day : mBook.getDays()) {
            day.setStorys(null);
        }
        for (Day day : mBook.getDays()) {
            for (Story story : day.getStorys()) {
                story.getSelectedImages();
            }
        }
        Log.e("resut", "耗时：" + (System.currentTimeMillis() - start));
    }

    @Override
    protected void initViews() {
        mDayRadioGroup = (RadioGroup) findViewById(R.id.day_radio_group);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mDayListScrollView = (HorizontalScrollView) findViewById(R.id.day_list_scroll_view);

        final List<Day> days = mBook.getDays();

        // One radio button per day, in list order, so child index i lines up with pager item i.
        for (int i = 0; i < days.size(); i++) {
            Day day = days.get(i);
            mDayRadioGroup.addView(getRadioButton(day.getDay(), day.getDate()));
        }

        mFragAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the cover; position p ≥ 1 edits day index p - 1.
                return position == 0 ? EditAlbumCoverFrag.newInstance(mBook) : EditDayFrag.newInstance(position - 1);
            }

            @Override
            public int getCount() {
                // One extra page for the cover.
                return days.size() + 1;
            }
        };

        mViewPager.setAdapter(mFragAdapter);
        checkTabs();
        mFragAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0);
    }

    @NonNull
    private RadioButton getRadioButton(int position, long date) {
        // Each button gets a freshly generated id because the group's checked-change callback
        // identifies buttons by id.
        RadioButton btn = ((RadioButton) View.inflate(this, R.layout.item_travel_radiobutton, null));
        btn.setId(GenerateIdUtils.generateViewId());
        StringBuilder sb = new StringBuilder();
        sb.append("D").append(position).append("\n");
        // The span starts after "D<n>\n". For n = 3 that prefix has length 3, so only the date
        // part is drawn at 70% size.
        int start = sb.length();
        sb.append(mDateFormat.format(new Date(date)));
        SpannableString spannableStr = new SpannableString(sb.toString());
        spannableStr.setSpan(new RelativeSizeSpan(0.7f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn.setText(spannableStr);
        return btn;
    }

    @Override
    protected void initEvents() {
        // Child X positions are only valid after layout, so the scroll sync is repeated once on
        // the first pre-draw. Returning false cancels that frame's draw, and the listener then
        // removes itself.
        mViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                checkTabs();
                mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        mDayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked button and drives the pager to the same index,
                // skipping the call if the pager is already there.
                for (int index = 0; index < group.getChildCount(); index++) {
                    if (group.getChildAt(index).getId() == checkedId) {
                        if (mViewPager.getCurrentItem() != index) {
                            mViewPager.setCurrentItem(index);
                            animateToTab(index);
                        }
                        break;
                    }
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mDayRadioGroup.check(mDayRadioGroup.getChildAt(position).getId());
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                    animateToTab(position);
                }
            }
        });

        // Starts with the first button checked.
        mDayRadioGroup.check(mDayRadioGroup.getChildAt(0).getId());
    }

    /**
     * Used by the day fragments; List.get throws for an index outside the day list.
     */
    public Day getDay(int index) {
        return mBook.getDays().get(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_preview:
                // On the cover page (item 0) the preview opens at item 1 instead.
                AlbumPreviewActivity.startActionToDay(this, mBook, Math.max(mViewPager.getCurrentItem(), 1));
                break;
            case R.id.menu_checklist:
                CheckListActivity.startAction(this, mBook);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    private void checkTabs() {
        int current = mViewPager.getCurrentItem();
        // No child exists at that index when the strip has fewer buttons than the current pager
        // item.
        View rb = mDayRadioGroup.getChildAt(current);
        if (rb != null) {
            // performClick checks the button, which fires the group's checked-change listener as
            // well.
            rb.performClick();
            animateToTab(current);
        }
    }

    private void animateToTab(final int checkedIndex) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        valueAnimator.setDuration(300);
        // Half a tab's width plus the default padding. Subtracting half the screen width centres
        // the tab. For example, x = 400, screen 1080, tab width 200, padding 16 gives 400 - 540 +
        // 116 = -24, which HorizontalScrollView clamps to 0.
        int travelTabsWidth = (int) (getResources().getDimension(R.dimen.travel_tabs_width) / 2 +
                getResources().getDimension(R.dimen.def_padding));
        int targetScroll = (int) (mDayRadioGroup.getChildAt(checkedIndex).getX() - Configs.SCREEN_WIDTH / 2 + travelTabsWidth);
        // Animates from the current scroll offset over 300 ms rather than jumping there.
        valueAnimator.setIntValues(mDayListScrollView.getScrollX(), targetScroll);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDayListScrollView.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4660 reloads the book and passes the result on to every attached day fragment.
        if (resultCode == RESULT_OK && requestCode == 4660) {
            loadBook();
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof EditDayFrag && frag.isAdded()) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (resultCode == RESULT_OK && (requestCode & 0xffff) == EditDayFrag.REQUEST_EDIT_STORY) {
            // Pager item p maps to day p - 1, so this day's cached stories are dropped before
            // super routes the result to the fragment.
            Day currentDay = mBook.getDays().get(mViewPager.getCurrentItem() - 1);
            currentDay.setStorys(null);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
