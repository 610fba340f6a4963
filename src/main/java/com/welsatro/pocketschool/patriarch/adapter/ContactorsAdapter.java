/*
 * Shows contacts as rows, each with a status icon and a one-line label. getView builds the label
 * in a single StringBuilder shared by all rows and picks the icon from the contact's online and
 * sex values. It then tags the name view with the Contact so that ContactorClickListener can open
 * a chat for it. setContactors supplies the list, and release drops the references and empties the
 * builder.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.ui.ContactorsActivity;
import com.welsatro.pocketschool.patriarch.ui.R;

import java.util.LinkedList;

public final class ContactorsAdapter extends BaseAdapter {

    /**
     * Raw list whose elements are cast to Contact in getView.
     */
    public LinkedList contactors;

    /**
     * Holds the last Contact bound by getView and is overwritten on every row.
     */
    Contact contactor = null;
    ContactorsActivity activity;
    private LayoutInflater inflater;

    public ContactorsAdapter(ContactorsActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        textBuilder = new StringBuilder();
    }

    public final void release() {
        this.contactors = null;
        notifyDataSetChanged();
        contactor = null;
        inflater = null;
        activity = null;
        if (textBuilder != null) {
            textBuilder.delete(0, textBuilder.length());
            textBuilder = null;
        }
        statusIcons = null;
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged.
     */
    public final void setContactors(LinkedList contactors) {
        this.contactors = contactors;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so no row is requested before setContactors or after
        // release.
        return contactors == null ? 0 : contactors.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.contactors.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ContactorViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_layout, null);
            holder = new ContactorViewHolder(this);
            holder.headImage = (ImageView) convertView.findViewById(R.id.contactors_item_headimage_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.contactors_item_name_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contactors_item_select_checkbox);
            // The checkbox is hidden once, when the row is created, and nothing here shows it
            // again, so recycled rows keep it hidden too.
            holder.checkBox.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ContactorViewHolder) convertView.getTag();
        }

        contactor = (Contact) contactors.get(position);
        if (contactor != null) {
            // All rows share this builder, so it is emptied before each label is built.
            this.textBuilder.delete(0, this.textBuilder.length());
            this.textBuilder.append(contactor.name);
            // The label is the name and a space, with the role literal after the space when
            // roleName equals it, then the course in parentheses when courseName is set; name X
            // with another role and course Y gives "X (Y)".
            if ((contactor.roleName != null) && (contactor.roleName.equals("班主任"))) {
                this.textBuilder.append(" " + "班主任");
            } else {
                this.textBuilder.append(" ");
            }
            if (contactor.courseName != null) {
                this.textBuilder.append("(" + contactor.courseName + ")");
            }
            holder.nameView.setText(this.textBuilder.toString());
            // Sex 0 gives index 0 when online is 0 or less and index 1 when online is 1; sex 1
            // with online 0 or less gives 2; every other case, such as online 1 with sex 1 or
            // online 2 with sex 0, falls through to 3.
            if ((contactor.online <= 0) && (contactor.sex == 0))
                holder.headImage.setBackgroundResource(statusIcons[0]);
            else if ((contactor.online == 1) && (contactor.sex == 0))
                holder.headImage.setBackgroundResource(statusIcons[1]);
            else if ((contactor.online <= 0) && (contactor.sex == 1))
                holder.headImage.setBackgroundResource(statusIcons[2]);
            else
                holder.headImage.setBackgroundResource(statusIcons[3]);
            // ContactorClickListener reads this tag to learn which contact was tapped.
            holder.nameView.setTag(contactor);
            holder.nameView.setOnClickListener(new ContactorClickListener(this));
        }

        return convertView;
    }

    /**
     * The order matters because the branches in getView pick these entries by index 0 to 3.
     */
    private int[] statusIcons = {R.drawable.female_offline, R.drawable.female_online, R.drawable.male_offline, R.drawable.male_online };
    /**
     * Created in the constructor and set to null by release.
     */
    StringBuilder textBuilder = null;
}
