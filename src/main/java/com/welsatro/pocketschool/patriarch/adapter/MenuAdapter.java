/*
 * Serves a fixed three-row menu, where each row shows an icon and a label taken by position from
 * two parallel arrays. The subtitle passed to the constructor appears only on the second row.
 * release sets both arrays to null, after which getCount reports no rows.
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

public final class MenuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Pairs with labels by index; the two arrays must be the same length because getCount uses
     * this length and getView indexes both.
     */
    private int[] icons = new int[] { R.drawable.person_center, R.drawable.aboutme, R.drawable.exit};
    private String[] labels = new String[] { "个人中心", "关于掌校通", "退出登录" };
    String subtitle;

    public MenuAdapter(Context context, String subtitle) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.subtitle = subtitle;
    }

    public final void release() {
        labels = null;
        icons = null;
        notifyDataSetChanged();
        inflater = null;
        subtitle = null;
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
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // from a previous row and no holder is needed.
        convertView = this.inflater.inflate(R.layout.list_item2_layout, null);
        ((ImageView) convertView.findViewById(R.id.list_item2_icon_iv)).setBackgroundResource(this.icons[position]);
        ((TextView) convertView.findViewById(R.id.list_item2_tagname_tv)).setText(this.labels[position]);
        TextView typeView = (TextView) convertView.findViewById(R.id.list_item2_type_tv);
        // Only position 1 shows the subtitle; every other row hides the type view.
        if (position == 1)
            typeView.setText(this.subtitle);
        else {
            typeView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
