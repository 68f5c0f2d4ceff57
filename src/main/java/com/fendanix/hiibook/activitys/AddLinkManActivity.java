/*
 * Form screen that creates a contact from an email address, an optional mark name and a group
 * chosen in a spinner. onCreate reads an optional default group from the intent, builds the views
 * and wires the listeners. It then fills the spinner from the active groups for userLocal's email,
 * preselecting the one whose id matches the default. Typing an email updates the header text with
 * a name derived from it. Saving validates the address, stores a LinkUser and a ContactsInfo
 * through their controllers, posts a ContactsEvent on the default EventBus, and closes the screen.
 */
package com.fendanix.hiibook.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.model.BaseUser;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加新的联系人页面
 */
public class AddLinkManActivity extends BaseActivity {
    private Button backButton;
    private Button saveButton;

    private ImageView headPicture;
    private TextView headText;
    private TextView titleView;

    private EditText emailInput;
    private EditText nameInput;

    private ImageView emailIcon;
    private ImageView nameIcon;

    private TextView emailTag;
    private TextView nameTag;

    private View emailRow;
    private View nameRow;

    private Spinner groupSpinner;

    private ArrayAdapter<ContactsGroup> groupAdapter;

    private String logTag = "AddLinkManActivity";
    /**
     * Starts as the group from EXTRA_DEFAULT_GROUP_TAG, or null without it, and is overwritten
     * whenever the spinner reports a selection; saveContact reads its group code.
     */
    private ContactsGroup selectedGroup;

    private LinkUser linkUser;

    /**
     * Key under which callers pass a ContactsGroup parcelable whose group is to be preselected in
     * the spinner.
     */
    public static final String EXTRA_DEFAULT_GROUP_TAG = "extra_default_group_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addperson);

        Bundle extas = getIntent().getExtras();
        // Without extras, selectedGroup stays null and loadGroups preselects the first group.
        if (extas != null) {
            selectedGroup = (ContactsGroup) extas.getParcelable(EXTRA_DEFAULT_GROUP_TAG);
        }
        linkUser = new LinkUser();

        initViews();
        initListeners();

        // loadGroups runs last because it fills groupAdapter, which initViews creates, and its
        // setSelection relies on the listener wired in initListeners.
        loadGroups();
    }

    private void initViews() {
        View titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);

        backButton = (Button) titleBar.findViewById(R.id.back);

        titleView = (TextView) titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.add_person_page_title));

        saveButton = (Button) titleBar.findViewById(R.id.menu);
        saveButton.setVisibility(View.VISIBLE);

        saveButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);

        headPicture = (ImageView) findViewById(R.id.headPicture);
        headText = (TextView) findViewById(R.id.headText);

        emailRow = findViewById(R.id.accountTitle);
        emailTag = (TextView) emailRow.findViewById(R.id.tag);
        emailInput = (EditText) emailRow.findViewById(R.id.content);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailIcon = (ImageView) emailRow.findViewById(R.id.icon);
        // Both row icons are hidden but keep their space, since INVISIBLE is used rather than
        // GONE.
        emailIcon.setVisibility(View.INVISIBLE);

        nameRow = findViewById(R.id.accountName);
        nameTag = (TextView) nameRow.findViewById(R.id.tag);
        nameInput = (EditText) nameRow.findViewById(R.id.content);
        nameIcon = (ImageView) nameRow.findViewById(R.id.icon);
        nameIcon.setVisibility(View.INVISIBLE);

        nameTag.setText(getString(R.string.personal_info_markName));

        groupSpinner = (Spinner) findViewById(R.id.spiner);
        // The closed spinner uses spinner_checked_text with the default rendering, while the
        // overridden drop-down rows show only the group name.
        groupAdapter = new ArrayAdapter<ContactsGroup>(this, R.layout.spinner_checked_text) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; a fresh row is inflated only when none is passed in.
                if (null == convertView) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.spiner_item, null);
                }
                TextView name = (TextView) convertView.findViewById(R.id.name);
                ContactsGroup group = groupAdapter.getItem(position);
                name.setText(group.getGroupName());

                // The divider is hidden on the last row and shown on every other row, because
                // recycled rows may carry the previous state; with three groups, position 2 hides
                // it.
                if (position == groupAdapter.getCount() - 1) {
                    convertView.findViewById(R.id.line).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
                return convertView;
            }
        };
        groupAdapter.setDropDownViewResource(R.layout.spiner_item);
        groupSpinner.setAdapter(groupAdapter);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact();
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is skipped, so clearing the email leaves the last derived name in
                // the header.
                if (!s.toString().contentEquals("")) {
                    // A throwaway BaseUser carries the typed text so that
                    // FileTypeUtil.getNameFromUser can derive the header name from the email
                    // alone.
                    BaseUser baseUser = new BaseUser();
                    baseUser.setEmail(s.toString());
                    Name name = FileTypeUtil.getNameFromUser(baseUser);
                    headText.setText(name.getName());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the intent's default with the item actually shown in the spinner.
                selectedGroup = groupAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadGroups() {
        List<ContactsGroup> records = ContactsController.getInstance().getActiveGroups(userLocal.getEmail());
        // A null list leaves the spinner empty, and saveContact then uses selectedGroup if set, or
        // else the "0" code.
        if (records != null) {
            // Index 0 is the fallback when no default group was passed or when no record has its
            // group id.
            int defaultSel = 0;
            // locate the default group
            if (selectedGroup != null) {
                // Matches on group id and takes the first match.
                for (int i = 0; i < records.size(); i++) {
                    ContactsGroup group = records.get(i);
                    if (selectedGroup.getGroupId() == group.getGroupId()) {
                        defaultSel = i;
                        break;
                    }
                }
            }
            // rename the default group
            if (records != null && records.size() > 0) {
                // Only the first group whose code is "0" gets the localized display name; its code
                // stays "0".
                for (int i = 0; i < records.size(); i++) {
                    ContactsGroup group = records.get(i);
                    if (group.getGroupCode().equals("0")) {
                        group.setGroupName(getString(R.string.type_group_name));
                        break;
                    }
                }
            }
            // Appends the records to the adapter, which starts empty, then selects the default
            // index.
            groupAdapter.addAll(records);
            groupAdapter.notifyDataSetChanged();
            groupSpinner.setSelection(defaultSel);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 保存
     */
    private void saveContact() {
        String email = emailInput.getText().toString().trim();
        // An address that is empty after trimming shows a prompt and keeps the screen open.
        if (email.contentEquals("")) {
            Toast.makeText(this, getString(R.string.input_email_address), Toast.LENGTH_SHORT).show();
        } else {
            // A non-null result from EmailUtils.checkEmail is treated as invalid and shows an
            // error toast; null lets the save go ahead.
            if (EmailUtils.checkEmail(email) != null) {
                Toast.makeText(this, getString(R.string.email_address_not_error), Toast.LENGTH_SHORT).show();
            } else {
                hideKeyboard();
                // The name is not trimmed and may be empty; it becomes both the link user's mark
                // name and the contact's user name.
                String name = nameInput.getText().toString();
                // "0" is the default group code, the same one renamed in loadGroups, used
                // when no group is selected.
                String groupCode = "0";
                if (selectedGroup != null) {
                    groupCode = selectedGroup.getGroupCode();
                }
                // A new LinkUser is built here and marked as in link before PersonController saves
                // it.
                LinkUser user = new LinkUser();
                user.setEmail(email);
                user.setMarkName(name);
                user.setInLink(true);
                PersonController.getInstance(this).saveLinkUser(user);

                ContactsInfo contact = new ContactsInfo();
                contact.setEmail(email);
                // The group code is set only when it differs from what a new ContactsInfo already
                // holds.
                if (!groupCode.equals(contact.getGroupCode())) {
                    contact.setGroupCode(groupCode);
                }
                contact.setUserName(name);
                contact.setIsUpdate(1);
                ContactsController.getInstance().saveContact(contact, userLocal.getEmail());

                // The saved contact is posted in a one-element list with contactInfo_add before
                // the screen closes.
                ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_add);
                List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
                contacts.add(contact);
                event.setContactsInfos(contacts);
                EventBus.getDefault().post(event);
                finish();
            }
        }
    }
}
