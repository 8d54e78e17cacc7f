/*
 * Shows one support ticket's message thread and lets the user reply to it. The ticket arrives as a
 * serialized Intent extra, or by id, in which case it is fetched first and then launched the same
 * way. initEvents loads the trip header, the planner's name for the title and the message list,
 * and builds the adapter on success. Sending posts the trimmed text and, once the server accepts
 * it, appends a local copy to that adapter. Touches that reach the activity itself hide the soft
 * keyboard.
 */
package com.valbenex.assistant.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AskAdapter;
import com.valbenex.assistant.android.adapter.SimpleTextWatcher;
import com.valbenex.assistant.android.bean.AskMessage;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.bean.TicketMessage;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AskDetailActivity extends BaseActivity {
    private SimpleDraweeView mImageIcon;
    private TextView mTitleView;
    private LinearLayout mLinearView;
    private RecyclerView mAskRecycler;
    private AskAdapter mAdapter;
    private Button mSendBtn;
    private EditText mEditText;
    private InputMethodManager manager;
    private Ticket mTicket;
    private Planner mPlanner;

    /**
     * Send is enabled while the input holds any character at all, spaces included; the text sent
     * is trimmed later.
     */
    private TextWatcher mSubmitWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().length() > 0) {

                mSendBtn.setEnabled(true);

            } else {
                mSendBtn.setEnabled(false);
            }
        }
    };


    public static void startAction(Context context, Ticket ticket) {

        context.startActivity(getStartAction(context, ticket));

    }

    /**
     * Packs the ticket under the "ticket" key, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent getStartAction(Context context, Ticket ticket) {

        Intent intent = new Intent(context, AskDetailActivity.class);
        intent.putExtra("ticket", ticket);
        return intent;
    }

    /**
     * Fetches the ticket by id and opens the screen with the fetched object; only onSuccess is
     * overridden here, so this code opens nothing when the request does not succeed.
     */
    public static void startAction(final Context context, int ticketId) {

        API.getTicket(ticketId).enqueue(new HttpCallBack<Ticket>(context) {
            @Override
            public void onSuccess(Ticket object) {

                startAction(context, object);

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ticket extra must be present: onCreate and initEvents both dereference mTicket
        // directly.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket");
        setContentView(R.layout.activity_ask_detail);

        // Opening the ticket counts its unread messages as read. The app-wide total drops by this
        // ticket's count, e.g. 7 - 3 = 4, once: a recreated screen has already taken them off.
        if (savedInstanceState == null)
            App.sInstance.setUnReadMessagesCount(App.sInstance.getUnReadMessagesCount() - mTicket.getUnread_message_count());


    }

    @Override
    protected void initViews() {
        findViewById(R.id.free_right_pic).setVisibility(View.GONE);
        mAskRecycler = (RecyclerView) findViewById(R.id.ask_detail_recylcer);
        mImageIcon = (SimpleDraweeView) findViewById(R.id.free_ask_icon);
        mTitleView = (TextView) findViewById(R.id.free_ask_title);
        mLinearView = (LinearLayout) findViewById(R.id.free_ask_linear);

        mSendBtn = (Button) findViewById(R.id.ask_detail_send);
        mEditText = (EditText) findViewById(R.id.et_ask_input);

        // Starts disabled because the input begins empty; the watcher toggles it from then on.
        mSendBtn.setEnabled(false);
        mSendBtn.setTextColor(Color.WHITE);

        mAskRecycler.setLayoutManager(new LinearLayoutManager(this));
        mEditText.addTextChangedListener(mSubmitWatcher);
    }

    @Override
    protected void initEvents() {

        // mAdapter is created only when this request succeeds, and the send callback appends to
        // it once it exists.
        API.getTicketMessage(mTicket.getId()).enqueue(new HttpCallBack<TicketMessage>() {
            @Override
            public void onSuccess(TicketMessage response) {

                try {
                    // Header, then planner title, then list. If filterMessage throws
                    // JSONException, the header and title are already shown, no adapter is set,
                    // and the exception is only printed.
                    setTitleMessage(response.getTrip());

                    mPlanner = response.getPlanner();
                    setUpMessage(mPlanner);


                    filterMessage(response.getItems(), mPlanner);


                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });


        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captured final so the callback appends exactly what was posted, even if the box
                // is edited before the reply arrives.
                final String content = mEditText.getText().toString().trim();

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("content", content);

                API.postTicketMessage(mTicket.getId(), params).enqueue(new HttpCallBack<Void>() {
                    @Override
                    public void onSuccess(Void object) {

                        // Cleared only on success, so text that failed to send stays in the box.
                        mEditText.setText("");

                        AskMessage askMessage = new AskMessage();
                        askMessage.setIs_reply(false);
                        askMessage.setContent(content);
                        // Milliseconds divided by 1000 gives whole seconds, e.g. 1,500,000,000,999
                        // becomes 1,500,000,000.
                        askMessage.setCreated_at(System.currentTimeMillis() / 1000);

                        // Before the thread has loaded there is no list to add to; the sent
                        // message is on the server.
                        if (mAdapter == null) return;
                        mAdapter.append(askMessage);

                        // Index count - 1 is the message just appended, e.g. position 12 after the
                        // 13th item.
                        mAskRecycler.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                });


            }
        });

        // onTouchEvent uses this manager to hide the keyboard.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }


    private void filterMessage(List<AskMessage> askMessageList, Planner planner) throws JSONException {

        mAdapter = new AskAdapter(askMessageList, planner);
        mAskRecycler.setAdapter(mAdapter);
        // Jumps to the newest message: with 12 items this is position 11.
        mAskRecycler.scrollToPosition(askMessageList.size() - 1);
    }


    private void setUpMessage(Planner planner) {
        // The planner's name is appended directly to the string resource, with no separator added
        // here.
        setTitle(getString(R.string.title_activity_ask_detail) + planner.getName());
    }

    private void setTitleMessage(SimpleTrip trip) {
        mImageIcon.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
        mTitleView.setText(trip.getTitle());

        // One item_country layout per country, whose first child is the label that gets the
        // country name.
        for (SimpleCountry country : trip.getCountries()) {
            ViewGroup group = (ViewGroup) View.inflate(this, R.layout.item_country, null);
            TextView t = (TextView) group.getChildAt(0);
            t.setText(country.getName());
            mLinearView.addView(group);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is handled; the activity sees touches that no view consumed, so taps on
        // the input itself keep the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            //当有输入框获取焦点时,点击其他地方,软键盘隐藏
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        return super.onTouchEvent(event);
    }

}
