/*
 * Lists Profile entries as schedule rows, each with a weekday label, a title and a detail text. A
 * row shows the weekday picked from week, sendTime as the title and content as the detail. Only
 * the first row keeps its weekday label visible. setCurriculums swaps the list and refreshes at
 * once, and release drops the list and the other references.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.Profile;
import com.welsatro.pocketschool.patriarch.ui.R;

import java.util.LinkedList;

public final class CurriculumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private LinkedList curriculums;
    /**
     * getView indexes this array with week minus one, so week 3 picks the third entry.
     */
    private String[] weekdays = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };

    public CurriculumAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final void release() {
        curriculums = null;
        notifyDataSetChanged();
        context = null;
        inflater = null;
        weekdays = null;
    }

    /**
     * Unlike setAccounts and setContactors, this setter refreshes the list immediately.
     */
    public final void setCurriculums(LinkedList curriculum) {
        this.curriculums = curriculum;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so no row is requested before a list is set or after
        // release.
        return curriculums == null ? 0 : curriculums.size();
    }

    @Override
    public final Object getItem(int position) {
        return curriculums.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final CurriculumViewHolder holder;
        // Inflation and widget lookup happen only for a fresh row; a recycled row reuses its
        // tagged holder.
        if (view == null) {
            view = this.inflater.inflate(R.layout.curriculum_layout, null);
            holder = new CurriculumViewHolder(this);
            holder.titleEdit = ((EditText) view.findViewById(R.id.curriculum_item_title_et));
            holder.detailEdit = ((EditText) view.findViewById(R.id.curriculum_item_detail_et));
            holder.timeView = ((TextView) view.findViewById(R.id.curriculum_item_time_tv));
            view.setTag(holder);
        } else {
            holder = (CurriculumViewHolder) view.getTag();
        }
        Profile profile = (Profile) curriculums.get(position);
        if (profile != null) {
            // week is 1-based, Monday=1 through Sunday=7; a value outside 1..7 throws.
            holder.timeView.setText(this.weekdays[(profile.week - 1)]);
            holder.titleEdit.setText(profile.sendTime);
            holder.detailEdit.setText(profile.content);
        }
        // Visibility is set on every bind, outside the null check, so a recycled row moved away
        // from position 0 hides its weekday label again.
        if (position == 0) {
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        return view;
    }
}
