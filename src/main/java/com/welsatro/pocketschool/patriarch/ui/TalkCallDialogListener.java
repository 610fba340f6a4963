/*
 * Calls the chat peer by launching ACTION_CALL with a tel: URI. Unlike ACTION_DIAL, this dials at
 * once and needs the CALL_PHONE permission.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class TalkCallDialogListener implements DialogInterface.OnClickListener {

	final ClassTeacherTalkActivity activity;

	TalkCallDialogListener(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("tel:" + activity.app.talkData.phone);
		Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
		activity.startActivity(callIntent);
	}
}
