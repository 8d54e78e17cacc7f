/*
 * Shows the current user's consignee addresses in a list loaded from the server, and lets the user
 * add, edit, delete or pick one. The type extra is read once in onCreate. It decides the title in
 * initViews and what a row tap does: the manage type opens AddPlaceActivity on the tapped row, and
 * every other type hands the row back through returnPlace and finishes. Each change path ends in
 * loadPlaces, which replaces mPlaces and the adapter together: a delete that succeeded, or an
 * AddPlaceActivity result with RESULT_OK. The tap handlers can therefore index mPlaces by the row
 * position.
 */
package com.valbenex.assistant.android.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.ManagerPlaceAdapter;
import com.valbenex.assistant.android.bean.PlaceDetail;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's delivery addresses. The type decides what a tap does:
 * 292 manages them (a tap edits), 293 picks one for a won gift (the default is highlighted) and
 * 295 picks one and returns it. In every type a long tap offers edit and delete, and the button
 * at the bottom adds a new address.
 */
public class ManagerPlaceActivity extends BaseActivity {
    /**
     * Type in which a row tap opens the address for editing. It is also the fallback when the
     * starting intent carries no type extra.
     */
    public static final int TYPE_MANAGE = 292;
    /**
     * Type in which a row tap returns the address id as the result code, along with the gift id.
     */
    public static final int TYPE_GIFT = 293;
    /**
     * The gift result goes back under this request code; MainActivity routes it to the tab of
     * SeeWorldFrag, which reads the consignee id from the result code.
     */
    public static final int REQUEST_GIFT_PLACE = 291;
    /**
     * Key of the type extra, read in onCreate.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * Key of the gift id. The three-argument startActionForResult passes it in, and returnPlace
     * echoes it back in the gift result, so the caller knows which gift the address belongs to.
     */
    public static final String EXTRA_GIFT_ID = "gift_id";
    /**
     * Key under which the chosen PlaceDetail goes back, as a Serializable extra, in the non-gift
     * pick.
     */
    public static final String EXTRA_ADDRESS = "address";

    private ListView mListView;
    private TextView mEmptyView;
    private View mAddBtn;
    /**
     * Rows of the current adapter. Each load replaces the list instead of refilling it, and it is
     * never null, so the click handlers can index it by position.
     */
    private List<PlaceDetail> mPlaces = new ArrayList<>();
    private int mType;
    private int mGiftId;

    /**
     * Opens the screen with startActivity, so any result set by returnPlace reaches no caller;
     * this suits the manage type, where a tap edits instead of picking.
     */
    public static void startAction(Activity activity, int type) {
        Intent intent = new Intent(activity, ManagerPlaceActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Picks an address; the type is also the request code, and the result is RESULT_OK with the
     * chosen PlaceDetail under "address".
     */
    public static void startActionForResult(Activity activity, int type) {
        Intent intent = new Intent(activity, ManagerPlaceActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // The request code equals the type, so the caller can tell which kind of pick a result
        // belongs to.
        activity.startActivityForResult(intent, type);
    }

    /**
     * Picks the delivery address of a won gift. The result comes back under request code 291,
     * with the chosen consignee id as result code and the gift id under "gift_id".
     */
    public static void startActionForResult(Activity activity, int giftId, int type) {
        Intent intent = new Intent(activity, ManagerPlaceActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_GIFT_ID, giftId);
        activity.startActivityForResult(intent, REQUEST_GIFT_PLACE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because both the title choice and the tap handlers depend on mType.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MANAGE);
        // Stays -1 when the screen is started without a gift id, for example through startAction.
        mGiftId = getIntent().getIntExtra(EXTRA_GIFT_ID, -1);
        setContentView(R.layout.activity_manager_place);
        // The list starts empty, and the request fills it when the response arrives.
        loadPlaces();
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.manager_place_list);
        mEmptyView = (TextView) findViewById(R.id.manager_place_empty);
        mAddBtn = findViewById(R.id.manager_place_add);
        // Only the manage type gets the manage title; both pick types share the choose title.
        setTitle(mType == TYPE_MANAGE ? R.string.title_manager_place : R.string.title_choose_place);
    }

    @Override
    protected void initEvents() {
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No detail: AddPlaceActivity creates a new address.
                AddPlaceActivity.startActionForResult(ManagerPlaceActivity.this, null);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPlaces directly, because the adapter was built from that
                // same list.
                PlaceDetail place = mPlaces.get(position);
                if (mType == TYPE_MANAGE) {
                    AddPlaceActivity.startActionForResult(ManagerPlaceActivity.this, place);
                } else {
                    returnPlace(place);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPlaceActions(mPlaces.get(position));
                // Returning true consumes the long tap, so the plain item click does not fire as
                // well.
                return true;
            }
        });
    }

    private void loadPlaces() {
        // Requests the consignees of the current user. mPlaces and the adapter change only in
        // onSuccess, so the rows already shown stay when the request does not succeed.
        API.getUsersConsignees(App.sInstance.getCurrentUser().getId()).enqueue(new HttpCallBack<List<PlaceDetail>>(this) {
            @Override
            public void onSuccess(List<PlaceDetail> object) {
                // A null body becomes an empty list, so mPlaces never turns null and the empty
                // view appears instead of rows.
                mPlaces = object != null ? object : new ArrayList<PlaceDetail>();
                // A new adapter each time, so its one-shot highlight of the default row runs
                // again for the fresh list.
                mListView.setAdapter(new ManagerPlaceAdapter(ManagerPlaceActivity.this, mPlaces, mType, 0));
                // Set only now, so the empty text does not show while the list is loading.
                mListView.setEmptyView(mEmptyView);
            }
        });
    }

    /**
     * Offers two actions for one address: item 0 edits it, and any other item deletes it.
     */
    private void showPlaceActions(final PlaceDetail place) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.place_edit), getString(R.string.place_delete)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    AddPlaceActivity.startActionForResult(ManagerPlaceActivity.this, place);
                                } else {
                                    deletePlace(place);
                                }
                            }
                        })
                .show();
    }

    private void deletePlace(PlaceDetail place) {
        // Deletes on the server by id. No row is removed locally; the list is reloaded only after
        // success, so a delete that fails leaves the rows as they were.
        API.deleteUserConsignees(place.getId()).enqueue(new HttpCallBack<Map<Object, Object>>(this) {
            @Override
            public void onSuccess(Map<Object, Object> object) {
                showToast(R.string.del_success);
                loadPlaces();
            }
        });
    }

    /**
     * Ends a pick. For the gift type, the address id becomes the result code and the intent
     * carries only the gift id. For any other type, the whole PlaceDetail goes back under
     * RESULT_OK.
     */
    private void returnPlace(PlaceDetail place) {
        Intent intent = new Intent();
        if (mType == TYPE_GIFT) {
            intent.putExtra(EXTRA_GIFT_ID, mGiftId);
            setResult(place.getId(), intent);
        } else {
            intent.putExtra(EXTRA_ADDRESS, place);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An address was created or changed: the list is read again from the server.
        if (requestCode == AddPlaceActivity.UPDATE_PLACE_REQUEST_CODE && resultCode == RESULT_OK) {
            loadPlaces();
        }
    }
}
