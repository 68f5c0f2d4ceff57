package com.fendanix.hiibook.adapters;

import android.content.Context;

/**
 * The address suggestions of the login screen. It is AutoCompleteTextLoginAdapter: the screen
 * fills getItems() and the list shows them unfiltered.
 */
public class AutoEamilTextAdapter extends AutoCompleteTextLoginAdapter {

    public AutoEamilTextAdapter(Context context) {
        super(context);
    }
}
