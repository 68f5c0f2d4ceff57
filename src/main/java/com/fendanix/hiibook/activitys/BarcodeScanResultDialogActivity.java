/*
 * Shows the outcome of a scanned email lookup in a dialog-styled activity. Each resume reads the
 * "email" extra, hides the add-contact button if that address is already a stored contact, then
 * posts it to the findContacts endpoint. The response swaps the progress view for either the
 * contact card or a failure panel that echoes the scanned text. The buttons then act on that
 * loaded state: sending mail uses the address the card shows, adding a contact saves
 * `contactDetail` and broadcasts an event, and copying takes the text in the failure panel.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fsck.k9.helper.ClipboardManager;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.model.ContactDetailModel;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.utils.RichTextUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.wang.avi.AVLoadingIndicatorView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BarcodeScanResultDialogActivity extends Activity {

    private static final String TAG = "BarcodeScanResultDialogActivity";

    @BindView(R.id.profile_image)
    CircleImageView profileImage;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_sign_info)
    TextView tvSignInfo;
    @BindView(R.id.tv_telno)
    TextView tvTelno;
    @BindView(R.id.tv_work)
    TextView tvWork;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.btn_send_email)
    Button btnSendEmail;
    @BindView(R.id.btn_add_to_contacts)
    Button btnAddToContacts;
    @BindView(R.id.imv_close)
    ImageView imvClose;
    @BindView(R.id.view_user_info)
    LinearLayout viewUserInfo;
    @BindView(R.id.loadingView)
    AVLoadingIndicatorView loadingView;
    @BindView(R.id.view_progress)
    LinearLayout viewProgress;
    @BindView(R.id.view_sign_info)
    View view_sign_info;
    @BindView(R.id.scan_result_success)
    LinearLayout scanResultSuccess;
    @BindView(R.id.tv_result_fail_content)
    TextView tvResultFailContent;
    @BindView(R.id.btn_copy_to_clipboard)
    Button btnCopyToClipboard;
    @BindView(R.id.scan_result_fail)
    LinearLayout scanResultFail;

    /**
     * Last model delivered to the response callback; it stays null until a response arrives, and
     * `saveContactAndNotify` does nothing while it is null.
     */
    private ContactDetailModel contactDetail = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan_result_dialog);
        ButterKnife.bind(this);
        // Touches outside the dialog window do not close it, so the close icon is the on-screen
        // way out.
        setFinishOnTouchOutside(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lookup runs on every resume, not only at creation. Coming back from the compose
        // screen sends the request again and re-checks whether the contact is already stored.
        loadContactDetail();
    }

    private void loadContactDetail() {
        Bundle bundle = getIntent().getExtras();
        // Without any extras this default is used both for the contact check and as the request
        // parameter.
        String email = "";
        if (bundle != null) {
            email = bundle.getString("email");
        }
        // Shows the add button only for an address the contacts controller does not yet hold.
        if (ContactsController.getInstance().containsContact(email)) {
            btnAddToContacts.setVisibility(View.GONE);
        } else {
            btnAddToContacts.setVisibility(View.VISIBLE);
        }

        // Final copy of the scanned text so the anonymous callback can show it in the failure
        // panel, from where it can be copied.
        final String failText = email;
        PostRequest postRequest = OkHttpUtils.post(Constant.NODE_BASE_URL + "/secret/findContacts").tag("BarcodeScanResultDialogActivity");
        postRequest.params("toemail", email);
        postRequest.execute(new GsonCallback<ContactDetailModel>(ContactDetailModel.class, getApplication()) {
            @Override
            public void onResponse(boolean success, ContactDetailModel contactDetailModel, Request request, @Nullable Response response) {
                // Runs for every delivered response, found or not, so the progress view gives way
                // to the result area either way.
                view_sign_info.setVisibility(View.VISIBLE);
                viewProgress.setVisibility(View.GONE);
                contactDetail = contactDetailModel;
                // A response counts as "not found" when the model is null or its email is empty.
                // For example, if the scan gave "abc" and the reply has no email, the failure
                // panel shows "abc".
                if (contactDetailModel == null || StringUtils.isEmpty(contactDetailModel.email)) {
                    scanResultSuccess.setVisibility(View.GONE);
                    scanResultFail.setVisibility(View.VISIBLE);
                    tvResultFailContent.setText(failText);
                } else {
                    ImageLoadProxy.displayImage(contactDetailModel.portraitPath, profileImage);
                    tvName.setText(contactDetailModel.userName);
                    tvAddress.setText(contactDetailModel.email);
                    tvSignInfo.setText(RichTextUtils.parseRichText(contactDetailModel.signature));
                    scanResultSuccess.setVisibility(View.VISIBLE);
                    scanResultFail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // A failed request shows the same failure panel and scanned text as a lookup with
                // no match.
                super.onError(isFromCache, call, response, e);
                scanResultSuccess.setVisibility(View.GONE);
                scanResultFail.setVisibility(View.VISIBLE);
                tvResultFailContent.setText(failText);
            }
        });
    }

    @OnClick({R.id.btn_send_email, R.id.btn_add_to_contacts, R.id.imv_close, R.id.btn_copy_to_clipboard})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_close:
                finish();
                break;
            case R.id.btn_send_email:
                // Addresses the new mail to the text the contact card shows, which the response
                // callback filled from the returned email.
                composeEmail(String.valueOf(tvAddress.getText()));
                break;
            case R.id.btn_add_to_contacts:
                // The button is hidden at once, so a second tap cannot add the same contact again
                // while this dialog stays open. The next resume re-checks the contacts store.
                ToastUtil.show(this, getString(R.string.add_to_contacts_success));
                btnAddToContacts.setVisibility(View.GONE);
                saveContactAndNotify();
                break;
            case R.id.btn_copy_to_clipboard:
                copyResultToClipboard();
                break;
        }
    }

    /**
     * Copies the looked-up email and user name into a new contact with group "0" and the update
     * flag 1, and stores it under that email. It then posts a `contactInfo_add` event with a
     * one-item list so subscribers can refresh.
     */
    private void saveContactAndNotify() {
        if (contactDetail != null) {
            ContactsInfo contactsInfo = new ContactsInfo();
            contactsInfo.setEmail(contactDetail.email);
            contactsInfo.setGroupCode("0");
            contactsInfo.setUserName(contactDetail.userName);
            contactsInfo.setIsUpdate(1);
            ContactsController.getInstance().addContact(contactsInfo, contactDetail.email);

            ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactInfo_add);
            List<ContactsInfo> list = new ArrayList<>();
            list.add(contactsInfo);
            contactsEvent.setContactsInfos(list);
            EventBus.getDefault().post(contactsEvent);
        }
    }

    /**
     * Opens the compose screen with a `WriteEmailSet` whose only preset data is the recipient,
     * passed as a Serializable extra.
     */
    private void composeEmail(String address) {
        // The buffer holds only the address, so its string equals `address` unchanged.
        StringBuffer stringBuffer = new StringBuffer().append(address);
        WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(stringBuffer.toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_write_init_setting", writeEmailSet);
        Intent writeIntent = new Intent(this, WriteEmailActivity.class);
        writeIntent.putExtras(bundle);
        startActivity(writeIntent);
    }

    /**
     * Copies the failure panel's text to the clipboard under the label "label", then confirms with
     * a long toast.
     */
    public void copyResultToClipboard() {
        ClipboardManager clipboardManager = ClipboardManager.getInstance(this);
        clipboardManager.setText("label", tvResultFailContent.getText().toString());
        Toast.makeText(this, getString(R.string.success_copy_to_clipboard), Toast.LENGTH_LONG).show();
    }

}
