/*
 * Fragment that only inflates the find-recommend layout and returns it, with no state or
 * listeners.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendanix.hiibook.R;

public class FindRecommendFragment extends BaseFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the layout's root layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_find_recommend, null);

        return view;
    }

}
