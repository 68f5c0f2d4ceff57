/*
 * Keeps recipients as chips placed before one EditText inside the flow layout, with the chips list
 * in the same order as their views. A TextWatcher, the editor action and a key listener feed the
 * field's text in: a trailing separator or the action turns a valid address into a chip through
 * addChip, and backspace on the empty field selects and then removes. addChip and removeChip keep
 * the list and the views in step. At most one chip is selected, since every path that selects one
 * first clears the others or finds none selected.
 */
package com.fendanix.hiibook.widgets.tagsview.chips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanix.hiibook.widgets.FlowLayout.FlowLayout;
import com.fendanix.hiibook.widgets.tagsview.chips.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An address field: the chosen recipients as chips, followed by a text field. A typed address
 * becomes a chip when followed by a space, comma, semicolon or Enter. Backspace in the empty field
 * first selects the last chip, then removes the selected chip; a tap on a chip selects it. An
 * address already present is not added twice.
 */
public class ChipsView extends FlowLayout {

    private static final int CHIP_COLOR = 0xFFE3F0FC;
    private static final int CHIP_SELECTED_COLOR = 0xFF2B8DE3;

    private final EditText editText;
    /**
     * Each Chip here has its view as a child placed before editText.
     */
    private final List<Chip> chips = new ArrayList<Chip>();

    /** One recipient shown as a chip. */
    public class Chip implements View.OnClickListener {
        private final Contact contact;
        private final TextView view;
        private boolean selected;

        Chip(String label, Contact contact) {
            this.contact = contact;
            view = new TextView(getContext());
            view.setText(label);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setSingleLine(true);
            int padH = dp(10);
            int padV = dp(4);
            view.setPadding(padH, padV, padH, padV);
            view.setOnClickListener(this);
            // Gives the initial unselected colours; setSelected builds a new rounded background on
            // every call.
            setSelected(false);
        }

        public Contact getContact() {
            return contact;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(selected ? CHIP_SELECTED_COLOR : CHIP_COLOR);
            view.setBackground(bg);
            view.setTextColor(selected ? Color.WHITE : 0xFF333333);
        }

        @Override
        public void onClick(View v) {
            // The new state is taken before unselectAll, which clears this chip too, so a tap
            // toggles this chip and leaves the others unselected; focus returns to the field so
            // the next backspace acts on the selection.
            boolean select = !selected;
            unselectAll();
            setSelected(select);
            editText.requestFocus();
        }
    }

    public ChipsView(Context context) {
        this(context, null);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setMinWidth(dp(100));
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(editText, new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT,
                MarginLayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Only a separator at the end counts: the text before it is tried as an address,
                // and if it is not one the separator stays in the field. The setText("") in
                // addChip runs this again with empty text, which does nothing.
                if (length > 0 && isSeparator(s.charAt(length - 1))) {
                    chipTypedAddress(s.subSequence(0, length - 1).toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action only when a chip was made; otherwise the
                // action's default handling goes on.
                return chipTypedAddress(editText.getText().toString());
            }
        });
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The first backspace selects the last chip and the next removes whichever chip is
                // selected, possibly one picked by a tap; only key-down counts, so each press acts
                // once.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && editText.length() == 0 && !chips.isEmpty()) {
                    Chip last = chips.get(chips.size() - 1);
                    Chip selected = selectedChip();
                    if (selected != null) {
                        removeChip(selected);
                    } else {
                        last.setSelected(true);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
        // 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static boolean isSeparator(char c) {
        // Besides the ASCII marks and newline, the fullwidth comma and semicolon also end an
        // address.
        return c == ' ' || c == ',' || c == ';' || c == '\uFF0C' || c == '\uFF1B' || c == '\n';
    }

    /** Makes a chip of the typed text when it is an email address; true if it did. */
    private boolean chipTypedAddress(String text) {
        String address = text.trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            return false;
        }
        // The Contact is built from the address alone, and the chip is labelled with the address.
        addChip(address, null, new Contact(address, address));
        return true;
    }

    public EditText getEditText() {
        return editText;
    }

    public void addContact(Contact contact) {
        String label = TextUtils.isEmpty(contact.getDisplayName()) ? contact.getEmailAddress()
                : contact.getDisplayName();
        addChip(label, null, contact);
    }

    /**
     * Adds a chip labelled displayName for the contact (avatarUrl is not shown) and clears the
     * typed text.
     */
    public void addChip(String displayName, String avatarUrl, Contact contact) {
        // The field is cleared before the duplicate check, so a repeated address still empties it.
        // Addresses compare ignoring case; a chip without an address never matches, and neither
        // does a contact without one.
        editText.setText("");
        for (Chip chip : chips) {
            String address = chip.contact.getEmailAddress();
            if (address != null && address.equalsIgnoreCase(contact.getEmailAddress())) {
                return;
            }
        }
        unselectAll();
        Chip chip = new Chip(displayName, contact);
        chips.add(chip);
        MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT,
                MarginLayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(2), dp(3), dp(2), dp(3));
        // Inserted at the field's index, so chips keep their add order and the field stays last.
        addView(chip.view, indexOfChild(editText), lp);
    }

    /** Removes the chips of these contacts. */
    public void removeContacts(List<Contact> contacts) {
        // Matches by identity, not equals, and removes every chip holding one of these objects;
        // both lists are copied so removal does not disturb the loops.
        for (Contact contact : new ArrayList<Contact>(contacts)) {
            for (Chip chip : new ArrayList<Chip>(chips)) {
                if (chip.contact == contact) {
                    removeChip(chip);
                }
            }
        }
    }

    private void removeChip(Chip chip) {
        chips.remove(chip);
        removeView(chip.view);
    }

    private Chip selectedChip() {
        for (Chip chip : chips) {
            if (chip.selected) {
                return chip;
            }
        }
        return null;
    }

    private void unselectAll() {
        for (Chip chip : chips) {
            chip.setSelected(false);
        }
    }

    /** The contacts of the chips, in order (a new list). */
    public List<Contact> getContactList() {
        List<Contact> contacts = new ArrayList<Contact>();
        for (Chip chip : chips) {
            contacts.add(chip.contact);
        }
        return contacts;
    }

    public List<Chip> getChips() {
        // A read-only view of the live list, so it reflects later adds and removals.
        return Collections.unmodifiableList(chips);
    }
}
