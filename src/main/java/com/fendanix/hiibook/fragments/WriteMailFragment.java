/*
 * Builds a compose-mail screen with a title bar, a receiver field, a subject field, a horizontal
 * grid of attachment thumbnails and a popup for picking a photo, the camera or an attachment. The
 * layout is inflated once and cached in rootView, so later onCreateView calls return the same view
 * tree with its text and listeners intact. Every click goes through the single onClick, which
 * starts picker activities under request codes that onActivityResult matches to decode an image,
 * fill the receivers, or append parsed attachments and resize the grid. setReceiverTagShow
 * switches between the editable receiver field and its read-only summary. initView must run before
 * initListener, because the listeners attach to views that initView looks up.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddAttachActivity;
import com.fendanix.hiibook.activitys.AddReceiverActivity;
import com.fendanix.hiibook.adapters.SendMailAttachListAdapter;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.PersonEditText;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class WriteMailFragment extends Fragment implements OnClickListener {
    
    /**
     * Log tag passed to every Log.info call in this class.
     */
    private String tag = "WriteMailFragment";
    
    private Button backButton, munuButton;
    
    private TextView mainTitle,receiverTitle,addPersonView,addAttachView;
    
    private PersonEditText receiverEditTitle;
    private EditText subjectEditText;
    
    private View line1View,rootView,addOthersView;
    
    private InputMethodManager immKey;
    private FragmentManager fragmanager; 
    
    private PopupWindow popWindowSel;
    
    private TextView fromPhotoView,fromCameraView,fromAttachView;
    private Bitmap bitmap;
    /**
     * Request codes passed to startActivityForResult in onClick and matched in onActivityResult;
     * each must differ from the others so results are routed correctly.
     */
    private final int SEL_PHPTO = 101, SEL_LINKMAN = 102,SELECT_CAMER = 103,SELECT_ATTACH = 104;
    
    /**
     * The same list instance is handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged refreshes the grid.
     */
    private List<MailAttachment> selAttach;
    private GridView gridView;
    private SendMailAttachListAdapter attachListAdapter;
    
    public WriteMailFragment() {
        // Created in the constructor so the adapter built in initView always receives a non-null
        // list, and attachments outlive a recreated view for as long as this fragment instance
        // lives.
        selAttach = new ArrayList<MailAttachment>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Only the first call inflates; when the fragment returns from the back stack the cached
        // view is reused, keeping entered text and wiring.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.write_mail, container, false);
            initView(rootView);
            fragmanager = getFragmentManager();
            initListener();
        }
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the cached root is detached here to let the next
        // onCreateView attach it to a new container.
        if (rootView != null)
            ((ViewGroup)rootView.getParent()).removeView(rootView);
    }

    private void initView(View view){
        
        // Kept in a field for setReceiverTagShow, which asks it to show the keyboard.
        immKey = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);  
        
        View titleBarView = view.findViewById(R.id.main_title);
        titleBarView.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBarView.findViewById(R.id.back);
        mainTitle = (TextView) titleBarView.findViewById(R.id.title);
        munuButton = (Button) titleBarView.findViewById(R.id.menu);
        backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
        munuButton.setBackgroundResource(R.drawable.button_mailchat_send_sel);
        munuButton.setVisibility(View.VISIBLE);
        
        mainTitle.setText("写邮件");
        
        receiverEditTitle = (PersonEditText) view.findViewById(R.id.edit_receiver);
        receiverTitle = (TextView) view.findViewById(R.id.show_receiver);
        addPersonView = (TextView) view.findViewById(R.id.add_person);
        line1View = view.findViewById(R.id.line1);
        addAttachView = (TextView) view.findViewById(R.id.attachAdd);
        subjectEditText = (EditText) view.findViewById(R.id.subject);
        // Focusing the subject clears its hint and also collapses the receiver editor into its
        // summary text.
        subjectEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    subjectEditText.setHint("");
                    setReceiverTagShow(false);
                }else {
                    subjectEditText.setHint("主题:");
                }
            }
        });
        
        //附件缩略图列表
        int getWinWidth = 51;
        DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            Log.info(tag,"屏幕宽度：" + dm.widthPixels + " " + density);
            // Initial grid width is 990 dp in pixels, raised to the screen width if smaller; at
            // density 2 this gives 1980 px, which stays 1980 on a 1080 px screen.
            int width = (int) (990 * density); // 列表总宽度，至少为屏幕宽度
        if (width < dm.widthPixels) {
            width = dm.widthPixels;
        }
        // Each column is 51 dp; at density 2 that is 102 px.
        int itemWidth = (int) (getWinWidth * density);
        gridView = (GridView) view.findViewById(R.id.grid);
        attachListAdapter = new SendMailAttachListAdapter(getActivity(), selAttach);
        gridView.setAdapter(attachListAdapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setHorizontalSpacing(4);
        gridView.setColumnWidth(itemWidth);
        
        //添加选择图片的pop
        addOthersView = LayoutInflater.from(getActivity()).inflate(R.layout.mail_chat_pop_pic1, null);
        addOthersView.setOnClickListener(null);
        // Tapping the popup's background area closes it.
        addOthersView.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popWindowSel.dismiss();
            }
        });
        fromPhotoView = (TextView) addOthersView.findViewById(R.id.selPic);
        fromCameraView = (TextView) addOthersView.findViewById(R.id.takePic);
        fromAttachView = (TextView) addOthersView.findViewById(R.id.selAttach);
        // Must follow the inflation above, because the popup wraps addOthersView.
        initPopWindowSel();
        
        // The screen starts with the receiver shown as summary text rather than the editor.
        setReceiverTagShow(false);
    }
    
    private void initListener() {
        backButton.setOnClickListener(this);
        munuButton.setOnClickListener(this);
        receiverTitle.setOnClickListener(this);
        addAttachView.setOnClickListener(this);
        addPersonView.setOnClickListener(this);
        
        fromPhotoView.setOnClickListener(this);
        fromCameraView.setOnClickListener(this);
        fromAttachView.setOnClickListener(this);
    }
    
    private void initPopWindowSel() {
        // Full-screen size, so the pop_bg area covers the whole window and any tap outside the
        // choices reaches its dismiss listener.
        popWindowSel = new PopupWindow(addOthersView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popWindowSel.setContentView(addOthersView);
        popWindowSel.setFocusable(false); 
        popWindowSel.setOutsideTouchable(true);
        // A background drawable is set so touches outside the content can dismiss the popup.
        popWindowSel.setBackgroundDrawable(new ColorDrawable());
        popWindowSel.setFocusable(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Returns early when no data came back, which covers cancelled pickers for every request
        // code.
        if (null == data) {
            return;
        }
        
        Log.info(tag, "resultCode:" + resultCode + " " + requestCode);
        if (requestCode == SEL_PHPTO) {// 从相册里面取 
            Uri uri = data.getData(); 
            ContentResolver cr = getActivity().getContentResolver(); 
            try { 
                // The previous bitmap is recycled before decoding the new one, so only one picked
                // image is held in memory.
                if (bitmap != null)
                    bitmap.recycle();
                bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
            } catch (FileNotFoundException e) { 
                    e.printStackTrace();
            } 
            Log.info(tag, "得到图片:" + bitmap);
        }else if (requestCode ==SEL_LINKMAN) {
            // The receiver text arrives in the "selReceiver" extra and goes straight to
            // setReceiver, which ignores null.
            String receivers = data.getExtras().getString("selReceiver");
            setReceiver(receivers);
        }else if (requestCode == SELECT_CAMER) {

            
        }else if (requestCode == SELECT_ATTACH) {
            String selAttachStr = data.getExtras().getString("selAttach");
            // The extra holds a JSON list parsed by GsonUtils; a null parse result is only logged
            // and the grid is left unchanged.
            List<MailAttachment> temp = GsonUtils.getListMailAttachment(selAttachStr);
            if (temp != null) {
                Log.info(tag, "收到附件个数" + temp.size() + " " + selAttach.size());
                updateGridView(temp);
            }else {
                Log.info(tag, "gson解析为Null " + selAttachStr);
            }
        }
    }

    private void updateGridView(List<MailAttachment> temp) {
        if (temp != null) {
            // One column per attachment: num counts existing plus new items, and the grid width is
            // num × 55 dp; with 2 existing and 3 new at density 2, width is 5×55×2 = 550 px and
            // each column 102 px.
            int num = temp.size() + selAttach.size();
            int getWinWidth = 51;
            DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
                float density = dm.density;
                Log.info(tag,"屏幕宽度：" + dm.widthPixels + " " + density);
                int width = (int) (num * 55 * density); // 列表总宽度
            int itemWidth = (int) (getWinWidth * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(params);
            gridView.setHorizontalSpacing(4);
            gridView.setColumnWidth(itemWidth);
            // NO_STRETCH keeps columns at the computed width instead of spreading them across the
            // fixed grid width.
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setNumColumns(num);
            // num was computed from the list sizes before this append, so it already counts the
            // new items.
            selAttach.addAll(temp);
            attachListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null input is ignored, leaving the current receiver text in place.
     */
    public void setReceiver(String receivers) {
        if (receivers != null) {
            receiverEditTitle.setText(receivers);
        }
    }
    
    
    
    /**
     * Returns the back-stack entry count from the manager captured in onCreateView; if that
     * manager is not yet set, it returns 1 when a root view exists and 0 otherwise.
     */
    public int getStackNum(){
        int count = 0;
        if (fragmanager == null) {
            Log.info(tag, "fragmanager is null");
            if (rootView != null) {
                count ++;
            }
        }else {
            Log.info(tag, "fragmanager is not null");
            count = fragmanager.getBackStackEntryCount();
        }
        return count;
    }
    
    private void sendEmail() {
        
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields assigned in initView; a click on any
        // other view falls through with no effect.
        if (v == receiverEditTitle) {
            
        }else if (v == receiverTitle) {
            setReceiverTagShow(true);
        }else if (v == backButton) {
            
        }else if (v == addAttachView) {
            // Shows the chooser popup at the bottom of the window holding the subject field,
            // centred horizontally.
            popWindowSel.showAtLocation(subjectEditText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else if (v == addPersonView) {
            // Opens the receiver picker; its result comes back under SEL_LINKMAN.
            startActivityForResult(AddReceiverActivity.actionLinkmanActivityIntent(getActivity(), null),SEL_LINKMAN);
        }else if (v == munuButton) {
            sendEmail();
        }else if (v == fromPhotoView) {// 从相册里面取 
            // Asks the system chooser for any openable image; the popup is closed once the picker
            // is launched.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),  
                    SEL_PHPTO);
            popWindowSel.dismiss();
        }else if (v == fromCameraView) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, SELECT_CAMER);
            popWindowSel.dismiss();
        }else if (v == fromAttachView) {
            // Opens the attachment picker, which returns a JSON list in the "selAttach" extra
            // under SELECT_ATTACH.
            startActivityForResult(AddAttachActivity.actionAttachActivity(getActivity(), null),SELECT_ATTACH);
        }
    }
    
    /**
     * With true, the editor is shown and focused, the summary hidden, the keyboard requested and
     * the divider anchored below the editor. With false, the editor is hidden, its full text
     * copied into the summary, and the divider anchored below the summary.
     */
    private synchronized void setReceiverTagShow(boolean visble) {
        if (visble) {
            receiverEditTitle.setVisibility(View.VISIBLE);
            receiverTitle.setVisibility(View.INVISIBLE);
            receiverEditTitle.requestFocus();
            receiverEditTitle.setEdittextFocus();
            RelativeLayout.LayoutParams rela = (RelativeLayout.LayoutParams) line1View.getLayoutParams();  
            // addRule with the same verb replaces the previous BELOW anchor, so the divider
            // follows whichever receiver view is visible.
            rela.addRule(android.widget.RelativeLayout.BELOW,R.id.edit_receiver );   
            line1View.setLayoutParams(rela);
            immKey.showSoftInputFromInputMethod(receiverEditTitle.getWindowToken(), 0);
        }else {
            receiverEditTitle.setVisibility(View.INVISIBLE);
            receiverEditTitle.clearFocus();
            // The summary always mirrors the editor's text at the moment it collapses.
            receiverTitle.setText(receiverEditTitle.getAllText());
            receiverTitle.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rela = (RelativeLayout.LayoutParams) line1View.getLayoutParams();  
            rela.addRule(android.widget.RelativeLayout.BELOW,R.id.show_receiver );   
            line1View.setLayoutParams(rela);
        }
    }

}
