/*
 * Shows one row per local mail account plus a closing description row. Each account row has a
 * switch tied to the account's automatic check interval. On bind, the switch is checked when the
 * stored interval is -1. Toggling passes -1 when checked and 1 otherwise to setPushInterval, which
 * saves the account, refreshes app services, shows a toast and logs an analytics event.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.SwitchButton;

import java.util.List;

/**
 * 邮箱收件提醒设置适配器
 */
public class EmailPushSetAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private String TAG = "EmailPushSetAdapter";

    private final int TYPE_ITEM = 0;
    private final int TYPE_DESCRIPTION = 1;

    private Context context;
    private List<UserLocal> accounts;


    public EmailPushSetAdapter(Context context, List<UserLocal> accounts) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.accounts = accounts;
    }


    @Override
    public int getCount() {
        // One extra row for the description: two accounts give three rows.
        return accounts.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The description row comes last, at position accounts.size(); with two accounts that is
        // position 2.
        return position == accounts.size() ? TYPE_DESCRIPTION : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a row's views; pushSwitch stays null on the description row.
     */
    private class Holder{
        private TextView emailText;
        private SwitchButton pushSwitch;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        Holder holder;
        if (view == null) {
            holder = new Holder();
            // A recycled view comes from the same type's pool, so the holder read from its tag has
            // the fields this type needs.
            if (getItemViewType(position) == TYPE_ITEM) {
                view = inflater.inflate(R.layout.email_pushset_item, null);
                holder.emailText = (TextView) view.findViewById(R.id.text);
                holder.pushSwitch = (SwitchButton) view.findViewById(R.id.widget_frame)
                        .findViewById(R.id.switchButton1);
                holder.pushSwitch.setChecked(true);
            } else {
                view = inflater.inflate(R.layout.email_pushset_item_description, null);
                holder.emailText = (TextView) view.findViewById(R.id.text);
            }
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        if (getItemViewType(position) == TYPE_ITEM) {
            // Looks up the stored Account by the local user's mail UUID on each bind.
            if (Preferences.getPreferences(context).getAccount(
                    accounts.get(position).getMailUuid()).getAutomaticCheckIntervalMinutes() == -1) {
                holder.pushSwitch.setChecked(true);
            } else {
                holder.pushSwitch.setChecked(false);
            }
            holder.emailText.setText(accounts.get(position).getEmail());

            // Set again on each bind, so the captured position matches the account now in this
            // row.
            holder.pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Log.info(TAG, "switchview check " + b + position);
                    // Checked maps to -1, unchecked to 1.
                    int interval = b ? -1 : 1;
                    setPushInterval(interval, accounts.get(position));
                }
            });

        } else {
            holder.emailText.setText(R.string.email_pushset_description);
        }

        return view;
    }

    private void setPushInterval(int interval, UserLocal localUser) {
        Account account = Preferences.getPreferences(context).getAccount(localUser.getMailUuid());
        // With no stored account for this UUID, nothing is saved and no toast is shown.
        if (null == account) {
            return;
        }
        account.setAutomaticCheckIntervalMinutes(interval);
        account.save(Preferences.getPreferences(context));
        // Runs after the save, once the new interval is already stored.
        MyApplication.setServicesEnabled(context);

        // The toast and event follow the interval: -1 gives the close tip and
        // action_email_push_close, 1 gives the open ones.
        if (interval == -1) {
            Toast.makeText(context, context.getString( R.string.tip_close_push_settings), Toast.LENGTH_SHORT).show();
            UmengUtils.logEvent(context,"action_email_push_close");
        } else {
            Toast.makeText(context, context.getString(R.string.tip_open_settings_success), Toast.LENGTH_SHORT).show();
            UmengUtils.logEvent(context,"action_email_push_open");
        }
    }
}
