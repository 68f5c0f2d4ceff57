/*
 * Shows a list of PersonModel contacts in which each row can be marked as a TO, CC or BC
 * recipient, with the selection kept in a map keyed by email address. getView reuses rows and
 * makes a row tap open the contact screen. bindSelection then restores and wires the recipient
 * check boxes, and bindContact fills in the avatar, name and email. Each tap on a recipient area
 * updates the PersonModel, the map and the check boxes together, then hands the whole map to the
 * optional ReciverSellistener. The adapter keeps the map object given to its constructor, so the
 * caller sees every change.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.enums.ReciverEnum;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.HashMap;
import java.util.List;

public class IndexAdapter extends BaseAdapter {
    private final String TAG = "IndexAdapter";
    private List<PersonModel> persons;
    private Context context;
    /**
     * Taps put an entry here when they set TO, CC or BC, and remove it when they clear the state
     * back to def.
     */
    private HashMap<String, PersonModel> selectedPersons;
    private LayoutInflater inflater = null;
    private ReciverSellistener reciverSellistener;
    private DisplayImageOptions displayOptions;
    /**
     * Only onLoadingComplete acts: it sets the decoded bitmap on the target view, which must be an
     * ImageView or the cast throws.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (view != null) {
                ImageView imv = (ImageView) view;
                imv.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }
    };

    public IndexAdapter(Context context, List<PersonModel> persons, HashMap<String, PersonModel> selectedPersons) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.selectedPersons = selectedPersons;
        this.persons = persons;
        // Every avatar shows head_default while loading, for an empty uri and on failure. Bitmaps
        // are cached in memory and on disk, decoded as RGB_565, and use the EXACTLY scale type.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }

    public ReciverSellistener getReciverSellistener() {
        return reciverSellistener;
    }

    public void setReciverSellistener(ReciverSellistener reciverSellistener) {
        this.reciverSellistener = reciverSellistener;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Only a new row gets the center-crop avatar scale type. A recycled row keeps it because
        // it gets the same holder back from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_addmailperson_itme, null);
            holder = new ViewHolder(view);

            holder.headicon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Clears text left over from a recycled row before bindContact writes the new values.
        holder.name.setText("");
        holder.content.setText("");
        // Takes the first pinyin character. An empty pinyin string makes charAt throw
        // StringIndexOutOfBoundsException.
        final String curr = "" + persons.get(position).getPinyin().charAt(0);
        // compares the first pinyin letter with the previous row; nothing is shown for it
        if (position == 0 || TextUtils.equals(curr, "" + persons.get(position - 1).getPinyin().charAt(0))) {
        }

        // The listener is replaced on every getView, so a reused row always opens the contact at
        // its current position, in MODE_CONTACT.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(PersonalActivity.createIntent(context, persons.get(position).getPerson().getEmail(),PersonalActivity.MODE_CONTACT));
            }
        });

        bindSelection(holder, persons.get(position));
        bindContact(holder, persons.get(position));

        return view;
    }

    private void bindSelection(final ViewHolder holder, final PersonModel model) {
        // Rebuilds the model's state from the map on every bind, so the map overrides whatever the
        // model held. An email missing from the map resets the model to def; a present one copies
        // the state of the stored model, which may be a different instance with the same email.
        if (!selectedPersons.containsKey(model.getPerson().getEmail())) {
            model.setReciverEnum(ReciverEnum.def);
        } else {
            model.setReciverEnum(selectedPersons.get(model.getPerson().getEmail()).getReciverEnum());
        }
        setRadioState(holder, model.getReciverEnum());
        // Each area toggles its own state. Tapping selitem0 while TO returns to def and removes
        // the email; otherwise it sets TO, replacing any CC or BC, and puts this model under its
        // email. Example: a CC row tapped here becomes TO, its map entry is overwritten with this
        // model, and only radiobtn0 stays checked.
        holder.selitem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getReciverEnum() == ReciverEnum.TO) {
                    setRadioState(holder, ReciverEnum.def);
                    model.setReciverEnum(ReciverEnum.def);
                    selectedPersons.remove(model.getPerson().getEmail());
                } else {
                    setRadioState(holder, ReciverEnum.TO);
                    model.setReciverEnum(ReciverEnum.TO);
                    selectedPersons.put(model.getPerson().getEmail(), model);
                }
                if (reciverSellistener != null) {
                    reciverSellistener.onSelectionChanged(selectedPersons);
                }
            }
        });
        // Same toggle for BC, which shows on radiobtn2.
        holder.selitem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getReciverEnum() == ReciverEnum.BC) {
                    setRadioState(holder, ReciverEnum.def);
                    model.setReciverEnum(ReciverEnum.def);
                    selectedPersons.remove(model.getPerson().getEmail());
                } else {
                    setRadioState(holder, ReciverEnum.BC);
                    model.setReciverEnum(ReciverEnum.BC);
                    selectedPersons.put(model.getPerson().getEmail(), model);
                }
                if (reciverSellistener != null) {
                    reciverSellistener.onSelectionChanged(selectedPersons);
                }
            }
        });
        // Same toggle for CC, which shows on radiobtn1.
        holder.selitem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getReciverEnum() == ReciverEnum.CC) {
                    setRadioState(holder, ReciverEnum.def);
                    model.setReciverEnum(ReciverEnum.def);
                    selectedPersons.remove(model.getPerson().getEmail());
                } else {
                    setRadioState(holder, ReciverEnum.CC);
                    model.setReciverEnum(ReciverEnum.CC);
                    selectedPersons.put(model.getPerson().getEmail(), model);
                }
                if (reciverSellistener != null) {
                    reciverSellistener.onSelectionChanged(selectedPersons);
                }
            }
        });
    }

    /**
     * Checks at most one box: TO on radiobtn0, CC on radiobtn1, BC on radiobtn2, and none for def.
     * A null state makes the switch throw NullPointerException.
     */
    private void setRadioState(final ViewHolder holder, final ReciverEnum re) {
        switch (re) {
            case TO:
                holder.radiobtn0.setChecked(true);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(false);
                break;
            case BC:
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(true);
                break;
            case CC:
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(true);
                holder.radiobtn2.setChecked(false);
                break;
            case def:
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(false);
                break;
        }
    }

    /**
     * Resets the avatar to the Name's resource before any load starts, so a recycled row does not
     * show the previous contact's picture while the new one loads.
     */
    private void bindContact(ViewHolder holder, PersonModel model) {
        Name name = FileTypeUtil.getNameFromPerson(model.getPerson());
        holder.headicon.setImageBitmap(null);
        holder.headicon.setImageResource(name.getRes());
        holder.headicon.setTag("");
        if (name.isShowImg()) {
            if (name.getNetPath() != null) {
                AttahcImgLoader.displayImage(name.getNetPath(), holder.headicon, displayOptions, imageLoadingListener);
            } else {
                AttahcImgLoader.displayImage("file://" + name.getHeadPath(), holder.headicon, displayOptions, imageLoadingListener);
            }
        }
        holder.name.setText(model.getName());
        holder.content.setText(model.getPerson().getEmail());
    }

    /**
     * Returns the same map the adapter keeps updating, not a snapshot.
     */
    public HashMap<String, PersonModel> getSelectedPersons() {
        return selectedPersons;
    }

    static class ViewHolder {
        @BindView(R.id.headicon)
        ImageView headicon;

        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.btn_0)
        CheckBox radiobtn0;
        @BindView(R.id.btn_1)
        CheckBox radiobtn1;
        @BindView(R.id.btn_2)
        CheckBox radiobtn2;
        @BindView(R.id.selitem0)
        View selitem0;
        @BindView(R.id.selitem1)
        View selitem1;
        @BindView(R.id.selitem2)
        View selitem2;
        @BindView(R.id.line)
        View line;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Called after every tap on a recipient area, with the whole selection map.
     */
    public interface ReciverSellistener {
        void onSelectionChanged(HashMap<String, PersonModel> persons);
    }
}
