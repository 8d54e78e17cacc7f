/*
 * Shows one ticket's question thread with its planner: a trip header with icon, title and country
 * tags, the planner's name in the screen title, the message list, and an input box for new
 * messages. The screen opens with a Ticket extra, or from a ticket id, which is fetched first.
 * onCreate reads the ticket and lowers the app-wide unread count. initViews binds the widgets and
 * the send-button watcher, and initEvents loads the thread and sets up sending. mAdapter is shared
 * by the load callback, which creates it, and the send callback, which appends to it.
 */
package com.valbenex.assistant.android.ui;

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
    private RecyclerView mAskRecycler;
    private SimpleDraweeView mImageIcon;
    private TextView mTitleView;
    private LinearLayout mLinearView;
    private Button mSendBtn;

    private Ticket mTicket;
    private Planner mPlanner;
    private EditText mEditText;
    private AskAdapter mAdapter;

    /**
     * The ticket travels as a serializable extra under "ticket", the key onCreate reads back.
     */
    public static void startAction(Context context, Ticket ticket) {
        context.startActivity(getStartAction(context, ticket));
    }

    public static Intent getStartAction(Context context, Ticket ticket) {
        Intent intent = new Intent(context, AskDetailActivity.class);
        intent.putExtra("ticket", ticket);
        return intent;
    }

    public static void startAction(final Context context, int ticketId) {
        // Fetches the ticket by id and opens the screen only from onSuccess, so this path always
        // opens it with a full Ticket object.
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
        // Every server call below uses mTicket's id, so this extra must be present and hold a
        // Ticket.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket");
        setContentView(R.layout.activity_ask_detail);

        // Opening the thread takes this ticket's unread messages off the app-wide unread count,
        // once: a recreated screen has already taken them off.
        if (savedInstanceState == null) {
            // For example, an app-wide count of 7 and a ticket with 3 unread gives 4.
            App.sInstance.setUnReadMessagesCount(App.sInstance.getUnReadMessagesCount() - mTicket.getUnread_message_count());
        }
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
        // Starts disabled because the box starts empty; mSubmitWatcher turns it on and off as text
        // comes and goes.
        mSendBtn.setEnabled(false);
        mSendBtn.setTextColor(Color.WHITE);
        mAskRecycler.setLayoutManager(new LinearLayoutManager(this));

        mEditText.addTextChangedListener(mSubmitWatcher);
    }

    @Override
    protected void initEvents() {
        // The trip header, the planner title and the message list all come from this one response.
        // mAdapter is created here; until then a sent message is not appended.
        API.getTicketMessage(mTicket.getId()).enqueue(new HttpCallBack<TicketMessage>() {
            @Override
            public void onSuccess(TicketMessage object) {
                try {
                    // If AskAdapter's setup throws JSONException, the error is only printed, the
                    // header and title stay filled, and mAdapter stays null, so later sends are
                    // not appended.
                    setTitleMessage(object.getTrip());
                    mPlanner = object.getPlanner();
                    setUpMessage(mPlanner);
                    filterMessage(object.getItems(), mPlanner);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as a final trimmed copy so the callback appends exactly what was sent,
                // even if the box changes while the request is in flight.
                final String content = mEditText.getText().toString().trim();
                HashMap<String, Object> params = new HashMap<>();
                params.put("content", content);

                API.postTicketMessage(mTicket.getId(), params).enqueue(new HttpCallBack<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        // The box is cleared only once the server accepts the message; if the post
                        // does not succeed, the typed text stays.
                        mEditText.setText("");
                        AskMessage askMessage = new AskMessage();
                        askMessage.setIs_reply(false);
                        askMessage.setContent(content);
                        // created_at is in whole seconds: 1,500,000,000,999 ms divided by 1000
                        // gives 1,500,000,000, with the fraction dropped by integer division.
                        askMessage.setCreated_at(System.currentTimeMillis() / 1000);
                        // Before the thread has loaded there is no list to add to; the sent
                        // message is on the server.
                        if (mAdapter == null) {
                            return;
                        }
                        mAdapter.append(askMessage);
                        // Scrolls to the newest message: with 5 items after the append, that is
                        // position 4.
                        mAskRecycler.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                });
            }
        });
        // onTouchEvent uses manager to hide the keyboard, so it must be set before touches arrive.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void filterMessage(List<AskMessage> list, Planner planner) throws JSONException {
        // Hands the whole list and the planner to a new AskAdapter and scrolls to the last
        // message; for 10 messages that is position 9.
        mAdapter = new AskAdapter(
                list, planner);
        mAskRecycler.setAdapter(mAdapter);
        mAskRecycler.scrollToPosition(list.size() - 1);
    }

    private void setUpMessage(Planner planner) {
        setTitle(getString(R.string.title_activity_ask_detail) + planner.getName());
    }

    private void setTitleMessage(SimpleTrip trip) {
        mImageIcon.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
        mTitleView.setText(trip.getTitle());
        // One item_country view is inflated per country, and its first child is the TextView for
        // the name. The views go into mLinearView, which this method never clears, so each call
        // adds another set.
        for (SimpleCountry country : trip.getCountries()) {
            ViewGroup view = (ViewGroup) View.inflate(this, R.layout.item_country, null);
            TextView textView = (TextView) view.getChildAt(0);
            textView.setText(country.getName());
            mLinearView.addView(view);
        }
    }

    private TextWatcher mSubmitWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text, even only spaces, enables sending; the content is trimmed at
            // click time.
            if (editable.toString().length() > 0) {
                mSendBtn.setEnabled(true);
            } else {
                mSendBtn.setEnabled(false);
            }
        }
    };

    private InputMethodManager manager;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An activity's onTouchEvent only gets touches that no view consumed, so a press on empty
        // space hides the keyboard from whichever view has focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(ev);
    }
}
