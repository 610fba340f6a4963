/*
 * Binds NotificationItem objects to notification rows for NotificationsActivity. getView fills the
 * time, title and content, then sets up the receipt area from receiptStatus or typeStatus, and
 * shows an attachment button when annex is non-empty. Three listeners hand work back to the
 * activity: ReceiptConfirmListener for the receipt button, AttachmentClickListener for attachments
 * and NotificationOpenListener for whole rows of category 6. Because rows are recycled, the
 * binding resets the visibility and click state that an earlier row may have changed.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.ui.NotificationsActivity;
import com.welsatro.pocketschool.patriarch.ui.R;

import java.util.LinkedList;

public final class NotificationsAdapter extends BaseAdapter {

    /**
     * Index 0 is the hint for a receipt still needed and index 9 the hint for a receipt already
     * given; getView picks indices 4, 5, 7 and 8 directly by typeStatus.
     */
    public String[] statusTexts = { "此通知需要进行回执", "学校通知", "教育新闻", "班级通知", "学生安全信息", "兴趣课报道", "回家作业", "考试成绩","学习近况", "此通知已回执" };

    NotificationsActivity activity;
    LinkedList notifications;
    private LayoutInflater inflater;

    public NotificationsAdapter(NotificationsActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public final void release() {
        notifications = null;
        notifyDataSetChanged();
        statusTexts = null;
        inflater = null;
        activity = null;
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged.
     */
    public final void setNotifications(LinkedList notifications) {
        this.notifications = notifications;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so no row is requested before setNotifications or after
        // release.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public final Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final NotificationViewHolder holder;

        // Inflation and widget lookup happen only for a fresh row; a recycled row reuses its
        // tagged holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.patriarch_notificationdetail_item_layout, null);
            holder = new NotificationViewHolder(this);
            holder.timeView = (TextView) convertView.findViewById(R.id.notificationdetail_item_time_tv);
            holder.titleEdit = ((EditText) convertView.findViewById(R.id.notificationdetail_item_title_et));
            holder.detailView = (TextView) convertView.findViewById(R.id.notificationdetail_item_detail_et);
            holder.receiptLayout = (RelativeLayout) convertView.findViewById(R.id.notificationdetail_item_receipt_rl);
            holder.receiptHintView = (TextView) convertView.findViewById(R.id.notificationdetail_item_receipt_hint_tv);
            holder.receiptConfirmButton = ((Button) convertView.findViewById(R.id.notificationdetail_item_receipt_confirm_btn));
            holder.attachmentButton = ((Button) convertView.findViewById(R.id.fujian_btn));
            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        NotificationItem item = (NotificationItem) notifications.get(position);
        if (item != null) {
            holder.timeView.setText(item.sendTime);
            // The title block runs before the category 6 check, so category 6 rows end with the
            // title GONE whatever their title is.
            if ((item.title != null) && (item.title.length() > 0)) {
                if (holder.titleEdit.getVisibility() != View.VISIBLE)
                    holder.titleEdit.setVisibility(View.VISIBLE);
                holder.titleEdit.setText(item.title);
            } else {
                // INVISIBLE, not GONE, so an empty title keeps its space.
                holder.titleEdit.setVisibility(View.INVISIBLE);
            }
            // Category 6 rows hide the title and receipt widgets and make the whole row clickable;
            // a recycled view gets the hint, alignment and click of other categories back.
            if (item.typeStatus == 6) {
                holder.titleEdit.setVisibility(View.GONE);
                holder.receiptLayout.setVisibility(View.GONE);
                holder.receiptHintView.setVisibility(View.GONE);
                holder.receiptConfirmButton.setVisibility(View.GONE);
                holder.detailView.setGravity(Gravity.CENTER);
                holder.detailView.setFocusable(false);
                holder.detailView.setClickable(false);
                convertView.setClickable(true);
                convertView.setOnClickListener(new NotificationOpenListener(this, item));
            } else {
                holder.receiptHintView.setVisibility(View.VISIBLE);
                holder.detailView.setGravity(Gravity.TOP | Gravity.START);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            holder.detailView.setText(item.content);

            // receiptStatus is checked first: 1 shows the confirm button, 2 shows the receipted
            // hint, and any other value falls back to typeStatus.
            if (item.receiptStatus == 1) {
                holder.receiptLayout.setVisibility(View.VISIBLE);
                holder.receiptConfirmButton.setVisibility(View.VISIBLE);
                holder.receiptHintView.setText(statusTexts[0]);
                holder.receiptConfirmButton.setBackgroundResource(R.drawable.receipt_selector);
                // The item is tagged on the button so ReceiptConfirmListener can hand that exact
                // item to the activity.
                holder.receiptConfirmButton.setTag(item);
                holder.receiptConfirmButton.setOnClickListener(new ReceiptConfirmListener(this));
            } else if (item.receiptStatus == 2) {
                holder.receiptLayout.setVisibility(View.VISIBLE);
                holder.receiptConfirmButton.setVisibility(View.GONE);
                holder.receiptHintView.setText(statusTexts[9]);
            } else if ((item.typeStatus > 3) && (item.typeStatus < 9)) {
                if (item.typeStatus == 6) {
                    holder.receiptLayout.setVisibility(View.VISIBLE);
                    holder.receiptConfirmButton.setVisibility(View.GONE);
                    holder.receiptHintView.setVisibility(View.GONE);
                } else {
                    holder.receiptLayout.setVisibility(View.VISIBLE);
                    holder.receiptConfirmButton.setVisibility(View.GONE);
                    holder.receiptHintView.setText(statusTexts[item.typeStatus]);
                }
            } else {
                // With no receipt state and a typeStatus outside 4 to 8, the whole receipt area is
                // hidden.
                holder.receiptLayout.setVisibility(View.GONE);
            }
            // Each attachment button hands its own row's attachment to the activity when tapped.
            if ((item.annex == null) || ("".equals(item.annex))) {
                holder.attachmentButton.setVisibility(View.GONE);
            } else {
                holder.attachmentButton.setVisibility(View.VISIBLE);
                holder.attachmentButton.setOnClickListener(new AttachmentClickListener(this, item));
            }

        }

        return convertView;
    }
}
