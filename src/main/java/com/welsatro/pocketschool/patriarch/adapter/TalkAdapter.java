/*
 * Binds a list of NotificationItem messages to chat rows, each holding a left text, a right text
 * and a time. For each row getView shows only one of the two texts, filled from content, and puts
 * sendTime in the time view. setTalks stores the list, clearTalks empties it in place and
 * refreshes, and release drops all references.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.ui.R;

import java.util.LinkedList;

/**
 * Chat-style list: a message with isSender 1 is shown on the right, any other value on the left.
 */
public final class TalkAdapter extends BaseAdapter {

    Context context;
    LinkedList talks;
    private LayoutInflater inflater;

    public TalkAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * clear() acts on the same list object handed to setTalks, so any other holder of that
     * reference sees it emptied too; when no list is set, nothing is cleared and no refresh
     * happens.
     */
    public final void clearTalks() {
        if (this.talks != null) {
            this.talks.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged.
     */
    public final void setTalks(LinkedList talks) {
        this.talks = talks;
    }

    public final void release() {
        talks = null;
        notifyDataSetChanged();
        inflater = null;
        context = null;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so no row is requested before setTalks or after release.
        return talks == null ? 0 : talks.size();
    }

    @Override
    public final Object getItem(int position) {
        return talks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final TalkViewHolder holder;
        // Inflation and widget lookup happen only for a fresh row; a recycled row reuses its
        // tagged holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.patriarch_talk_item_layout, null);
            holder = new TalkViewHolder(this);
            holder.timeView = ((TextView) convertView.findViewById(R.id.talk_item_time_tv));
            holder.leftView = ((TextView) convertView.findViewById(R.id.talk_item_left_tv));
            holder.rightView = ((TextView) convertView.findViewById(R.id.talk_item_right_tv));
            convertView.setTag(holder);
        } else {
            holder = (TalkViewHolder) convertView.getTag();
        }
        NotificationItem talk = (NotificationItem) this.talks.get(position);
        if (talk != null) {
            // Both text views get their visibility set on every bind, so a recycled row that
            // showed the other side switches over fully.
            if (talk.isSender == 1) {//用户发出的消息
                holder.leftView.setVisibility(View.GONE);
                holder.rightView.setVisibility(View.VISIBLE);
                holder.rightView.setText(talk.content);
            } else {//别人发出的消息
                holder.leftView.setVisibility(View.VISIBLE);
                holder.rightView.setVisibility(View.GONE);
                holder.leftView.setText(talk.content);
            }
            // The time is set for every row, whichever side the text is on.
            holder.timeView.setText(talk.sendTime);
        }
        return convertView;
    }
}
