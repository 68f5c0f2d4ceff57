/*
 * Builds a mail recipient list: addresses typed into an autocomplete field become tags, and people
 * can also be picked from an expandable list of groups. The selection lives in selectedPersons,
 * keyed by email. The tag view, the header adapter and the text and key listeners all write to it,
 * then redraw through setTags or notifyDataSetChanged. SafeTask subclasses load the group list and
 * phone contacts, and recompute the "-2" group, in doInBackgroundSafely; they apply the results in
 * onPostExecuteSafely. The menu button returns the selection, and picks from the phone-contacts
 * screen come back through onActivityResult.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AddPersonHeaderExpandableAdapter;
import com.fendanix.hiibook.adapters.AutoEamilReceiverAdapter;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ReciverEnum;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.model.GroupModel;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.MyTagEditFlowEditView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择联系人
 */

public class AddMailPersonActivity extends BaseActivity {
    private final String TAG = AddMailPersonActivity.class.getSimpleName();

    /**
     * Key used three ways: for the parcelable list passed in as the starting selection, for the
     * parcelable list returned on save, and for the serializable map returned by the
     * phone-contacts screen.
     */
    public static final String EXTRA_SELECT_DATA_TAG = "extra_select_data_tag";
    private AutoCompleteTextView mailInput;
    private AutoEamilReceiverAdapter receiverAdapter;
    private AddPersonHeaderExpandableAdapter headerAdapter;
    /**
     * Collects every map returned by the phone-contacts screen across all returns, so each new
     * return re-adds earlier picks to selectedPersons as well.
     */
    private HashMap<String, PersonModel> pendingPersons = new HashMap<>();
    /**
     * Group code to its members; "-1" maps to phoneContacts and "-2" to recentContacts, so filling
     * those list instances fills the groups.
     */
    private HashMap<String, ArrayList<PersonModel>> groupPersons = new HashMap<>();
    /**
     * Built by LoadContactsInfosTask as "-2", then "-1", then the ContactsController groups; only
     * cleared and refilled, never reassigned, because the same instance goes to the header
     * adapter.
     */
    private List<GroupModel> groups = new ArrayList<>();
    // 选择的联系人 KEY:EMAIL地址  VALUE:联系人对象
    private HashMap<String, PersonModel> selectedPersons = new HashMap<>();
    // 包含在选择地址清单里的分组 KEY:分组代码
    private HashMap<String, GroupModel> selectedGroups = new HashMap<>();
    /**
     * Filled in place by both loader tasks, so the "-1" entry in groupPersons keeps pointing at
     * the same list.
     */
    private ArrayList<PersonModel> phoneContacts = new ArrayList<>();
    private ArrayList<PersonModel> recentContacts = new ArrayList<>();

    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.menu)
    Button menu;
    @BindView(R.id.phoneContactView)
    View phoneView;
    @BindView(R.id.myTagEditFlowView)
    MyTagEditFlowEditView myTagEditFlowView;
    @BindView(R.id.list)
    FloatingGroupExpandableListView list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addmialperson_layout);
        // Views must be bound before initViews, which touches menu, title, list and the
        // tag view.
        ButterKnife.bind(this);
        // initViews reads the starting selection from the intent before the load task runs, so the
        // first tags are drawn before any groups exist.
        initViews();
        startLoadContactsTask();
        // Registered after setup and unregistered in onDestroy, so update events only arrive while
        // the screen exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Wires the header adapter, the address input and all list listeners.
     */
    private void initViews() {
        menu.setVisibility(View.VISIBLE);
        menu.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        title.setText(getString(R.string.linkman_add_receiver_title));
        // The adapter receives the shared maps and lists; this class only mutates them in place
        // (put, clear, putAll) so those references stay valid.
        headerAdapter = new AddPersonHeaderExpandableAdapter(groupPersons, groups, selectedPersons, selectedGroups, this);
        headerAdapter.setListener(new IExpanderListSelectListener() {
            @Override
            public void onGroupSelected(int position, final GroupModel model) {
                loadGroupPersons(model);
            }

            @Override
            public void onSelectionChanged() {
                myTagEditFlowView.setTags(selectedPersons);
            }
        });
        WrapperExpandableListAdapter wrapper = new WrapperExpandableListAdapter(headerAdapter);
        list.setAdapter(wrapper);

        // Seeds the selection from the caller, keyed by email, so a later entry with the same
        // address replaces an earlier one.
        ArrayList<PersonModel> selectedData = getIntent().getParcelableArrayListExtra(EXTRA_SELECT_DATA_TAG);
        if (selectedData != null && selectedData.size() > 0) {
            for (int i = 0; i < selectedData.size(); i++) {
                selectedPersons.put(selectedData.get(i).getPerson().getEmail(), selectedData.get(i));
            }
            myTagEditFlowView.setTags(selectedPersons);
        }

        // Inflated with no parent and then added into the tag view, so the input field sits after
        // the tags.
        mailInput = (AutoCompleteTextView) LayoutInflater.from(this).inflate(R.layout.tag_edit, null);
        receiverAdapter = new AutoEamilReceiverAdapter(this);
        mailInput.setAdapter(receiverAdapter);
        // A threshold of 1 lets the suggestion dropdown open after the first typed character.
        mailInput.setThreshold(1);
        mailInput.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        mailInput.setDropDownAnchor(myTagEditFlowView.getId());
        myTagEditFlowView.addView(mailInput);
        //标签变化事件监听
        myTagEditFlowView.setListener(new MyTagEditFlowEditView.OnTagChangedListener() {
            @Override
            public void onTagChanged(View tag, int phrasePosition, HashMap<String, PersonModel> persons) {
                // Only position -1 makes the tag view's map replace the whole selection and forces
                // selected groups to be recomputed; other positions skip that step.
                if (phrasePosition == -1) {
                    selectedPersons.clear();
                    selectedPersons.putAll(persons);
                    updateSelectedGroups();
                    headerAdapter.notifyDataSetChanged();
                }
                // The task gets a snapshot copy, so later edits to selectedPersons don't change
                // the list being checked in the background.
                final ArrayList<PersonModel> psnotInContacters = new ArrayList<>(selectedPersons.values());
                new CheckPersonInContacterTask().execute(psnotInContacters);
            }
        });
        mailInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mailInput.setText(receiverAdapter.getData().get(arg2).getEmail() + " ");
            }
        });
        mailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 必须以空格分割结束,做自动联想
                if (s.toString().lastIndexOf(" ") != -1 && s.toString().trim().length() > 0) {
                    String errorTipMsg = EmailUtils.checkEmail(s.toString().trim());
                    if (errorTipMsg != null) {
                        //显示检查结果
                        Toast.makeText(AddMailPersonActivity.this, errorTipMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String emailAddress = s.toString().trim();
                    // A duplicate address only clears the field; the existing tag is kept.
                    if (myTagEditFlowView.containsEmail(emailAddress)) {
                        mailInput.setText("");
                        return;
                    }
                    // Prefers the stored link user for this address under the signed-in account,
                    // so a known name and portrait are kept; otherwise a bare user with just the
                    // email is built.
                    LinkUser linkUser = PersonController.getInstance(getApplication()).getLinkUserFromAccount(emailAddress, userLocal.getEmail());
                    if (linkUser == null) {
                        linkUser = new LinkUser();
                        linkUser.setEmail(emailAddress);
                    }
                    PersonModel personModel = new PersonModel(linkUser);
                    personModel.getPerson().setEmail(emailAddress);
                    personModel.setReciverEnum(ReciverEnum.TO);
                    // Keyed by the email, so re-entering the same address overwrites rather than
                    // duplicates.
                    selectedPersons.put(personModel.getPerson().getEmail(), personModel);
                    myTagEditFlowView.setTags(selectedPersons);
                    // Clearing the text triggers this watcher again with an empty string, which
                    // sends the null message that empties and hides the suggestions.
                    mailInput.setText("");
                    return;
                } else {
                    // Empty text sends a what-0 message with a null list straight to
                    // resultHandler, which clears the suggestions without a search.
                    if (s.toString().trim().contentEquals("")) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = null;
                        resultHandler.sendMessage(msg);
                    } else {
                        // Any other partial text starts a search that is given resultHandler and
                        // 0; the handler only acts on what 0.
                        MessageLocalController.getInstance(getApplication()).searchLinkUsers(s.toString().toString(), resultHandler, 0);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mailInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean re = false;
                // Enter is handled on key up and Delete on key down; returning true consumes the
                // key so the field does not also act on it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

                    String mailInputStr = mailInput.getText().toString().trim();
                    // Enter on an empty field adds nothing but is still consumed.
                    if (mailInputStr.length() > 0) {
                        // Same adding rules as the text watcher, but shows a fixed invalid-address
                        // message rather than the checker's own text.
                        String errorTipMsg = EmailUtils.checkEmail(mailInputStr);
                        if (errorTipMsg != null) {
                            Toast.makeText(AddMailPersonActivity.this,
                                    getString(R.string.email_address_not_effective),
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        LinkUser linkUser = PersonController.getInstance(getApplication()).getLinkUserFromAccount(mailInputStr, userLocal.getEmail());

                        if (linkUser == null) {
                            linkUser = new LinkUser();
                            linkUser.setEmail(mailInputStr);
                        }

                        PersonModel personModel = new PersonModel(linkUser);
                        personModel.getPerson().setEmail(mailInputStr);
                        personModel.setReciverEnum(ReciverEnum.TO);
                        selectedPersons.put(personModel.getPerson().getEmail(), personModel);
                        myTagEditFlowView.setTags(selectedPersons);
                        mailInput.setText("");
                    }
                    re = true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String mailInputStr = mailInput.getText().toString().trim();
                    // Delete acts on the tags only when the field is empty; with text in it, the
                    // key falls through to normal editing.
                    if (mailInputStr.length() == 0) {
                        myTagEditFlowView.clickLastTag();
                        re = true;
                    }
                }
                return re;
            }
        });


        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                View childSel = v.findViewById(R.id.selitem0);
                if (childSel != null) {
                    // Forwards a row tap to the row's selitem0 view, so tapping anywhere in the
                    // row toggles it the same way as its select control.
                    childSel.performClick();
                }
                return false;
            }
        });

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The group's members are loaded before the list expands it; returning false
                // leaves expand and collapse to the list itself.
                loadGroupPersons(groups.get(groupPosition));
                headerAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * 根据已选联系人更新已选分组
     */
    private void updateSelectedGroups() {
        // For each group with a code, asks the adapter whether every member is selected and adds
        // or removes the group in selectedGroups to match.
        for (GroupModel gh : groups) {
            String groupCode = gh.getContactsGroup().getGroupCode();
            if (!TextUtils.isEmpty(groupCode)) {
                GroupModel g = headerAdapter.findFullySelectedGroup(groupCode);
                if (g == null) {
                    selectedGroups.remove(groupCode);
                } else {
                    selectedGroups.put(groupCode, g);
                }
            }
        }
    }


    /**
     * Only starts the group and phone contact load.
     */
    private void startLoadContactsTask() {
        // 加载联系人分组
        new LoadContactsInfosTask().execute(phoneContacts);
    }

    /**
     * "-1" goes to the permission-checked phone loader. Any other code, including "-2", reuses the
     * cached list unless it is missing or empty, in which case ContactsController fetches the
     * members on the calling thread.
     */
    private void loadGroupPersons(GroupModel groupModel) {
        String groupCode = groupModel.getContactsGroup().getGroupCode();
        if (!TextUtils.isEmpty(groupCode)) {
            if ("-1".equals(groupCode)) {
                loadPhoneContacts();
            } else {
                ArrayList<PersonModel> personModels = groupPersons.get(groupCode);
                if (personModels == null || personModels.size() == 0) {
                    personModels = ContactsController.getInstance().getPersonsInGroup(groupCode, userLocal.getEmail());
                    groupPersons.put(groupCode, personModels);
                }
            }
        }
    }

    private void loadPhoneContacts() {
        // Runs only while phoneContacts is empty, so a filled list is never reloaded.
        if (phoneContacts.size() <= 0) {
            // Above API 22 READ_CONTACTS is a runtime permission and must be requested before
            // reading; older versions read directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PermissionsManager.getInstance().requestPermissions(AddMailPersonActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                new LoadPhoneContactsTask().execute(phoneContacts);
                            }

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(currentActivity, getString(R.string.tip_permission_open), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                new LoadPhoneContactsTask().execute(phoneContacts);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to PermissionsManager, which calls back onGranted or onDenied in
        // loadPhoneContacts.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal SELECT_HASH_PERSONS; any other
        // result, such as backing out, is ignored.
        if (requestCode == ResultCode.SELECT_HASH_PERSONS && resultCode == ResultCode.SELECT_HASH_PERSONS) {
            if (data != null) {
                HashMap<String, PersonModel> _pendingPersons = (HashMap<String, PersonModel>) data.getSerializableExtra(EXTRA_SELECT_DATA_TAG);
                if (_pendingPersons != null) {
                    pendingPersons.putAll(_pendingPersons);
                }
                selectedPersons.putAll(pendingPersons);
                myTagEditFlowView.setTags(selectedPersons);
            }
        }
    }

    @OnClick({R.id.back, R.id.menu, R.id.phoneContactView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                hideKeyboard();
                finish();
                break;
            case R.id.menu:
                hideKeyboard();
                // An empty selection shows a prompt and keeps the screen open instead of returning
                // an empty list.
                if (selectedPersons.size() > 0) {
                    // Returns a list copy of the selected values; the email keys are dropped.
                    ArrayList<PersonModel> userLocals = new ArrayList<PersonModel>(selectedPersons.values());
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(EXTRA_SELECT_DATA_TAG, userLocals);
                    setResult(ResultCode.SELECT_MAIL_RECIVER_HASH_PERSONS, intent);
                    finish();
                } else {
                    Toast.makeText(this,
                            getString(R.string.tip_select_recipient),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.phoneContactView:
                // The phone-contacts screen returns its picks under result 111 (onActivityResult).
                startActivityForResult(new Intent(this, AddMailPhoneActivity.class), ResultCode.SELECT_HASH_PERSONS);
                break;
        }
    }

    /**
     * Receives the suggestion search results on the main thread; a non-null list replaces the
     * suggestions and null clears them.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<LinkUser> linkUsers = (List<LinkUser>) msg.obj;
                    if (linkUsers != null) {
                        receiverAdapter.getData().clear();
                        receiverAdapter.getData().addAll(linkUsers);
                        receiverAdapter.notifyDataSetChanged();
                        // The dropdown is only shown or dismissed while the input field is on
                        // screen.
                        if (mailInput.isShown()) {
                            mailInput.showDropDown();
                        }
                    } else {
                        receiverAdapter.getData().clear();
                        receiverAdapter.notifyDataSetChanged();
                        if (mailInput.isShown()) {
                            mailInput.dismissDropDown();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on a background thread, so the adapter refresh is posted to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // Only MODIFY events are handled; for each cached group list, the first member with the
        // same email takes the new portrait, name and pinyin.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser linkUser = event.linkUser;
            final PersonModel person = new PersonModel(linkUser);
            Iterator<ArrayList<PersonModel>> iter = groupPersons.values().iterator();
            while (iter.hasNext()) {
                ArrayList<PersonModel> personModels = iter.next();
                for (PersonModel p : personModels) {
                    if (p.getPerson().getEmail().equals(person.getPerson().getEmail())) {
                        p.getPerson().setPortraitPath(person.getPerson().getPortraitPath());
                        p.setName(person.getName());
                        p.setPinyin(person.getPinyin());
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                headerAdapter.notifyDataSetChanged();
                            }
                        });
                        // Leaves only the inner loop, so the same person is still updated in the
                        // other groups.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 加载本地通讯录
     */
    private class LoadContactsInfosTask extends SafeTask<ArrayList<PersonModel>, Integer, List<GroupModel>> {
        @Override
        protected List<GroupModel> doInBackgroundSafely(ArrayList<PersonModel>... lists) throws Exception {
            // The groups are read with the signed-in account's email; "-1" and "-2" entries are
            // then built locally because they are not stored groups.
            List<GroupModel> _contacts = ContactsController.getInstance().getGroupModels(userLocal.getEmail());
            GroupModel recentContacts = new GroupModel();
            ContactsGroup recentContactGroup = new ContactsGroup();
            recentContactGroup.setGroupCode("-2");
            recentContactGroup.setGroupName(getString(R.string.tip_lately_contact));
            // "-2" starts with a count of -2, while "-1" gets its count from the phone list size
            // below.
            recentContactGroup.setContactsCount(-2);
            recentContacts.setContactsGroup(recentContactGroup);

            GroupModel contacts = new GroupModel();
            ContactsGroup phoneContactGroup = new ContactsGroup();
            phoneContactGroup.setGroupCode("-1");
            phoneContactGroup.setGroupName(getString(R.string.tip_telephone_contact));
            phoneContactGroup.setContactsCount(0);
            // Loads phone contacts only if the shared list is still empty. A failure is printed
            // and swallowed, so the groups still load with a phone count of 0.
            if (lists[0].size() == 0) {
                try {
                    lists[0].clear();
                    ArrayList<PersonModel> _allPhoneContacts = ContactsController.getInstance().loadPhoneContactPersons(4000, 0);
                    if (_allPhoneContacts != null && _allPhoneContacts.size() > 0) {
                        lists[0].addAll(_allPhoneContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            phoneContactGroup.setContactsCount(lists[0].size());
            contacts.setContactsGroup(phoneContactGroup);
            // Both inserts go to index 0, so the final order is "-2", "-1", then the stored
            // groups.
            _contacts.add(0, contacts);
            _contacts.add(0, recentContacts);
            return _contacts;
        }

        @Override
        protected void onPostExecuteSafely(List<GroupModel> contancterGroups, Exception e) throws Exception {
            super.onPostExecuteSafely(contancterGroups, e);
            groups.clear();
            // Every group code first maps to one shared empty list; loadGroupPersons sees it is
            // empty and fetches real members when a group is first opened.
            groupPersons.clear();
            groups.addAll(contancterGroups);
            ArrayList<PersonModel> persons = new ArrayList<>();
            if (contancterGroups != null) {
                for (GroupModel gh : contancterGroups) {
                    groupPersons.put(gh.getContactsGroup().getGroupCode(), persons);
                }
            }
            // Overrides the placeholders for "-1" and "-2" with the field lists, which the phone
            // loader and the check task fill in place.
            groupPersons.put("-1", phoneContacts);
            groupPersons.put("-2", recentContacts);
            headerAdapter.notifyDataSetChanged();
            // Expands only the first group ("-2") and collapses the rest after each load.
            for (int i = 0; i < headerAdapter.getGroupCount(); i++) {
                if (i == 0) {
                    list.expandGroup(i);
                } else {
                    list.collapseGroup(i);
                }
            }
        }
    }

    /**
     * 加载手机联系人
     */
    private class LoadPhoneContactsTask extends SafeTask<ArrayList<PersonModel>, Integer, GroupModel> {
        @Override
        protected GroupModel doInBackgroundSafely(ArrayList<PersonModel>... personses) throws Exception {
            GroupModel contacts = new GroupModel();
            ContactsGroup phoneContactGroup = new ContactsGroup();
            phoneContactGroup.setGroupCode("-1");
            phoneContactGroup.setGroupName(getString(R.string.tip_telephone_contact));
            phoneContactGroup.setContactsCount(0);
            // Same fill-once rule as LoadContactsInfosTask: the shared phoneContacts list is only
            // loaded while empty.
            if (personses[0].size() == 0) {
                try {
                    personses[0].clear();
                    ArrayList<PersonModel> _allPhoneContacts = ContactsController.getInstance().loadPhoneContactPersons(4000, 0);
                    if (_allPhoneContacts != null && _allPhoneContacts.size() > 0) {
                        personses[0].addAll(_allPhoneContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            phoneContactGroup.setContactsCount(personses[0].size());
            contacts.setContactsGroup(phoneContactGroup);
            return contacts;
        }

        @Override
        protected void onPostExecuteSafely(GroupModel phoneGroups, Exception e) throws Exception {
            super.onPostExecuteSafely(phoneGroups, e);
            // Updates "-1" in groupPersons only when contacts were found and the group list
            // already has a "-1" entry; otherwise nothing is redrawn.
            if (phoneContacts.size() > 0) {
            	for (GroupModel groupModel : groups) {
					if ("-1".equals(groupModel.getContactsGroup().getGroupCode())) {
						 groupPersons.put("-1", phoneContacts);
						 break;
					}
				}
            	headerAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private class CheckPersonInContacterTask extends SafeTask<ArrayList<PersonModel>, Integer, ArrayList<PersonModel>> {
        @Override
        protected ArrayList<PersonModel> doInBackgroundSafely(ArrayList<PersonModel>... personses) throws Exception {
            // Keeps only people with no group code whose email matches neither a saved contact for
            // this account nor any phone contact.
            final ArrayList<PersonModel> psnotInContacters = personses[0];
            if (psnotInContacters != null && psnotInContacters.size() != 0) {
                String accountEmail = userLocal.getEmail();
                ArrayList<PersonModel> contacts = new ArrayList<PersonModel>();
                for (PersonModel p : psnotInContacters) {
                    if (TextUtils.isEmpty(p.getGroupCode())) {
                        if (ContactsController.getInstance().findContactByEmail(p.getPerson().getEmail(), accountEmail) == null) {
                            boolean validContactInfo = false;
                            for (PersonModel phoneContact : phoneContacts) {
                                if (phoneContact.getPerson().getEmail().contentEquals(p.getPerson().getEmail())) {
                                    validContactInfo = true;
                                    break;
                                }
                            }
                            if (!validContactInfo) {
                                contacts.add(p);
                            }
                        }
                    }
                }
                // Returns null rather than an empty list, so onPostExecuteSafely leaves the "-2"
                // group unchanged when nobody is left.
                return contacts.size() == 0 ? null : contacts;
            }
            return null;
        }

        @Override
        protected void onPostExecuteSafely(ArrayList<PersonModel> contacts, Exception e) throws Exception {
            super.onPostExecuteSafely(contacts, e);
            if (contacts != null) {
                // Refills the same recentContacts instance, so the "-2" entry stays linked to it.
                recentContacts.clear();
                recentContacts.addAll(contacts);
                groupPersons.put("-2", recentContacts);
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callbacks from the header adapter: a group tap loads its members, and a selection change
     * redraws the tags.
     */
    public interface IExpanderListSelectListener {
        void onGroupSelected(int groupPosition, final GroupModel group);

        void onSelectionChanged();
    }
}
