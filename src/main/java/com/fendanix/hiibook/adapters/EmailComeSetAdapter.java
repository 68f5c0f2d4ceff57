/*
 * Lists one row per local account with a switch, followed by a single description row, and saves
 * each switch change. getView picks the layout through getItemViewType, reuses Holder objects kept
 * as view tags, and on account rows sets the switch from the account's isWithEmail value before
 * attaching a change listener. A change goes to saveWithEmail, which updates the UserLocal, queues
 * a SaveUserHandler with setWriteToDb(true) on the application's task worker, and copies the value
 * to the hosting MailComSetActivity's user.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailComSetActivity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.SwitchButton;

import java.util.List;

public class EmailComeSetAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<UserLocal> userList;
    private Context context;
    private String logTag="EmailComeSetAdapter";
    private final int viewTypeItem=0;
    private final int viewTypeDescription=1;

    public EmailComeSetAdapter(Context context, List<UserLocal> userList) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.userList = userList;

    }

    @Override
    public int getCount() {
        // One extra row for the description after the accounts.
        return userList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // The last row is the description below the account switches.
    @Override
    public int getItemViewType(int position) {
        // The description is the row just past the last account: with 2 accounts, positions 0 and
        // 1 are switches and position 2 is the description.
        if (position == userList.size()){
            return viewTypeDescription;
        } else {
            return viewTypeItem;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            if (getItemViewType(position) == viewTypeItem){
                convertView = inflater.inflate(R.layout.email_pushset_item, null);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                // The switch sits inside widget_frame, so it is looked up within that container.
                holder.switchButton = (SwitchButton) convertView.findViewById(R.id.widget_frame).findViewById(R.id.switchButton1);
                holder.switchButton.setChecked(true);

            } else {
                convertView = inflater.inflate(R.layout.email_pushset_item_description,null);
                holder = new Holder();
                holder.textView=(TextView)convertView.findViewById(R.id.text);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (getItemViewType(position) == viewTypeItem){
            // -1 shows the switch on; any other value shows it off.
            if(userList.get(position).getIsWithEmail()==-1){
                holder.switchButton.setChecked(true);
            }else{
                holder.switchButton.setChecked(false);
            }
            holder.textView.setText(userList.get(position).getEmail());
            holder.switchButton.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.info(logTag,"isChecked:"+isChecked);
                    int mType;
                    // Checked saves -1 and unchecked saves 1, the same values read when the row is
                    // bound.
                    if(isChecked){
                        mType = -1;
                    }else{
                        mType = 1;
                    }
                    saveWithEmail(mType,userList.get(position));
                }
            }));
        }else{
            holder.textView.setText(R.string.email_comeset_description);
        }
        return convertView;
    }

    /**
     * Needs the context to be a MailComSetActivity; otherwise the cast throws ClassCastException
     * after the save task is already queued.
     */
    private void saveWithEmail(int type,UserLocal userLocal){
        userLocal.setIsWithEmail(type);
        SaveUserHandler saveUserHandler = new SaveUserHandler(userLocal,context.getApplicationContext());
        saveUserHandler.setWriteToDb(true);
        MyApplication.getInstance().getTaskWorker().enqueue(saveUserHandler);
        MailComSetActivity mailComSetActivity= (MailComSetActivity) context;
        mailComSetActivity.getUserLocal().setIsWithEmail(type);
    }

    /**
     * Description rows fill only textView, so switchButton stays null for them.
     */
    private class Holder{
        private TextView textView;
        private SwitchButton switchButton;
    }


}
