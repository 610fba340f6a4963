/*
 * Builds the parent's home screen. onCreate inflates seven fixed rows into a scrolling
 * LinearLayout: six notice groups plus today's course. Contact chat rows are always inserted at
 * index 7, just after those rows. The refresh methods copy the newest item of each piece of state
 * held on the application object (classInfo groups, contactData, settingsData, talkData) into its
 * row. lastShownIds and lastMessageIds remember which item id was last handled as new, so unhiding
 * a row and, for some rows, playing the notification ringtone happen once per item id. syncSection
 * pulls one section through messageManager, and onActivityResult applies what the clear and chat
 * screens report back.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.NotifGroup;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Placeholder;
import com.welsatro.pocketschool.patriarch.database.LatestNotificationDatabase;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.UpdateService;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * onCreate must run before any refresh method, because those methods write into the row views it
 * assigns. After releaseViews those views are null and the activity finishes.
 */
public class MainActivity extends Activity {
	private RelativeLayout topBar;
	private Button topBackButton;
	private TextView topNameText;
	private Button topRightButton;
	private ImageView refreshButton;
	
	private TextView schoolNameText;
	private TextView userNameText;
	
	RelativeLayout netWarningLayout;
	private Button checkNetButton;
	
	View systemNotifyView;
	private ImageView systemNotifyHeadImage;
	private TextView systemNotifyCountText;
	private TextView systemNotifyTypeText;
	private TextView systemNotifyDetailText;
	private TextView systemNotifyTimeText;
	
	View schoolNotifyView;
	private ImageView schoolNotifyHeadImage;
	private TextView schoolNotifyCountText;
	private TextView schoolNotifyTypeText;
	private TextView schoolNotifyDetailText;
	private TextView schoolNotifyTimeText;
	
	View teachNewsView;
	private ImageView teachNewsHeadImage;
	private TextView teachNewsCountText;
	private TextView teachNewsTypeText;
	private TextView teachNewsDetailText;
	private TextView teachNewsTimeText;
	
	View classNotifyView;
	private ImageView classNotifyHeadImage;
	private TextView classNotifyCountText;
	private TextView classNotifyTypeText;
	private TextView classNotifyDetailText;
	private TextView classNotifyTimeText;
	
	View teachInfoView;
	private ImageView teachInfoHeadImage;
	private TextView teachInfoCountText;
	private TextView teachInfoTypeText;
	private TextView teachInfoDetailText;
	private TextView teachInfoTimeText;
	
	View socialInfoView;
	private ImageView socialInfoHeadImage;
	private TextView socialInfoCountText;
	private TextView socialInfoTypeText;
	private TextView socialInfoDetailText;
	private TextView socialInfoTimeText;
	
	View curriculumView;
	private ImageView curriculumHeadImage;
	private TextView curriculumCountText;
	private TextView curriculumTypeText;
	private TextView curriculumDetailText;
	private TextView curriculumTimeText;
	
	/**
	 * Maps a row key (9000 to 9006, the same numbers as the fixed rows' view ids) to the Integer
	 * id of the newest item already handled as new for that row. It comes from app.getTempMap()
	 * and this class never clears it.
	 */
	private HashMap lastShownIds;
	/**
	 * Maps a contact account to that contact's row view. bindNotificationItem fills it, so each
	 * account gets one row that is reused and moved rather than inflated again.
	 */
	HashMap notificationViews;
	/**
	 * Maps a contact account to the Integer id of the newest message bound for it.
	 * refreshNotificationItems compares against it to tell a new message from one already shown.
	 * It comes from app.getCacheMap().
	 */
	public HashMap lastMessageIds;
	/**
	 * The chat row that a detail result in onActivityResult is applied to; it is public and this
	 * class only reads it.
	 */
	public View currentItemView;
	LinearLayout scrollContainer;
	/**
	 * Scratch slot shared by the refresh methods, loadNotificationItems and onActivityResult. Each
	 * of them overwrites it, so it holds only the last item the latest method looked at.
	 */
	NotificationItem currentMessage;
	/**
	 * Plays the default notification sound. onCreate prepares it only when the notification stream
	 * volume is not zero, and start() is called only when app.soundEnabled is set.
	 */
	MediaPlayer ringtonePlayer;
	/**
	 * Read once in onCreate for the notification stream volume; kept in a field so releaseViews
	 * can drop it.
	 */
	AudioManager audioManager;
	
	MyApplication app;
	private WebServiceApi messageManager;
	Placeholder placeholder;
	
	/**
	 * Request code for the screens that clear a notice group. Their result code, 1 to 6, picks the
	 * group in onActivityResult.
	 */
	private final int clearRequestCode = 90001;
	/**
	 * Request code for the chat detail screen. Result 30 and result 20 have their own handling in
	 * onActivityResult; any other result only clears the unread badge.
	 */
	private final int detailRequestCode = 90002;
	
	private Toast toast;
	private String tag = "MainActivity";
	
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter receiverFilter;
	/**
	 * Set on the first onStart, so later onStart calls do not register the same receiver twice;
	 * onDestroy unregisters it once.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Last count read from each group. These are fields because each refresh method hides its
	 * badge at the end when the value is zero or less, even on a call where the group was missing.
	 */
	int systemCount = 0;
	int schoolCount = 0;
	int classCount = 0;
	int teachInfoCount = 0;
	int socialCount = 0;
	int teachNewsCount = 0;
	
	/**
	 * Starts true in onCreate; toggleNetWarning reads it to choose the warning bar's visibility
	 * and the value of app.syncing.
	 */
	boolean networkAvailable = true;

	/**
	 * Title for the next dialog that onCreateDialog builds; the delete dialog is only built when
	 * this is non-null.
	 */
	public String dialogTitle = null;
	
	/**
	 * Message code that onCreate queues to handler once the fixed rows are set up.
	 */
	final int refreshWhat =8000;
	/**
	 * Copied from app.updateChecked in onCreate. In syncSection it chooses between calling
	 * UpdateService.instance directly and sending a broadcast.
	 */
	boolean updateServiceEnabled = false;
	public Handler handler = new MainActivityHandler(this);
	/**
	 * Dialog ids passed to onCreateDialog. They are final with constant values, so they can serve
	 * as switch labels there.
	 */
	public final int deleteDialogId = 3000;
	public final int clearDialogId = 3001;
	
	/**
	 * One listener instance serves the refresh button, the check-network button and all seven
	 * fixed rows. The field initializer creates it before onCreate attaches it.
	 */
	View.OnClickListener clickListener = new MainTabClickListener(this);
	/**
	 * Shared by the seven fixed rows only; contact rows get their own ContactLongClickListener in
	 * bindNotificationItem.
	 */
	View.OnLongClickListener longClickListener = new SystemNoticeLongClickListener(this);
	
	/**
	 * Sends a broadcast for the given action whose extras hold only the int "what". syncSection
	 * uses it with the same action the receiver filter is built with in onCreate and onStart.
	 */
	private void sendWhatBroadcast(int what, String action) {
		Intent broadcast = new Intent(action);
		Bundle data = new Bundle();
		data.putInt("what", what);
		broadcast.putExtras(data);
		this.sendBroadcast(broadcast);
	}
	
	/**
	 * Finds the row for contact.account, inflating one and recording it in notificationViews the
	 * first time. Either way the row ends up at index 7, so the contact bound most recently is the
	 * first contact row. addView at index 7 needs the container to already hold the seven fixed
	 * rows. If scrollContainer is null, the row is still built and filled but never attached.
	 */
	private void bindNotificationItem(Contact contact, NotificationItem message) {
		View view = (View)notificationViews.get(contact.account);
		if (view == null) {
			view = LayoutInflater.from(this).inflate(R.layout.patriarch_notification_item_layout, null);
			// contact rows go below the seven fixed notification rows
			if (scrollContainer != null) {
				scrollContainer.addView(view, 7);
			}
			notificationViews.put(contact.account, view);
		} else {
			if (scrollContainer != null) {
				scrollContainer.removeView(view);
				scrollContainer.addView(view, 7);
			}
		}
		// The child views are looked up on every call because contact rows, unlike the fixed rows,
		// are not kept in fields.
		ImageView headImageView = (ImageView)view.findViewById(R.id.notification_item_headimage_iv);
		TextView countView = (TextView)view.findViewById(R.id.notification_item_messagenum_tv);
		TextView titleView = (TextView)view.findViewById(R.id.notification_item_messagetype_tv);
		TextView contentView = (TextView)view.findViewById(R.id.notification_item_messagedetail_tv);
		TextView timeView = (TextView)view.findViewById(R.id.notification_item_messagetime_tv);
		// Any sex value other than 0 gets the male icon.
		if (contact.sex == 0) {
			headImageView.setBackgroundResource(R.drawable.female_online);
		} else {
			headImageView.setBackgroundResource(R.drawable.male_online);
		}
		headImageView.setTag(contact.account);
		titleView.setText(contact.name);
		// A count of zero or less hides the badge. A positive count is shown as its decimal text,
		// so a count of 3 shows "3".
		if (contact.count > 0) {
			if (countView.getVisibility() != View.VISIBLE) {
				countView.setVisibility(View.VISIBLE);
			}
			countView.setText(new StringBuilder().append(contact.count).toString());
		} else {
			countView.setVisibility(View.GONE);
		}
		// With a null message, the time and preview keep whatever they showed before; for a new
		// row that is the layout's own text.
		if (message != null) {
			// Every space in the time becomes a line break, so "A B" shows as A over B. A null or
			// empty time leaves the old time text in place.
			if (message.sendTime!=null&&message.sendTime.length()>0) {
				timeView.setText(message.sendTime.replace(" ", "\n"));
			}
			// Messages sent by the logged-in user get the "我：" prefix. The indexOf test skips the
			// prefix when the text already contains it anywhere, so binding the same message twice
			// does not add it twice.
			if (app.userId != null && message.fromUser != null 
					&& message.fromUser.equals(app.userId)
					&& message.content != null && message.content.length() > 0
					&& message.content.indexOf("我：") < 0) {
				contentView.setText("我：" + message.content);
			} else {
				contentView.setText(message.content);
			}
		}
		// The row carries the whole Contact as its tag, and the head image carries the account.
		view.setTag(contact);
		// New listener objects are attached on every bind and replace the ones set before.
		view.setOnClickListener(new TeacherTalkClickListener(this));
		view.setOnLongClickListener(new ContactLongClickListener(this));
	}

	/**
	 * Walks app.contactData.items while holding the settingsData lock, and updates the rows of
	 * contacts whose head message is new. Contacts without messages are skipped. Example:
	 * lastMessageIds holds A→5 and A's head message has id 6. A is moved to the end of
	 * settingsData.items, the map becomes A→6, its row moves to index 7, and the ringtone plays if
	 * sound is on. A second call with the same data finds 6 equal to 6 and does nothing.
	 */
	public final void refreshNotificationItems() {
		if (app != null && app.settingsData != null) {
			synchronized(app.settingsData) {
				if (app.settingsData != null) {
					for (Iterator i=app.contactData.items.iterator(); i.hasNext();) {
						Contact contact = (Contact)i.next();
						if (contact.messages == null || contact.messages.size() <= 0) {
							continue;
						}
						// Ends the walk once app has been set to null, as releaseViews does.
						if (app == null) {
							return;
						}
						currentMessage = contact.messages.getFirst();
						if (currentMessage == null) {
							continue;
						}
						// A null entry means this contact has no row yet. In that case it is added
						// to settingsData.items and given a new row. When an entry exists but
						// holds a different id, a newer message has arrived for a contact that is
						// already shown.
						if (lastMessageIds.get(contact.account) == null) {
							app.settingsData.items.add(contact);
							lastMessageIds.put(contact.account, currentMessage.id);
							bindNotificationItem(contact, currentMessage);
							if (app.soundEnabled && ringtonePlayer != null) {
								ringtonePlayer.start();
							}
						} else if (((Integer)lastMessageIds.get(contact.account)).intValue() != currentMessage.id) {
							// Only a contact already present in settingsData.items is updated
							// here. If no entry has the same account, nothing changes and
							// lastMessageIds keeps the old id, so the contact is checked again on
							// the next call.
							for (Iterator j=app.settingsData.items.iterator(); j.hasNext();) {
								Contact oldContact = (Contact)j.next();
								if (!contact.account.equals(oldContact.account)) {
									continue;
								}
								app.settingsData.items.remove(oldContact);
								// Removing the contact and adding it again puts it at the end of
								// settingsData.items. The list order is therefore the order of
								// recent activity, and loadNotificationItems rebuilds rows from
								// it, each new row taking index 7.
								app.settingsData.items.add(contact);
								lastMessageIds.put(oldContact.account, currentMessage.id);
								bindNotificationItem(contact, currentMessage);
								if (app.soundEnabled && ringtonePlayer != null) {
									ringtonePlayer.start();
								}
								// Leaving right after the list is changed keeps the iterator from
								// being advanced over the modified list. At most one matching
								// entry is replaced.
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Binds a row for every contact in settingsData.items, in list order. Because each bind puts
	 * its row at index 7, the last contact ends up first: items [A, B, C] give rows C, B, A after
	 * the fixed seven. An empty list returns before the lock is taken.
	 */
	private void loadNotificationItems() {
		if (app != null && app.settingsData != null && app.settingsData.items != null) {
			if (app.settingsData.items.size() <= 0) {
				return;
			} else {
				synchronized(app.settingsData) {
					// The current ids are recorded only when lastMessageIds is empty. Messages
					// already on screen are then not treated as new by a later
					// refreshNotificationItems, and later loads leave the map alone.
					boolean firstLoad = (lastMessageIds.size() == 0);
					for (Iterator i=app.settingsData.items.iterator(); i.hasNext();) {
						Contact contact = (Contact)i.next();
						if (app == null) {
							return;
						}
						if (contact.messages != null 
								&& contact.messages.size() > 0) {
							currentMessage = contact.messages.getFirst();
							if (firstLoad) {
								lastMessageIds.put(contact.account, currentMessage.id);
							}
						} else {
							// A contact with no messages is still bound, with a null message, so
							// its row shows only the name, icon and count.
							currentMessage = null;
						}
						bindNotificationItem(contact, currentMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Makes app.talkData the last entry of settingsData.items, replacing any entry with the same
	 * account. It records talkData's newest message id so refreshNotificationItems does not ring
	 * for it again, then rebinds its row at index 7. Nothing happens when app or talkData is null.
	 */
	final void refreshTalkItem() {
		if (app != null && app.talkData != null) {
			for (Iterator i=app.settingsData.items.iterator(); i.hasNext();) {
				Contact oldContact = (Contact)i.next();
				if (app.talkData.account.equals(oldContact.account)) {
					app.settingsData.items.remove(oldContact);
					// Breaking right after the remove keeps the iterator off the changed list;
					// only the first entry with that account is removed.
					break;
				}
			}
			// talkData is added even when no entry was removed, so a new chat also becomes the
			// last entry.
			app.settingsData.items.add(app.talkData);
			if (app.talkData.messages != null && app.talkData.messages.size() > 0) {
				currentMessage = app.talkData.messages.getFirst();
				lastMessageIds.put(app.talkData.account, currentMessage.id);
			} else {
				currentMessage = null;
			}
			bindNotificationItem(app.talkData, currentMessage);
		}
	}
	
	/**
	 * Copies group1 into the system row while holding group1's lock. The badge shows count when it
	 * is positive. The preview is the newest item's title, else its content, else "暂无消息". The head
	 * item counts as new when count is positive, its status is 0 and its id differs from
	 * lastShownIds[9000]; the id is then stored, and a hidden row is shown again with hidden1
	 * cleared. Example: count 2, head id 42, status 0, stored id 41 gives badge "2", stores 42 and
	 * shows the row. This row does not play the ringtone.
	 */
	final void refreshSystemNotify() {
		if (app != null && app.classInfo != null && app.classInfo.group1 != null) {
			synchronized(app.classInfo.group1) {
				systemCount = app.classInfo.group1.count;
				if (systemCount > 0) {
					if (systemNotifyCountText.getVisibility() != View.VISIBLE) {
						systemNotifyCountText.setVisibility(View.VISIBLE);
					}
					systemNotifyCountText.setText("" + systemCount);
				}
				if (app.classInfo.group1.items != null 
						&& app.classInfo.group1.items.size() > 0) {
					if (app.classInfo.group1.items.getFirst().title!=null
							&&app.classInfo.group1.items.getFirst().title.length()>0) {
						systemNotifyDetailText.setText(app.classInfo.group1.items.getFirst().title);
					} else {
						if (app.classInfo.group1.items.getFirst().content!=null
								&&app.classInfo.group1.items.getFirst().content.length()>0) {
							systemNotifyDetailText.setText(app.classInfo.group1.items.getFirst().content);
						} else {
							systemNotifyDetailText.setText("暂无消息");
						}
					}
					if (app.classInfo.group1.items.getFirst().sendTime!=null
							&&app.classInfo.group1.items.getFirst().sendTime.length()>0) {
						// Spaces in the time become line breaks. An empty time leaves the previous
						// text.
						systemNotifyTimeText.setText(app.classInfo.group1.items.getFirst().sendTime.replace(" ", "\n"));
					}
					if (systemCount > 0) {
						currentMessage = app.classInfo.group1.items.getFirst();
						if (currentMessage != null 
								&& currentMessage.status == 0) {
							if (lastShownIds.get(9000) == null
									|| ((Integer)lastShownIds.get(9000)).intValue() != currentMessage.id) {
								lastShownIds.put(9000, currentMessage.id);
								if (systemNotifyView.getVisibility() != View.VISIBLE) {
									systemNotifyView.setVisibility(View.VISIBLE);
									if (app.classInfo.hidden1) {
										app.classInfo.hidden1 = false;
									}
								}
							}
						}
					}
				} else {
					// An empty or missing item list changes only the preview, not the time text.
					systemNotifyDetailText.setText("暂无消息");
				}
			}
		}
		// This runs outside the group check, so when group1 is missing the badge follows
		// systemCount as last set. The null test lets the method run after releaseViews without
		// touching a view.
		if (systemNotifyCountText != null 
				&& systemCount<= 0) {
			systemNotifyCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same steps as refreshSystemNotify, for group2, the school row and key 9001. The one
	 * difference is that a new item also starts the ringtone when app.soundEnabled is set and the
	 * player exists. The sound plays even if the row was already visible.
	 */
	final void refreshSchoolNotify() {
		if (app != null && app.classInfo != null && app.classInfo.group2 != null) {
			synchronized(app.classInfo.group2) {
				schoolCount = app.classInfo.group2.count;
				if (schoolCount > 0) {
					if (schoolNotifyCountText.getVisibility() != View.VISIBLE) {
						schoolNotifyCountText.setVisibility(View.VISIBLE);
					}
					schoolNotifyCountText.setText("" + schoolCount);
				}
				if (app.classInfo.group2.items != null 
						&& app.classInfo.group2.items.size() > 0) {
					if (app.classInfo.group2.items.getFirst().title!=null
							&&app.classInfo.group2.items.getFirst().title.length()>0) {
						schoolNotifyDetailText.setText(app.classInfo.group2.items.getFirst().title);
					} else {
						if (app.classInfo.group2.items.getFirst().content!=null
								&&app.classInfo.group2.items.getFirst().content.length()>0) {
							schoolNotifyDetailText.setText(app.classInfo.group2.items.getFirst().content);
						} else {
							schoolNotifyDetailText.setText("暂无消息");
						}
					}
					if (app.classInfo.group2.items.getFirst().sendTime!=null
							&&app.classInfo.group2.items.getFirst().sendTime.length()>0) {
						schoolNotifyTimeText.setText(app.classInfo.group2.items.getFirst().sendTime.replace(" ", "\n"));
					}
					if (schoolCount > 0) {
						currentMessage = app.classInfo.group2.items.getFirst();
						if (currentMessage != null 
								&& currentMessage.status == 0) {
							if (lastShownIds.get(9001) == null
									|| ((Integer)lastShownIds.get(9001)).intValue() != currentMessage.id) {
								lastShownIds.put(9001, currentMessage.id);
								if (app.soundEnabled && ringtonePlayer != null) {
									ringtonePlayer.start();
								}
								if (schoolNotifyView.getVisibility() != View.VISIBLE) {
									schoolNotifyView.setVisibility(View.VISIBLE);
									if (app.classInfo.hidden2) {
										app.classInfo.hidden2 = false;
									}
								}
							}
						}
					}
				} else {
					schoolNotifyDetailText.setText("暂无消息");
				}
			}
		}
		if (schoolNotifyCountText != null 
				&& schoolCount<= 0) {
			schoolNotifyCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same steps as refreshSystemNotify, for group3, the teachNews row and key 9002. Like the
	 * system row, it plays no ringtone for a new item.
	 */
	final void refreshTeachNewsNotify() {
		if (app != null && app.classInfo != null && app.classInfo.group3 != null) {
			synchronized(app.classInfo.group3) {
				teachNewsCount = app.classInfo.group3.count;
				if (teachNewsCount > 0) {
					if (teachNewsCountText.getVisibility() != View.VISIBLE) {
						teachNewsCountText.setVisibility(View.VISIBLE);
					}
					teachNewsCountText.setText("" + teachNewsCount);
				}
				if (app.classInfo.group3.items != null 
						&& app.classInfo.group3.items.size() > 0) {
					if (app.classInfo.group3.items.getFirst().title!=null
							&&app.classInfo.group3.items.getFirst().title.length()>0) {
						teachNewsDetailText.setText(app.classInfo.group3.items.getFirst().title);
					} else {
						if (app.classInfo.group3.items.getFirst().content!=null
								&&app.classInfo.group3.items.getFirst().content.length()>0) {
							teachNewsDetailText.setText(app.classInfo.group3.items.getFirst().content);
						} else {
							teachNewsDetailText.setText("暂无消息");
						}
					}
					if (app.classInfo.group3.items.getFirst().sendTime!=null
							&&app.classInfo.group3.items.getFirst().sendTime.length()>0) {
						teachNewsTimeText.setText(app.classInfo.group3.items.getFirst().sendTime.replace(" ", "\n"));
					}
					if (teachNewsCount > 0) {
						currentMessage = app.classInfo.group3.items.getFirst();
						if (currentMessage != null 
								&& currentMessage.status == 0) {
							if (lastShownIds.get(9002) == null
									|| ((Integer)lastShownIds.get(9002)).intValue() != currentMessage.id) {
								lastShownIds.put(9002, currentMessage.id);
								if (teachNewsView.getVisibility() != View.VISIBLE) {
									teachNewsView.setVisibility(View.VISIBLE);
									if (app.classInfo.hidden3) {
										app.classInfo.hidden3 = false;
									}
								}
							}
						}
					}
				} else {
					teachNewsDetailText.setText("暂无消息");
				}
			}
		}
		if (teachNewsCountText != null 
				&& teachNewsCount<= 0) {
			teachNewsCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same steps as refreshSystemNotify, for group4, the class row and key 9003. A new item also
	 * starts the ringtone when app.soundEnabled is set and the player exists.
	 */
	final void refreshClassNotify() {
		if (app != null && app.classInfo != null && app.classInfo.group4 != null) {
			synchronized(app.classInfo.group4) {
				classCount = app.classInfo.group4.count;
				if (classCount > 0) {
					if (classNotifyCountText.getVisibility() != View.VISIBLE) {
						classNotifyCountText.setVisibility(View.VISIBLE);
					}
					classNotifyCountText.setText("" + classCount);
				}
				if (app.classInfo.group4.items != null 
						&& app.classInfo.group4.items.size() > 0) {
					if (app.classInfo.group4.items.getFirst().title!=null
							&&app.classInfo.group4.items.getFirst().title.length()>0) {
						classNotifyDetailText.setText(app.classInfo.group4.items.getFirst().title);
					} else {
						if (app.classInfo.group4.items.getFirst().content!=null
								&&app.classInfo.group4.items.getFirst().content.length()>0) {
							classNotifyDetailText.setText(app.classInfo.group4.items.getFirst().content);
						} else {
							classNotifyDetailText.setText("暂无消息");
						}
					}
					if (app.classInfo.group4.items.getFirst().sendTime!=null
							&&app.classInfo.group4.items.getFirst().sendTime.length()>0) {
						classNotifyTimeText.setText(app.classInfo.group4.items.getFirst().sendTime.replace(" ", "\n"));
					}
					if (classCount > 0) {
						currentMessage = app.classInfo.group4.items.getFirst();
						if (currentMessage != null 
								&& currentMessage.status == 0) {
							if (lastShownIds.get(9003) == null
									|| ((Integer)lastShownIds.get(9003)).intValue() != currentMessage.id) {
								lastShownIds.put(9003, currentMessage.id);
								if (app.soundEnabled && ringtonePlayer != null) {
									ringtonePlayer.start();
								}
								if (classNotifyView.getVisibility() != View.VISIBLE) {
									classNotifyView.setVisibility(View.VISIBLE);
									if (app.classInfo.hidden4) {
										app.classInfo.hidden4 = false;
									}
								}
							}
						}
					}
				} else {
					classNotifyDetailText.setText("暂无消息");
				}
			}
		}
		if (classNotifyCountText != null 
				&& classCount<= 0) {
			classNotifyCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same steps as refreshSystemNotify, for group5, the teachInfo row and key 9004. A new item
	 * also starts the ringtone when app.soundEnabled is set and the player exists.
	 */
	final void refreshTeachInfoNotify() {
		if (app != null && app.classInfo != null && app.classInfo.group5 != null) {
			synchronized(app.classInfo.group5) {
				teachInfoCount = app.classInfo.group5.count;
				if (teachInfoCount > 0) {
					if (teachInfoCountText.getVisibility() != View.VISIBLE) {
						teachInfoCountText.setVisibility(View.VISIBLE);
					}
					teachInfoCountText.setText("" + teachInfoCount);
				}
				if (app.classInfo.group5.items != null 
						&& app.classInfo.group5.items.size() > 0) {
					if (app.classInfo.group5.items.getFirst().title!=null
							&&app.classInfo.group5.items.getFirst().title.length()>0) {
						teachInfoDetailText.setText(app.classInfo.group5.items.getFirst().title);
					} else {
						if (app.classInfo.group5.items.getFirst().content!=null
								&&app.classInfo.group5.items.getFirst().content.length()>0) {
							teachInfoDetailText.setText(app.classInfo.group5.items.getFirst().content);
						} else {
							teachInfoDetailText.setText("暂无消息");
						}
					}
					if (app.classInfo.group5.items.getFirst().sendTime!=null
							&&app.classInfo.group5.items.getFirst().sendTime.length()>0) {
						teachInfoTimeText.setText(app.classInfo.group5.items.getFirst().sendTime.replace(" ", "\n"));
					}
					if (teachInfoCount > 0) {
						currentMessage = app.classInfo.group5.items.getFirst();
						if (currentMessage != null 
								&& currentMessage.status == 0) {
							if (lastShownIds.get(9004) == null
									|| ((Integer)lastShownIds.get(9004)).intValue() != currentMessage.id) {
								lastShownIds.put(9004, currentMessage.id);
								if (app.soundEnabled && ringtonePlayer != null) {
									ringtonePlayer.start();
								}
								if (teachInfoView.getVisibility() != View.VISIBLE) {
									teachInfoView.setVisibility(View.VISIBLE);
									if (app.classInfo.hidden5) {
										app.classInfo.hidden5 = false;
									}
								}
							}
						}
					}
				} else {
					teachInfoDetailText.setText("暂无消息");
				}
			}
		}
		if (teachInfoCountText != null 
				&& teachInfoCount<= 0) {
			teachInfoCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same steps as refreshSystemNotify, for group6, the social row and key 9005. Like the system
	 * row, it plays no ringtone for a new item.
	 */
	final void refreshSocialNotify() {
		if (app != null && app.classInfo != null && app.classInfo.group6 != null) {
			synchronized(app.classInfo.group6) {
				socialCount = app.classInfo.group6.count;
				if (socialCount > 0) {
					if (socialInfoCountText.getVisibility() != View.VISIBLE) {
						socialInfoCountText.setVisibility(View.VISIBLE);
					}
					socialInfoCountText.setText("" + socialCount);
				}
				if (app.classInfo.group6.items != null
						&& app.classInfo.group6.items.size() > 0) {
					if (app.classInfo.group6.items.getFirst().title!=null
							&&app.classInfo.group6.items.getFirst().title.length()>0) {
						socialInfoDetailText.setText(app.classInfo.group6.items.getFirst().title);
					} else {
						if (app.classInfo.group6.items.getFirst().content!=null
								&&app.classInfo.group6.items.getFirst().content.length()>0) {
							socialInfoDetailText.setText(app.classInfo.group6.items.getFirst().content);
						} else {
							socialInfoDetailText.setText("暂无消息");
						}
					}
					if (app.classInfo.group6.items.getFirst().sendTime!=null
							&&app.classInfo.group6.items.getFirst().sendTime.length()>0) {
						socialInfoTimeText.setText(app.classInfo.group6.items.getFirst().sendTime.replace(" ", "\n"));
					}
					if (socialCount > 0) {
						currentMessage = app.classInfo.group6.items.getFirst();
						if (currentMessage != null 
								&& currentMessage.status == 0) {
							if (lastShownIds.get(9005) == null
									|| ((Integer)lastShownIds.get(9005)).intValue() != currentMessage.id) {
								lastShownIds.put(9005, currentMessage.id);
								if (socialInfoView.getVisibility() != View.VISIBLE) {
									socialInfoView.setVisibility(View.VISIBLE);
									if (app.classInfo.hidden6) {
										app.classInfo.hidden6 = false;
									}
								}
							}
						}
					}
				} else {
					socialInfoDetailText.setText("暂无消息");
				}
			}
		}
		if (socialInfoCountText != null 
				&& socialCount<= 0) {
			socialInfoCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows todayCourse's title and time in the curriculum row while holding todayCourse's lock. A
	 * null title empties the preview instead of showing "暂无消息". The badge is never touched here
	 * and stays hidden from onCreate. onCreate passes false, so at startup a changed id is only
	 * recorded and a row the user hid stays hidden.
	 */
	final void refreshTodayCurriculum(boolean isBroadcast) {
		// The curriculum row tracks latest.id under key 9006. The row is only forced visible when
		// that id changes.
		if (app != null && app.classInfo != null && app.classInfo.todayCourse != null) {
			synchronized(app.classInfo.todayCourse) {
				if (app.classInfo.todayCourse.title != null) {
					curriculumDetailText.setText(app.classInfo.todayCourse.title);
					if (app.classInfo.todayCourse.sendTime!=null && app.classInfo.todayCourse.sendTime.length()>0) {
						curriculumTimeText.setText(app.classInfo.todayCourse.sendTime.replace(" ", "\n"));
					}
					if (lastShownIds.get(9006) == null
							|| ((Integer)lastShownIds.get(9006)).intValue() != app.classInfo.todayCourse.id) {
						lastShownIds.put(9006, app.classInfo.todayCourse.id);
						if (isBroadcast) {
							if (curriculumView.getVisibility() != View.VISIBLE) {
								curriculumView.setVisibility(View.VISIBLE);
								if (app.classInfo.hidden7) {
									app.classInfo.hidden7 = false;
								}
							}
						}
					}
				} else {
					// The time text is left as it was when the title is null.
					curriculumDetailText.setText("");
				}
			}
		}
	}
	
	/**
	 * Makes two messageManager calls with the caller's own thread: one passes schoolCode,
	 * sessionToken and section, and the other returns a LatestNotice. Only the requested section
	 * is copied into app.classInfo, under its lock. code and errorMsg are copied whatever the
	 * result, but a group is replaced only when code is 0. Section numbers do not follow group
	 * numbers: 3 is group4, 5 is group3 and 7 is todayCourse. Any other section changes nothing
	 * beyond code and errorMsg.
	 */
	public final void syncSection(int section) {
		messageManager.setPhoneOptionRequest(app.schoolCode, app.sessionToken, section);
		LatestNotice info = messageManager.requestAllNotify();
		if (app != null && app.classInfo != null
				&& info != null) {
			synchronized(app.classInfo) {
				app.classInfo.code = info.code;
				app.classInfo.errorMsg = info.errorMsg;
				if (app.classInfo != null && info.code == 0) {
					switch (section) {
						// Each case either calls the matching UpdateService.instance method or
						// sends a broadcast to the action the receiver filter holds. The what code
						// is 50033 plus the group number, so group1 gives 50034 and group4 gives
						// 50037; todayCourse uses 50040.
						case 1:
							app.classInfo.group1 = info.group1;
							if (updateServiceEnabled) {
								UpdateService.instance.notifySystemNotice();
							} else {
								sendWhatBroadcast(50034, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						case 2:
							app.classInfo.group2 = info.group2;
							if (updateServiceEnabled) {
								UpdateService.instance.notifySchoolNotice();
							} else {
								sendWhatBroadcast(50035, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						case 3:
							app.classInfo.group4 = info.group4;
							if (updateServiceEnabled) {
								UpdateService.instance.notifyClassNotice();
							} else {
								sendWhatBroadcast(50037, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						case 4:
							app.classInfo.group5 = info.group5;
							if (updateServiceEnabled) {
								UpdateService.instance.notifyTeachInfo();
							} else {
								sendWhatBroadcast(50038, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						case 5:
							app.classInfo.group3 = info.group3;
							if (updateServiceEnabled) {
								UpdateService.instance.notifyTeachNews();
							} else {
								sendWhatBroadcast(50036, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						case 6:
							app.classInfo.group6 = info.group6;
							if (updateServiceEnabled) {
								UpdateService.instance.notifySocialInfo();
							} else {
								sendWhatBroadcast(50039, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						case 7:
							app.classInfo.todayCourse = info.todayCourse;
							if (updateServiceEnabled) {
								UpdateService.instance.notifyCurriculum();
							} else {
								sendWhatBroadcast(50040, "com.welsatro.pocketschool.patriarch.main");
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Ignores null or blank text. Any earlier toast is cancelled before a new one is made, so a
	 * new message replaces the one on screen instead of waiting behind it. The method is
	 * synchronized, so concurrent callers take turns on the toast field.
	 */
	public final synchronized void showToast(String text) {
		if (text == null || text.trim().length() <= 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.cancel();
			toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
	
	/**
	 * Like sendWhatBroadcast, but the extras also carry "receiver_action" set to this activity's
	 * own action. It is used for the maintab action on Back and Home and for detail result 30.
	 */
	final void sendMainBroadcast(String action, int what) {
		Intent broadcastIntent = new Intent(action);
		Bundle data = new Bundle();
		data.putInt("what", what);
		data.putString("receiver_action", "com.welsatro.pocketschool.patriarch.main");
		broadcastIntent.putExtras(data);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Tears the screen down. It removes every row from the container, drops the references to
	 * rows, listeners, app and helpers, releases the ringtone player and finishes. With app null,
	 * the refresh and load methods, which test app first, do nothing afterwards, and the badge
	 * checks at the end of the refresh methods skip their null views.
	 */
	public final void releaseViews() {
		if (scrollContainer != null) {
			scrollContainer.removeAllViews();
			scrollContainer = null;
		}
		topBar = null;
		topBackButton = null;
		topNameText = null;
		topRightButton = null;
		netWarningLayout = null;
		checkNetButton = null;
		schoolNameText = null;
		userNameText = null;
		systemNotifyView = null;
		systemNotifyHeadImage = null;
		systemNotifyCountText = null;
		systemNotifyTypeText = null;
		systemNotifyDetailText = null;
		systemNotifyTimeText = null;
		schoolNotifyView = null;
		schoolNotifyHeadImage = null;
		schoolNotifyCountText = null;
		schoolNotifyTypeText = null;
		schoolNotifyDetailText = null;
		schoolNotifyTimeText = null;
		teachNewsView = null;
		teachNewsHeadImage = null;
		teachNewsCountText = null;
		teachNewsTypeText = null;
		teachNewsDetailText = null;
		teachNewsTimeText = null;
		classNotifyView = null;
		classNotifyHeadImage = null;
		classNotifyCountText = null;
		classNotifyTypeText = null;
		classNotifyDetailText = null;
		classNotifyTimeText = null;
		teachInfoView = null;
		teachInfoHeadImage = null;
		teachInfoCountText = null;
		teachInfoTypeText = null;
		teachInfoDetailText = null;
		teachInfoTimeText = null;
		socialInfoView = null;
		socialInfoHeadImage = null;
		socialInfoCountText = null;
		socialInfoTypeText = null;
		socialInfoDetailText = null;
		socialInfoTimeText = null;
		curriculumView = null;
		curriculumHeadImage = null;
		curriculumCountText = null;
		curriculumTypeText = null;
		curriculumDetailText = null;
		curriculumTimeText = null;
		clickListener = null;
		longClickListener = null;
		app = null;
		messageManager = null;
		placeholder = null;
		toast = null;
		tag = null;
		currentMessage = null;
		dialogTitle = null;
		// Only the map is cleared and dropped; lastShownIds and lastMessageIds belong to the
		// application and are left as they are.
		if (notificationViews != null) {
			notificationViews.clear();
			notificationViews = null;
		}
		// Released here and set to null, so the null check in onDestroy does not release the same
		// player again.
		if (ringtonePlayer != null) {
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
		if (audioManager != null) {
			audioManager = null;
		}
		finish();
	}
	
	/**
	 * Sends what 50019 to the update service action, naming this activity's action under
	 * "receiver_action". app is fetched again if releaseViews cleared it, although the broadcast
	 * itself does not read app.
	 */
	public final void requestUpdate() {
		if (app == null) {
			app = (MyApplication)getApplication();
		}
		Intent broadcastIntent = new Intent("com.welsatro.pocketschool.patriarch.update.service");
		Bundle data = new Bundle();
		data.putInt("what", 50019);
		data.putString("receiver_action", "com.welsatro.pocketschool.patriarch.main");
		broadcastIntent.putExtras(data);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The warning bar is hidden when networkAvailable is true and shown when it is false.
	 */
	public final void toggleNetWarning() {
		// networkAvailable is not changed here, so each call sets the same visibility and the
		// same syncing value. The update request is sent every time.
		if (networkAvailable) {
			netWarningLayout.setVisibility(View.GONE);
		} else {
			netWarningLayout.setVisibility(View.VISIBLE);
		}
		if (app != null) {
			// The syncing flag takes the value of networkAvailable as it stood before this call.
			app.syncing = networkAvailable;
		}
		requestUpdate();
	}
	
	/**
	 * Handles two request codes. For clearRequestCode, the result code picks a group: 1 is group1
	 * and the system row, through 6, which is group6 and the social row, and the same number is
	 * the type given to the database. Unlike syncSection, 3 is group3 and 5 is group5. The count
	 * is zeroed in the field and in the shared group, the badge is hidden, and "isClearData"
	 * (false when there is no data Intent) chooses between wiping the group and showing
	 * app.newestNotice. For detailRequestCode, the chat row is updated. Any other code does
	 * nothing beyond super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (clearRequestCode == requestCode) {
			boolean clearData = false;
			if (data != null) {
				clearData = data.getBooleanExtra("isClearData", false);
			}
			switch (resultCode) {
				case 1:
					systemCount = 0;
					if (app != null
							&& app.classInfo != null
							&& app.classInfo.group1 != null) {
						app.classInfo.group1.count = 0;
					}
					systemNotifyCountText.setVisibility(View.GONE);
					// Wiping deletes the stored rows for this school and type 1 through a database
					// object released straight away. The head item is then blanked in place rather
					// than removed: with title and content null, a later refreshSystemNotify shows
					// "暂无消息", and with sendTime null it leaves the time text, which is emptied
					// here, alone.
					if (clearData) {
						LatestNotificationDatabase db = new LatestNotificationDatabase(this);
						db.deleteByAccountType(app.schoolCode, 1);
						db.release();
						if (app != null
								&& app.classInfo != null
								&& app.classInfo.group1 != null
								&& app.classInfo.group1.items != null
								&& app.classInfo.group1.items.size()>0) {
							NotificationItem item = app.classInfo.group1.items.getFirst();
							if (item != null) {
								item.title = null;
								item.content = null;
								item.sendTime = null;
							}
						}
						systemNotifyTimeText.setText("");
						systemNotifyDetailText.setText("暂无消息");
					} else {
						if (app != null && app.newestNotice != null) {
							// Without clearing, the item the application holds in newestNotice
							// becomes the preview. This only happens if its id differs from the
							// one last shown for key 9000.
							if (lastShownIds.get(9000) == null
									|| ((Integer)lastShownIds.get(9000)).intValue() != app.newestNotice.id) {
								lastShownIds.put(9000, app.newestNotice.id);
								// An empty title leaves the old preview text; unlike the refresh
								// methods, there is no fallback to content here.
								if (app.newestNotice.title!=null&&app.newestNotice.title.length()>0) {
									systemNotifyDetailText.setText(app.newestNotice.title);
								}
								if (app.newestNotice.sendTime!=null&&app.newestNotice.sendTime.length()>0) {
									systemNotifyTimeText.setText(app.newestNotice.sendTime.replace(" ", "\n"));
								}
								// Skipped when the group itself is null; the preview and time
								// above are still updated.
								if (app.classInfo.group1 != null) {
									if (app.classInfo.group1.items != null) {
										// poll() drops the head of the list (if any), and the new
										// item takes its place at the head, where the row reads the
										// newest item.
										app.classInfo.group1.items.poll();
									} else {
										// A group with no list gets a new one, so the notice
										// becomes its only item.
										app.classInfo.group1.items = new LinkedList<NotificationItem>();
									}
									app.classInfo.group1.items.addFirst(app.newestNotice);
								}
							}
						}
					}
					break;
				// Same steps as case 1 for group2, the school row, database type 2 and key 9001.
				case 2:
					schoolCount = 0;
					if (app != null
							&& app.classInfo != null
							&& app.classInfo.group2 != null) {
						app.classInfo.group2.count = 0;
					}
					schoolNotifyCountText.setVisibility(View.GONE);
					if (clearData) {
						LatestNotificationDatabase db = new LatestNotificationDatabase(this);
						db.deleteByAccountType(app.schoolCode, 2);
						db.release();
						if (app != null
								&& app.classInfo != null
								&& app.classInfo.group2 != null
								&& app.classInfo.group2.items != null
								&& app.classInfo.group2.items.size()>0) {
							NotificationItem item = app.classInfo.group2.items.getFirst();
							if (item != null) {
								item.title = null;
								item.content = null;
								item.sendTime = null;
							}
						}
						schoolNotifyTimeText.setText("");
						schoolNotifyDetailText.setText("暂无消息");
					} else {
						if (app != null && app.newestNotice != null) {
							if (lastShownIds.get(9001) == null
									|| ((Integer)lastShownIds.get(9001)).intValue() != app.newestNotice.id) {
								lastShownIds.put(9001, app.newestNotice.id);
								if (app.newestNotice.title!=null&&app.newestNotice.title.length()>0) {
									schoolNotifyDetailText.setText(app.newestNotice.title);
								}
								if (app.newestNotice.sendTime!=null&&app.newestNotice.sendTime.length()>0) {
									schoolNotifyTimeText.setText(app.newestNotice.sendTime.replace(" ", "\n"));
								}
								if (app.classInfo.group2 != null) {
									if (app.classInfo.group2.items != null) {
										app.classInfo.group2.items.poll();
									} else {
										app.classInfo.group2.items = new LinkedList<NotificationItem>();
									}
									app.classInfo.group2.items.addFirst(app.newestNotice);
								}
							}
						}
					}
					break;
				// Same steps as case 1 for group3, the teachNews row, database type 3 and key
				// 9002; syncSection numbers this group 5.
				case 3:
					teachNewsCount = 0;
					if (app != null
							&& app.classInfo != null
							&& app.classInfo.group3 != null) {
						app.classInfo.group3.count = 0;
					}
					teachNewsCountText.setVisibility(View.GONE);
					if (clearData) {
						LatestNotificationDatabase db = new LatestNotificationDatabase(this);
						db.deleteByAccountType(app.schoolCode, 3);
						db.release();
						if (app != null
								&& app.classInfo != null
								&& app.classInfo.group3 != null
								&& app.classInfo.group3.items != null
								&& app.classInfo.group3.items.size()>0) {
							NotificationItem item = app.classInfo.group3.items.getFirst();
							if (item != null) {
								item.title = null;
								item.content = null;
								item.sendTime = null;
							}
						}
						teachNewsTimeText.setText("");
						teachNewsDetailText.setText("暂无消息");
					} else {
						if (app != null && app.newestNotice != null) {
							if (lastShownIds.get(9002) == null
									|| ((Integer)lastShownIds.get(9002)).intValue() != app.newestNotice.id) {
								lastShownIds.put(9002, app.newestNotice.id);
								if (app.newestNotice.title!=null&&app.newestNotice.title.length()>0) {
									teachNewsDetailText.setText(app.newestNotice.title);
								}
								if (app.newestNotice.sendTime!=null&&app.newestNotice.sendTime.length()>0) {
									teachNewsTimeText.setText(app.newestNotice.sendTime.replace(" ", "\n"));
								}
								if (app.classInfo.group3 != null) {
									if (app.classInfo.group3.items != null) {
										app.classInfo.group3.items.poll();
									} else {
										app.classInfo.group3.items = new LinkedList<NotificationItem>();
									}
									app.classInfo.group3.items.addFirst(app.newestNotice);
								}
							}
						}
					}
					break;
				// Same steps as case 1 for group4, the class row, database type 4 and key 9003;
				// syncSection numbers this group 3.
				case 4:
					classCount = 0;
					if (app != null
							&& app.classInfo != null
							&& app.classInfo.group4 != null) {
						app.classInfo.group4.count = 0;
					}
					classNotifyCountText.setVisibility(View.GONE);
					if (clearData) {
						LatestNotificationDatabase db = new LatestNotificationDatabase(this);
						db.deleteByAccountType(app.schoolCode, 4);
						db.release();
						if (app != null
								&& app.classInfo != null
								&& app.classInfo.group4 != null
								&& app.classInfo.group4.items != null
								&& app.classInfo.group4.items.size()>0) {
							NotificationItem item = app.classInfo.group4.items.getFirst();
							if (item != null) {
								item.title = null;
								item.content = null;
								item.sendTime = null;
							}
						}
						classNotifyTimeText.setText("");
						classNotifyDetailText.setText("暂无消息");
					} else {
						if (app != null && app.newestNotice != null) {
							if (lastShownIds.get(9003) == null
									|| ((Integer)lastShownIds.get(9003)).intValue() != app.newestNotice.id) {
								lastShownIds.put(9003, app.newestNotice.id);
								if (app.newestNotice.title!=null&&app.newestNotice.title.length()>0) {
									classNotifyDetailText.setText(app.newestNotice.title);
								}
								if (app.newestNotice.sendTime!=null&&app.newestNotice.sendTime.length()>0) {
									classNotifyTimeText.setText(app.newestNotice.sendTime.replace(" ", "\n"));
								}
								if (app.classInfo.group4 != null) {
									if (app.classInfo.group4.items != null) {
										app.classInfo.group4.items.poll();
									} else {
										app.classInfo.group4.items = new LinkedList<NotificationItem>();
									}
									app.classInfo.group4.items.addFirst(app.newestNotice);
								}
							}
						}
					}
					break;
				// Same steps as case 1 for group5, the teachInfo row, database type 5 and key
				// 9004.
				case 5:
					teachInfoCount = 0;
					if (app != null
							&& app.classInfo != null
							&& app.classInfo.group5 != null) {
						app.classInfo.group5.count = 0;
					}
					teachInfoCountText.setVisibility(View.GONE);
					if (clearData) {
						LatestNotificationDatabase db = new LatestNotificationDatabase(this);
						db.deleteByAccountType(app.schoolCode, 5);
						db.release();
						if (app != null
								&& app.classInfo != null
								&& app.classInfo.group5 != null
								&& app.classInfo.group5.items != null
								&& app.classInfo.group5.items.size()>0) {
							NotificationItem item = app.classInfo.group5.items.getFirst();
							if (item != null) {
								item.title = null;
								item.content = null;
								item.sendTime = null;
							}
						}
						teachInfoTimeText.setText("");
						teachInfoDetailText.setText("暂无消息");
					} else {
						if (app != null && app.newestNotice != null) {
							if (lastShownIds.get(9004) == null
									|| ((Integer)lastShownIds.get(9004)).intValue() != app.newestNotice.id) {
								lastShownIds.put(9004, app.newestNotice.id);
								if (app.newestNotice.title!=null&&app.newestNotice.title.length()>0) {
									teachInfoDetailText.setText(app.newestNotice.title);
								}
								if (app.newestNotice.sendTime!=null&&app.newestNotice.sendTime.length()>0) {
									teachInfoTimeText.setText(app.newestNotice.sendTime.replace(" ", "\n"));
								}
								if (app.classInfo.group5 != null) {
									if (app.classInfo.group5.items != null) {
										app.classInfo.group5.items.poll();
									} else {
										app.classInfo.group5.items = new LinkedList<NotificationItem>();
									}
									app.classInfo.group5.items.addFirst(app.newestNotice);
								}
							}
						}
					}
					break;
				// Same steps as case 1 for group6, the social row, database type 6 and key 9005.
				case 6:
					socialCount = 0;
					if (app != null
							&& app.classInfo != null
							&& app.classInfo.group6 != null) {
						app.classInfo.group6.count = 0;
					}
					socialInfoCountText.setVisibility(View.GONE);
					if (clearData) {
						LatestNotificationDatabase db = new LatestNotificationDatabase(this);
						db.deleteByAccountType(app.schoolCode, 6);
						db.release();
						if (app != null
								&& app.classInfo != null
								&& app.classInfo.group6 != null
								&& app.classInfo.group6.items != null
								&& app.classInfo.group6.items.size()>0) {
							NotificationItem item = app.classInfo.group6.items.getFirst();
							if (item != null) {
								item.title = null;
								item.content = null;
								item.sendTime = null;
							}
						}
						socialInfoTimeText.setText("");
						socialInfoDetailText.setText("暂无消息");
					} else {
						if (app != null && app.newestNotice != null) {
							if (lastShownIds.get(9005) == null
									|| ((Integer)lastShownIds.get(9005)).intValue() != app.newestNotice.id) {
								lastShownIds.put(9005, app.newestNotice.id);
								if (app.newestNotice.title!=null&&app.newestNotice.title.length()>0) {
									socialInfoDetailText.setText(app.newestNotice.title);
								}
								if (app.newestNotice.sendTime!=null&&app.newestNotice.sendTime.length()>0) {
									socialInfoTimeText.setText(app.newestNotice.sendTime.replace(" ", "\n"));
								}
								if (app.classInfo.group6 != null) {
									if (app.classInfo.group6.items != null) {
										app.classInfo.group6.items.poll();
									} else {
										app.classInfo.group6.items = new LinkedList<NotificationItem>();
									}
									app.classInfo.group6.items.addFirst(app.newestNotice);
								}
							}
						}
					}
					break;
			}
		} else if (detailRequestCode == requestCode) {
			// Result 30 is passed on as what 50020 to the maintab action, and the row is not
			// changed.
			if (resultCode == 30) {
				sendMainBroadcast("com.welsatro.pocketschool.patriarch.maintab", 50020);
			} else {
				// Every other result first zeroes talkData's unread count and hides the badge on
				// currentItemView.
				if (currentItemView != null && app.talkData != null) {
					app.talkData.count = 0;
					TextView countView = (TextView)currentItemView.findViewById(R.id.notification_item_messagenum_tv);
					countView.setVisibility(View.GONE);
					// Only result 20 rewrites the preview. It shows talkData's newest message with
					// the same "我：" rule as bindNotificationItem, or empties preview and time when
					// there are no messages, then moves the row to index 7.
					if (resultCode == 20) {
						if (app != null && app.talkData != null) {
							TextView contentView = (TextView)currentItemView.findViewById(R.id.notification_item_messagedetail_tv);
							TextView timeView = (TextView)currentItemView.findViewById(R.id.notification_item_messagetime_tv);
							if (app.talkData.messages != null
								&& app.talkData.messages.size()>0) {
								currentMessage = app.talkData.messages.getFirst();
								if (app.userId != null && currentMessage.fromUser != null 
										&& currentMessage.fromUser.equals(app.userId)
										&& currentMessage.content != null && currentMessage.content.length() > 0
										&& currentMessage.content.indexOf("我：") < 0) {
									contentView.setText("我：" + currentMessage.content);
								} else {
									contentView.setText(currentMessage.content);
								}
								if (currentMessage.sendTime!=null&&currentMessage.sendTime.length()>0) {
									timeView.setText(currentMessage.sendTime.replace(" ", "\n"));
								}
							} else {
								contentView.setText("");
								timeView.setText("");
							}
							if (scrollContainer != null) {
								scrollContainer.removeView(currentItemView);
								scrollContainer.addView(currentItemView, 7);
							}
							// The old settingsData entry for this account has its head message
							// content set to the text on screen, prefix included. The entry is
							// then removed, and talkData goes to the end of the list even when
							// nothing matched.
							for (Iterator i=app.settingsData.items.iterator(); i.hasNext();) {
								Contact oldContact = (Contact)i.next();
								if (app.talkData.account.equals(oldContact.account)) {
									if (oldContact.messages != null && oldContact.messages.size()>0) {
										oldContact.messages.getFirst().content = contentView.getText().toString();
									}
									app.settingsData.items.remove(oldContact);
									break;
								}
							}
							app.settingsData.items.add(app.talkData);
						}
					}
				}
			}
		}

	}
	
    /**
     * The window type is set to TYPE_KEYGUARD before super attaches the window. onKeyDown below
     * tests for KEYCODE_HOME, which ordinary application windows do not normally receive.
     */
    @Override  
    public void onAttachedToWindow() {  
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
    }

	/**
	 * Builds the screen in a set order. It reads application state and sets up the ringtone
	 * player, takes the two id maps, and loads classInfo from the local database when the
	 * application has none. It then builds the top bar and the seven fixed rows, attaches
	 * listeners, refreshes every fixed row and the contact rows, and starts the update service.
	 * The fixed rows must exist before loadNotificationItems, which inserts at index 7.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; the platform refuses it once content
        // has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patriarch_main_layout);
		app = (MyApplication)getApplication();
		// Read once here, so a later change to app.updateChecked does not reach syncSection until
		// the activity is created again.
		updateServiceEnabled = app.updateChecked;
		messageManager = app.getRequestService();
		// Only built here; the receiver is registered in onStart.
		if (receiver == null) {
			receiver = new PocketSchoolPatriarchReciver();
		}
		if (receiverFilter == null) {
			receiverFilter = new IntentFilter();
			receiverFilter.addAction("com.welsatro.pocketschool.patriarch.main");
		}
		try {
			// When the notification stream is muted at this point, the player keeps its data
			// source but is not prepared. Any exception is logged and onCreate goes on with
			// whatever player had been assigned.
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(this, alert);
            //判断是否为静音模式
            audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
	            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
	            ringtonePlayer.prepare();
            }
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(tag, "***********initRing************");
		}

		// notificationViews starts empty for each activity, because the rows it points to belong
		// to this activity's container.
		lastShownIds = app.getTempMap();
		notificationViews = new HashMap();
		lastMessageIds = app.getCacheMap();
		
		if (app.classInfo == null) {
			LatestNotificationDatabase db = new LatestNotificationDatabase(this);
			// The newest stored notices for this school become the application's classInfo.
			app.classInfo = db.loadLatest(app.schoolCode);
			db.release();
			// The newest items saved at the last exit were shown then, so only a newer one brings a
			// row the user hid back.
			NotifGroup[] groups = {app.classInfo.group1, app.classInfo.group2, app.classInfo.group3,
					app.classInfo.group4, app.classInfo.group5, app.classInfo.group6};
			// Index i seeds group i+1 under key 9000+i; for example, group4 goes to 9003, the
			// class row's id. Key 9006 for the curriculum is not seeded, so refreshTodayCurriculum
			// records its id on the first call.
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] != null && groups[i].items != null && groups[i].items.size() > 0) {
					lastShownIds.put(9000 + i, groups[i].items.getFirst().id);
				}
			}
		}
		
		topBar = (RelativeLayout)findViewById(R.id.main_top_include);
		topBackButton = (Button)topBar.findViewById(R.id.top_back_btn);
		topNameText = (TextView)topBar.findViewById(R.id.top_name_tv);
		topRightButton = (Button)topBar.findViewById(R.id.top_right_btn);
		refreshButton = (ImageView)topBar.findViewById(R.id.refresh_btn);
		// The refresh button is shown and uses the shared clickListener; the back and right
		// buttons are hidden on this screen.
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(clickListener);
		topBackButton.setVisibility(View.GONE);
		// The title is the app name followed by "（家长）".
		topNameText.setText(new StringBuilder().append(getString(R.string.app_name)).append("（家长）").toString());
		topRightButton.setVisibility(View.GONE);
		
		schoolNameText = (TextView)findViewById(R.id.main_school_name_tv);
		userNameText = (TextView)findViewById(R.id.main_user_name_tv);
		// Without login details, both texts keep the layout's values.
		if (app != null && app.loginInfo != null
				&& app.loginInfo.detail != null) {
			schoolNameText.setText(app.loginInfo.detail.schoolName);
			userNameText.setText("学生：" + app.loginInfo.detail.name);
		}
		
		netWarningLayout = (RelativeLayout) findViewById(R.id.main_net_warning_rl);
		checkNetButton = (Button) findViewById(R.id.main_checknet_btn);
		// The warning bar starts hidden, with networkAvailable true.
		netWarningLayout.setVisibility(View.GONE);
		networkAvailable = true;
				
		scrollContainer = (LinearLayout) findViewById(R.id.main_scroll_ll);
		LayoutInflater inflater = LayoutInflater.from(this);
		systemNotifyView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		// The view id 9000 is the same number as this row's key in lastShownIds. Each fixed row is
		// appended in turn, so the seven rows take indexes 0 to 6.
		systemNotifyView.setId(9000);
		systemNotifyHeadImage = (ImageView)systemNotifyView.findViewById(R.id.notification_item_headimage_iv);
		systemNotifyCountText = (TextView)systemNotifyView.findViewById(R.id.notification_item_messagenum_tv);
		systemNotifyTypeText = (TextView)systemNotifyView.findViewById(R.id.notification_item_messagetype_tv);
		systemNotifyDetailText = (TextView)systemNotifyView.findViewById(R.id.notification_item_messagedetail_tv);
		systemNotifyTimeText = (TextView)systemNotifyView.findViewById(R.id.notification_item_messagetime_tv);
		systemNotifyHeadImage.setBackgroundResource(R.drawable.systeml_notify_tag);
		systemNotifyTypeText.setText(R.string.system_notify);
		systemNotifyDetailText.setText("暂无消息");
		scrollContainer.addView(systemNotifyView);
		// A row the user hid stays GONE. A GONE view is still a child, so index 7 still falls
		// right after the fixed rows.
		if (app.classInfo != null) {
			if (app.classInfo.hidden1) {
				systemNotifyView.setVisibility(View.GONE);
			}
		}
		
		schoolNotifyView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		// Same setup as the system row, with id 9001 and hidden2.
		schoolNotifyView.setId(9001);
		schoolNotifyHeadImage = (ImageView)schoolNotifyView.findViewById(R.id.notification_item_headimage_iv);
		schoolNotifyCountText = (TextView)schoolNotifyView.findViewById(R.id.notification_item_messagenum_tv);
		schoolNotifyTypeText = (TextView)schoolNotifyView.findViewById(R.id.notification_item_messagetype_tv);
		schoolNotifyDetailText = (TextView)schoolNotifyView.findViewById(R.id.notification_item_messagedetail_tv);
		schoolNotifyTimeText = (TextView)schoolNotifyView.findViewById(R.id.notification_item_messagetime_tv);
		schoolNotifyHeadImage.setBackgroundResource(R.drawable.school_notify_tag);
		schoolNotifyTypeText.setText(R.string.school_notify);
		schoolNotifyDetailText.setText("暂无消息");
		scrollContainer.addView(schoolNotifyView);
		if (app.classInfo != null) {
			if (app.classInfo.hidden2) {
				schoolNotifyView.setVisibility(View.GONE);
			}
		}

		teachNewsView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		// Same setup, with id 9002 and hidden3.
		teachNewsView.setId(9002);
		teachNewsHeadImage = (ImageView)teachNewsView.findViewById(R.id.notification_item_headimage_iv);
		teachNewsCountText = (TextView)teachNewsView.findViewById(R.id.notification_item_messagenum_tv);
		teachNewsTypeText = (TextView)teachNewsView.findViewById(R.id.notification_item_messagetype_tv);
		teachNewsDetailText = (TextView)teachNewsView.findViewById(R.id.notification_item_messagedetail_tv);
		teachNewsTimeText = (TextView)teachNewsView.findViewById(R.id.notification_item_messagetime_tv);
		teachNewsHeadImage.setBackgroundResource(R.drawable.teach_news);
		teachNewsTypeText.setText(R.string.teach_news);
		teachNewsDetailText.setText("暂无消息");
		scrollContainer.addView(teachNewsView);
		if (app.classInfo != null) {
			if (app.classInfo.hidden3) {
				teachNewsView.setVisibility(View.GONE);
			}
		}
		
		classNotifyView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		// Same setup, with id 9003 and hidden4.
		classNotifyView.setId(9003);
		classNotifyHeadImage = (ImageView)classNotifyView.findViewById(R.id.notification_item_headimage_iv);
		classNotifyCountText = (TextView)classNotifyView.findViewById(R.id.notification_item_messagenum_tv);
		classNotifyTypeText = (TextView)classNotifyView.findViewById(R.id.notification_item_messagetype_tv);
		classNotifyDetailText = (TextView)classNotifyView.findViewById(R.id.notification_item_messagedetail_tv);
		classNotifyTimeText = (TextView)classNotifyView.findViewById(R.id.notification_item_messagetime_tv);
		classNotifyHeadImage.setBackgroundResource(R.drawable.class_notify_tag);
		classNotifyTypeText.setText(R.string.class_notify);
		classNotifyDetailText.setText("暂无消息");
		scrollContainer.addView(classNotifyView);
		if (app.classInfo != null) {
			if (app.classInfo.hidden4) {
				classNotifyView.setVisibility(View.GONE);
			}
		}
		
		teachInfoView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		// Same setup, with id 9004 and hidden5.
		teachInfoView.setId(9004);
		teachInfoHeadImage = (ImageView)teachInfoView.findViewById(R.id.notification_item_headimage_iv);
		teachInfoCountText = (TextView)teachInfoView.findViewById(R.id.notification_item_messagenum_tv);
		teachInfoTypeText = (TextView)teachInfoView.findViewById(R.id.notification_item_messagetype_tv);
		teachInfoDetailText = (TextView)teachInfoView.findViewById(R.id.notification_item_messagedetail_tv);
		teachInfoTimeText = (TextView)teachInfoView.findViewById(R.id.notification_item_messagetime_tv);
		teachInfoHeadImage.setBackgroundResource(R.drawable.teachinfo_tag);
		teachInfoTypeText.setText(R.string.teach_info);
		teachInfoDetailText.setText("暂无消息");
		scrollContainer.addView(teachInfoView);
		if (app.classInfo != null) {
			if (app.classInfo.hidden5) {
				teachInfoView.setVisibility(View.GONE);
			}
		}
		
		socialInfoView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		// Same setup, with id 9005 and hidden6.
		socialInfoView.setId(9005);
		socialInfoHeadImage = (ImageView)socialInfoView.findViewById(R.id.notification_item_headimage_iv);
		socialInfoCountText = (TextView)socialInfoView.findViewById(R.id.notification_item_messagenum_tv);
		socialInfoTypeText = (TextView)socialInfoView.findViewById(R.id.notification_item_messagetype_tv);
		socialInfoDetailText = (TextView)socialInfoView.findViewById(R.id.notification_item_messagedetail_tv);
		socialInfoTimeText = (TextView)socialInfoView.findViewById(R.id.notification_item_messagetime_tv);
		socialInfoHeadImage.setBackgroundResource(R.drawable.socialinfo_tag);
		socialInfoTypeText.setText(R.string.social_info);
		socialInfoDetailText.setText("暂无消息");
		scrollContainer.addView(socialInfoView);
		if (app.classInfo != null) {
			if (app.classInfo.hidden6) {
				socialInfoView.setVisibility(View.GONE);
			}
		}
		
		curriculumView = inflater.inflate(R.layout.patriarch_notification_item_layout, null);
		curriculumView.setId(9006);
		curriculumHeadImage = (ImageView)curriculumView.findViewById(R.id.notification_item_headimage_iv);
		curriculumCountText = (TextView)curriculumView.findViewById(R.id.notification_item_messagenum_tv);
		curriculumTypeText = (TextView)curriculumView.findViewById(R.id.notification_item_messagetype_tv);
		curriculumDetailText = (TextView)curriculumView.findViewById(R.id.notification_item_messagedetail_tv);
		curriculumTimeText = (TextView)curriculumView.findViewById(R.id.notification_item_messagetime_tv);
		curriculumHeadImage.setBackgroundResource(R.drawable.todaycurriculum_tag);
		curriculumTypeText.setText(R.string.today_curriculum);
		curriculumDetailText.setText("暂无消息");
		// The curriculum badge is hidden here and no method in this class shows it again.
		curriculumCountText.setVisibility(View.GONE);
		scrollContainer.addView(curriculumView);
		if (app.classInfo != null) {
			if (app.classInfo.hidden7) {
				curriculumView.setVisibility(View.GONE);
			}
		}
		
		// Queues refreshWhat to handler.
		handler.sendEmptyMessage(refreshWhat);
		
		// All seven fixed rows share one click listener and one long-click listener.
		checkNetButton.setOnClickListener(clickListener);
		systemNotifyView.setOnClickListener(clickListener);
		schoolNotifyView.setOnClickListener(clickListener);
		teachNewsView.setOnClickListener(clickListener);
		classNotifyView.setOnClickListener(clickListener);
		teachInfoView.setOnClickListener(clickListener);
		socialInfoView.setOnClickListener(clickListener);
		curriculumView.setOnClickListener(clickListener);
		systemNotifyView.setOnLongClickListener(longClickListener);
		schoolNotifyView.setOnLongClickListener(longClickListener);
		teachNewsView.setOnLongClickListener(longClickListener);
		classNotifyView.setOnLongClickListener(longClickListener);
		teachInfoView.setOnLongClickListener(longClickListener);
		socialInfoView.setOnLongClickListener(longClickListener);
		curriculumView.setOnLongClickListener(longClickListener);
		
		// The first refresh of the fixed rows is skipped when classInfo is still null. Passing
		// false keeps a curriculum row the user hid from being shown at startup.
		if (app.classInfo != null) {
			refreshSystemNotify();
			refreshSchoolNotify();
			refreshTeachNewsNotify();
			refreshClassNotify();
			refreshTeachInfoNotify();
			refreshSocialNotify();
			refreshTodayCurriculum(false);
		}
		
		// Contact rows are bound last, once the seven fixed rows are in place.
		if (app.settingsData != null) {
			loadNotificationItems();
		}

        // clearRestartFlag runs on every creation of this activity.
        SettingsPrefs setting = new SettingsPrefs();
        setting.clearRestartFlag(this);
        
		// The update service is started by action on each creation.
		Intent intent = new Intent("com.welsatro.pocketschool.patriarch.updateservice.start");
		startService(intent);
	}
	
	/**
	 * Builds the dialogs for deleteDialogId and clearDialogId from dialogTitle. The delete dialog
	 * is only built when dialogTitle is non-null, otherwise null is returned for it. The clear
	 * dialog is built even with a null title, and any other id returns null. When a dialog is
	 * shown through showDialog, the platform builds each id once and reuses it, so a later
	 * dialogTitle does not change a dialog already built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
			case deleteDialogId:
				if (dialogTitle!=null) {
					builder = 
						new AlertDialog.Builder(this).setTitle(dialogTitle)
						.setPositiveButton("删除", new DeleteNoticeConfirmListener(this))
						.setNegativeButton("取消", new DismissDialogListener(this))
						.setCancelable(true);
				}
				break;
			case clearDialogId:
				builder = 
					new AlertDialog.Builder(this).setTitle(dialogTitle)
					.setPositiveButton("删除", new RemoveItemConfirmListener(this))
					.setNegativeButton("取消", new NoOpDialogListener(this))
					.setCancelable(true);
				break;
		}
		if (builder != null) {
			alertDialog = builder.create();
		}
		return alertDialog;
	}
	
	/**
	 * Unregisters the receiver that onStart registered, and releases the ringtone player unless
	 * releaseViews already did.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (ringtonePlayer != null) {
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
		receiverFilter = null;
		receiver = null;
		Log.e("onDestroy", "----------MainActivity onDestroy----------------");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are handed to the main tab through broadcast 50021 and consumed here;
		// other keys go on to the platform.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (app != null) {
				sendMainBroadcast("com.welsatro.pocketschool.patriarch.maintab", 50021);
			}
			// Back and Home return true even when app is null, so the default Back handling never
			// runs for this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only logs; nothing is rebuilt on restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(tag, "**************onRestart********************");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver and filter are normally still there from onCreate; onDestroy nulls them, so
		// these checks only build them when they are missing.
		if (receiver == null) {
			receiver = new PocketSchoolPatriarchReciver();
		}
		if (receiverFilter == null) {
			receiverFilter = new IntentFilter();
			receiverFilter.addAction("com.welsatro.pocketschool.patriarch.main");
		}
		// The receiver is registered at the first onStart only and unregistered in onDestroy. It
		// can therefore still receive broadcasts while the activity is stopped.
		if (!receiverRegistered) {
			this.registerReceiver(receiver, receiverFilter);
			receiverRegistered = true;
		}
		Log.e(tag, "**************onStart********************");
	}
	
	/**
	 * Nothing is released on stop; rows, player and receiver are kept until releaseViews or
	 * onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(tag, "**************onStop********************");
	}
}
