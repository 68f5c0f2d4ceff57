// Stand-in for WheelPicker (com.aigestudio.wheelpicker, not served by Maven Central): picks one item of a list.
// The stand-in is a single-choice list rather than a drawn wheel; tapping a row selects it.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends ListView {
    private List data = new ArrayList();
    private int currentItemPosition;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentItemPosition = position;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(WheelPicker.this, data.get(position), position);
                }
            }
        });
    }

    /** Shows the items (by their toString) with the first one selected. */
    @SuppressWarnings("unchecked")
    public void setData(List data) {
        this.data = data;
        setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_single_choice, data));
        currentItemPosition = 0;
        if (!data.isEmpty()) {
            setItemChecked(0, true);
        }
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
