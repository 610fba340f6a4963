/*
 * Serves a fixed two-row list, where each row shows an icon and a label taken by position from two
 * parallel arrays. getView inflates a new row on every call and ignores convertView, so nothing
 * carries over between rows. release sets both arrays to null, after which getCount reports zero
 * rows.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.ui.R;

public final class PersonCenterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Pairs with labels by index; both arrays must be the same length because getCount uses this
     * length and getView indexes both.
     */
    private int[] icons = new int[] { R.drawable.personinfo, R.drawable.modifypwd };
    private String[] labels = new String[] { "个人信息", "修改密码" };

    public PersonCenterAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final void release() {
        labels = null;
        icons = null;
        notifyDataSetChanged();
        inflater = null;
        context = null;
    }

    @Override
    public final int getCount() {
        return icons == null ? 0 : icons.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the drawable resource id of the row's icon, not a data object.
        return icons[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        convertView = this.inflater.inflate(R.layout.patriarch_personcenter_item_layout, null);
        ((ImageView) convertView.findViewById(R.id.personcenter_icon_iv)).setBackgroundResource(this.icons[position]);
        ((TextView) convertView.findViewById(R.id.personcenter_tagname_tv)).setText(this.labels[position]);

        return convertView;
    }
}
