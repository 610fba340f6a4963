/*
 * Caches the left text, right text and time views of one chat row for TalkAdapter's recycled rows.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.widget.TextView;

final class TalkViewHolder {

    TextView leftView;
    TextView rightView;
    TextView timeView;

    TalkViewHolder(TalkAdapter adapter) {
        this.adapter = adapter;
    }

    final TalkAdapter adapter;
}
