/*
 * Screen for creating a meeting: the user types a theme, picks one of six colors, and taps the
 * menu button to submit. onCreate loads the current user's LinkUser row, wires the views and
 * preselects a random color through selectColor(0). submitMeeting builds a MeetingLinkLocal on a
 * pool thread, saves it locally first, and then posts it to the server. On success it copies the
 * server's meeting id and time into the meeting, queues it for ServerDataHandler, posts a
 * NewMeetMsgEvent and closes; on failure it deletes the local copy. The submitting and pageActive
 * flags are shared between the UI thread and the request callbacks, to block double submits and to
 * silence toasts once the user has left.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MeetNewActiviy extends BaseActivity implements View.OnClickListener {
    private final String tag = "MeetNewActiviy";
    private Button backButton, menuButton;
    private View titleBar;
    private EditText contentEdit;
    private TextView titleView;
    private DisplayMetrics displayMetrics;
    /**
     * The six color swatches; onClick maps each one to an index from 1 to 6, and selectColor
     * redraws them.
     */
    private TextView colorYellow, colorBlue, colorRed, colorCyan, colorPurple, colorGreen;
    /**
     * The current user's own contact row, added as the only member of each new meeting; it stays
     * null if the database lookup fails or finds no row with that email.
     */
    private LinkUser linkUser;

    /**
     * Builds the launch intent; when account is null the intent carries no "account" extra,
     * otherwise that extra holds only the account's UUID string.
     */
    public static Intent newIntent(Context context, Account account) {
        Intent intent = new Intent(context, MeetNewActiviy.class);
        if (account != null)
            intent.putExtra("account", account.getUuid());
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_new2);
        // userLocal must be set before the LinkUser query below, which matches on its email.
        userLocal = ((MyApplication) getApplication()).getCurrentUser();
        try {
            linkUser = (LinkUser) ((MyApplication) getApplication()).getCurrentDbUtils()
                    .findFirst(Selector.from(LinkUser.class).where("email", "=", userLocal.getEmail()));
        } catch (DbException e) {
            // A DbException is only logged, and linkUser stays null.
            e.printStackTrace();
        }
        displayMetrics = new DisplayMetrics();
        // 获取屏幕尺寸
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        findViews();
        initListener();
        // Index 0 is outside 1-6, so the first color is chosen at random (see selectColor).
        selectColor(0);
    }

    private void findViews() {
        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
        menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        menuButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.title_create_meet));
        contentEdit = (EditText) findViewById(R.id.editText1);
        // Moving focus from the editor to the title means the editor is not focused when the page
        // opens, so its focus listener has not cleared the hint.
        contentEdit.clearFocus();
        titleView.requestFocus();
        colorYellow = (TextView) findViewById(R.id.color1);
        colorBlue = (TextView) findViewById(R.id.color2);
        colorRed = (TextView) findViewById(R.id.color3);
        colorCyan = (TextView) findViewById(R.id.color4);
        colorPurple = (TextView) findViewById(R.id.color5);
        colorGreen = (TextView) findViewById(R.id.color6);
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        colorYellow.setOnClickListener(this);
        colorBlue.setOnClickListener(this);
        colorRed.setOnClickListener(this);
        colorCyan.setOnClickListener(this);
        colorPurple.setOnClickListener(this);
        colorGreen.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the editor has focus and restored from resources when
                // focus leaves.
                if (hasFocus) {
                    contentEdit.setHint("");
                } else {
                    contentEdit.setHint(getResources().getString(R.string.meet_new_activity2_editHint));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * submitting is checked and set under a lock on the activity, and onError and the catch block
     * set it back to false so a failed attempt can be retried; pageActive is cleared only by the
     * back button and suppresses the failure toasts.
     */
    private boolean submitting = false;
    private boolean pageActive = true;

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Clearing pageActive before finish stops a request still in flight from showing
            // toasts after the page is closed.
            pageActive = false;
            finish();
        } else if (v == menuButton) {
            submitMeeting();
        } else if (v == colorYellow) {
            selectColor(1);
        } else if (v == colorBlue) {
            selectColor(2);
        } else if (v == colorRed) {
            selectColor(3);
        } else if (v == colorCyan) {
            selectColor(4);
        } else if (v == colorPurple) {
            selectColor(5);
        } else if (v == colorGreen) {
            selectColor(6);
        }
    }

    /**
     * 提交新会议
     *
     */
    private void submitMeeting() {
        // A theme that is empty after trimming is rejected with a toast, and nothing is saved or
        // sent.
        final String theme = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            Toast.makeText(this, getString(R.string.tip_meent_content), Toast.LENGTH_SHORT).show();
        } else {
            // Checking and setting submitting under one lock means two quick taps start at most
            // one request; the second tap gets a request-in-progress toast while the page is
            // active.
            synchronized (this) {
                if (submitting) {
                    if (pageActive) {
                        Toast.makeText(this, getString(R.string.tip_send_request), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                submitting = true;
            }
            // The meeting is built and sent off the UI thread; colorName and linkUser are read
            // when the task runs, not at the moment of the tap.
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final MeetingLinkLocal meeting = new MeetingLinkLocal();
                    meeting.setEmail(userLocal.getEmail());
                    meeting.setHostEmail(userLocal.getEmail());
                    meeting.setTheme(theme);
                    meeting.setPhoneType("Android");
                    // Status starts at 1 here, becomes 2 after a successful response and 3 on
                    // failure.
                    meeting.setStatus(1);
                    meeting.setLongtime(System.currentTimeMillis());
                    // sendTime mirrors the local creation time until the server's time replaces
                    // both on success.
                    meeting.setSendTime(meeting.getLongtime());
                    meeting.setColor(colorName);
                    List<LinkUser> list = new ArrayList<>();
                    list.add(linkUser);
                    meeting.setUserList(list);
                    // The meeting is saved locally before the request, so both failure paths
                    // delete it again by its local id.
                    MeetLocalController.getInstance(MeetNewActiviy.this.getApplication())
                            .saveMeeting(userLocal, meeting, null);
                    try {
                        // Sends only email, theme, color and phone type; the response is expected
                        // to carry the meeting id and the server time.
                        PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/createMeeting").tag("MeetNewActiviy")
                                .params("email", meeting.getEmail())
                                .params("theme", meeting.getTheme())
                                .params("color", meeting.getColor())
                                .params("phoneType", "Android");
                        postRequest.setCertificates(new InputStream[0])
                                .execute(new GsonCallback<String>(String.class, getApplication()) {
                                    @Override
                                    public void onError(boolean isSuccess, Call call, @Nullable Response response, @Nullable Exception e) {
                                        super.onError(isSuccess, call, response, e);
                                        // HTTP failure: mark the meeting failed, drop the locally
                                        // saved copy, show a toast on the UI thread if the page is
                                        // still open, then allow another submit.
                                        meeting.setStatus(3);
                                        MeetLocalController.getInstance(MeetNewActiviy.this.getApplication())
                                                .deleteLocalMeeting(meeting.getLocalId().intValue());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pageActive) {
                                                    Toast.makeText(MeetNewActiviy.this, getString(R.string.tip_meet_submit_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        submitting = false;
                                    }

                                    @Override
                                    public void onResponse(boolean isSuccess, String data, Request request, @Nullable Response response) {
                                        // A null body is ignored and the page stays open.
                                        if (data != null) {
                                            JsonParser parser = new JsonParser();
                                            JsonElement element = parser.parse(data.toString());
                                            if (element != null && element != null) {
                                                JsonObject res = element.getAsJsonObject();
                                                // The response must be a JSON object holding
                                                // meetingId and timeLong; the server time overwrites
                                                // the local creation time in both longtime and
                                                // sendTime.
                                                meeting.setMeetingId(res.get("meetingId").getAsInt());
                                                meeting.setLongtime(res.get("timeLong").getAsLong());
                                                meeting.setSendTime(meeting.getLongtime());
                                                meeting.setStatus(2);
                                                // The updated meeting is wrapped as message type
                                                // 1001 and handed to the application's task worker
                                                // for ServerDataHandler to process.
                                                NettyData nettyData = new NettyData();
                                                nettyData.setMsgTyep(1001);
                                                nettyData.setObj(meeting);
                                                ((MyApplication) getApplication()).getTaskWorker().enqueue(new ServerDataHandler(nettyData, getApplicationContext()));
                                                //发事件更新列表状态
                                                EventBus.getDefault().post(new NewMeetMsgEvent(meeting, 1));
                                                finish();
                                            }
                                        }

                                    }
                                });
                    } catch (Exception e) {
                        // Same cleanup as onError, for exceptions thrown while building or
                        // starting the request.
                        meeting.setStatus(3);
                        MeetLocalController.getInstance(MeetNewActiviy.this.getApplication())
                                .deleteLocalMeeting(meeting.getLocalId().intValue());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pageActive) {
                                    Toast.makeText(MeetNewActiviy.this, getString(R.string.tip_meet_submit_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        submitting = false;
                    }
                }
            });

        }
    }

    /**
     * Name of the chosen color that goes to the server; it is empty only until selectColor(0) runs
     * in onCreate.
     */
    private String colorName = "";

    /**
     * 颜色选择，传入 1-6 以外的值时随机选择
     *
     * @param index
     */
    private void selectColor(int index) {
        // All six swatches are first reset to their unselected drawable, so exactly one shows as
        // chosen after the switch.
        colorYellow.setBackgroundResource(R.drawable.round_yellow_nor);
        colorBlue.setBackgroundResource(R.drawable.round_blue_nor);
        colorRed.setBackgroundResource(R.drawable.round_red_nor);
        colorCyan.setBackgroundResource(R.drawable.round_cyan_nor);
        colorPurple.setBackgroundResource(R.drawable.round_purple_nor);
        colorGreen.setBackgroundResource(R.drawable.round_green_nor);
        switch (index) {
            case 1:
                colorYellow.setBackgroundResource(R.drawable.round_yellow_choose);
                colorName = "im_meeting_yellow";
                break;
            case 2:
                colorBlue.setBackgroundResource(R.drawable.round_blue_choose);
                colorName = "im_meeting_blue";
                break;
            case 3:
                colorRed.setBackgroundResource(R.drawable.round_red_choose);
                colorName = "im_meeting_red";
                break;
            case 4:
                colorCyan.setBackgroundResource(R.drawable.round_cyan_choose);
                colorName = "im_meeting_cyan";
                break;
            case 5:
                colorPurple.setBackgroundResource(R.drawable.round_purple_choose);
                colorName = "im_meeting_purple";
                break;
            case 6:
                colorGreen.setBackgroundResource(R.drawable.round_green_choose);
                colorName = "im_meeting_green";
                break;
            default:
                // nextInt(6) yields 0-5, so the recursive call gets 1-6 and always lands in a case
                // above; for example, nextInt returning 2 gives index 3, which selects red.
                selectColor(random.nextInt(6) + 1);
                break;
        }
    }

    /**
     * Used only for the random default in selectColor.
     */
    private Random random = new Random();
}
