/*
 * Pages through a list of books in a ViewPager, one page per book with its local cover and title.
 * instantiateItem builds and adds a fresh view for each page and returns that view as the page
 * key, which isViewFromObject compares and destroyItem removes. Taps go to one shared click
 * listener.
 */
package com.valbenex.assistant.android.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.util.List;

public class BookAdapter extends PagerAdapter {

    private List<Book> mBooks;
    private View.OnClickListener mOnClickListener;

    public BookAdapter(List<Book> books, View.OnClickListener onClickListener) {
        mBooks = books;
        mOnClickListener = onClickListener;
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mBooks == null ? 0 : mBooks.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_album, container, false);
        // The page's position is stored on the view, which the click listener receives.
        view.setTag(position);
        AutoResizeDraweeView mPicView;
        TextView mTitleView;

        final Book book = mBooks.get(position);

        mPicView = (AutoResizeDraweeView)view.findViewById(R.id.item_album_pic);
        mTitleView = (TextView)view.findViewById(R.id.item_album_title);

        mPicView.setImageUrlResize(Uri.parse("file://" + book.getCoverLocalPath()), ImageUrlUtils.S.H);
        mTitleView.setText(container.getContext().getString(R.string.model_album_title, book.getTitle()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set later through setOnClickListener
                // also serves pages built before it.
                if(mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        // Each page is drawn at 90% size.
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        //important to refresh container view
        return PagerAdapter.POSITION_NONE;
    }

}
