/*
 * Base of the app's fragments: a subclass names a layout, and onCreateView inflates it, then runs
 * toolbar lookup, view setup and event setup on the new root, in that order. setTitle and find
 * work on that root afterwards.
 */
package com.valbenex.assistant.android.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.net.ClientApi;
import com.valbenex.assistant.android.net.ValbenexApiModule;

/**
 * Base of the screen fragments. onCreateView inflates createViewById() into mRootView, then calls
 * initToolbar(), initViews() and initEvents().
 */
public abstract class BaseFrag extends Fragment {

    protected static ClientApi API = ValbenexApiModule.getInstance().getApi();

    protected View mRootView;

    protected Toolbar mToolbar;

    /**
     * The layout of this fragment.
     */
    public abstract int createViewById();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here would add it twice.
        mRootView = inflater.inflate(createViewById(), container, false);
        // The toolbar is looked up first so that initViews and initEvents can already use
        // mToolbar.
        initToolbar();
        initViews();
        initEvents();
        return mRootView;
    }

    /**
     * Takes the view with id toolbar from the fragment's own layout, if it has one.
     */
    protected void initToolbar() {
        View toolbar = mRootView.findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            mToolbar = (Toolbar) toolbar;
        }
    }

    protected void initViews() {
    }

    protected void initEvents() {
    }

    /**
     * Shows the title on the fragment's own toolbar, or on the host screen when the fragment has
     * none.
     */
    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // assigned, and an id that is not found gives null.
        return (T) mRootView.findViewById(id);
    }
}
