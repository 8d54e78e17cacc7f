/*
 * Base of the app's screens. It hooks into setContentView so that subclasses get a configured
 * toolbar and two set-up callbacks in a fixed order. It routes the up button through back() and
 * shows toasts through the app-wide toaster, and its two static clients are shared by all screens.
 */
package com.valbenex.assistant.android.framework;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.net.ClientApi;
import com.valbenex.assistant.android.net.Http;
import com.valbenex.assistant.android.net.ValbenexApiModule;
import com.valbenex.assistant.android.view.BaseView;

/**
 * Base of every screen. setContentView(int) inflates the layout, takes the view with id toolbar
 * (if the layout has one) as the support action bar with the up button shown, then calls
 * initViews() and initEvents(). The up button calls back().
 */
public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Set when the class is first loaded, not in onCreate, because static helpers, dialogs and
     * the push receiver use it without an activity. App.onCreate must have run by then.
     */
    public static ClientApi API = ValbenexApiModule.getInstance().getApi();

    /**
     * The loopj client for the older screens that call paths from string resources.
     */
    public static Http HTTP = new Http();

    protected Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The instanceof test also covers layouts without a toolbar id: findViewById then returns
        // null and this step is skipped.
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            mToolbar = (Toolbar) toolbar;
            setSupportActionBar(mToolbar);
            // Every screen with a toolbar is reached from another one, so it shows the up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Views exist only after super.setContentView, so these calls must come after it; a
        // subclass that calls setContentView twice gets both callbacks twice.
        initViews();
        initEvents();
    }

    /**
     * Called by setContentView right after the layout is inflated.
     */
    protected void initViews() {
    }

    /**
     * Called by setContentView after initViews().
     */
    protected void initEvents() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        // Any other item goes on to AppCompatActivity's own handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the screen the same way as the back key, so screens that override onBackPressed
     * keep their own handling.
     */
    public void back() {
        onBackPressed();
    }

    @Override
    public void showToast(int resId) {
        // Both overloads use the app-wide toaster on App.sInstance rather than this activity's
        // context.
        App.sInstance.mToaster.showToast(resId);
    }

    public void showToast(String text) {
        App.sInstance.mToaster.showToast(text);
    }
}
