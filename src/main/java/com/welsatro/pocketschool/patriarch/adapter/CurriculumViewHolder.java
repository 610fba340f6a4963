/*
 * Caches the title, detail and weekday views of one schedule row, so a recycled row skips the
 * findViewById lookups.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.widget.EditText;
import android.widget.TextView;

final class CurriculumViewHolder {

    EditText detailEdit;
    TextView timeView;
    EditText titleEdit;

    CurriculumViewHolder(CurriculumAdapter adapter) {
        this.adapter = adapter;
    }

    final CurriculumAdapter adapter;
}
