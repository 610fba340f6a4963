package stubs.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for two things android.app.ContextImpl does on a phone and Robolectric does otherwise:
 * - the service-intent check: Robolectric refuses every implicit service intent, the platform only from
 *   targetSdkVersion 21 (LOLLIPOP) on;
 * - a registered receiver's onReceive gets the context that registered it (the Activity, Service or
 *   Application: LoadedApk.ReceiverDispatcher keeps the outer context), where Robolectric hands it the
 *   sender's context;
 * - registering the same receiver again with an equal filter adds nothing (ActivityManagerService keeps one
 *   per receiver: ReceiverList.containsFilter), where Robolectric would deliver each broadcast twice;
 * - a broadcast still queued for a receiver that has been unregistered is dropped.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PhoneContextImpl extends ShadowContextImpl {

	@RealObject
	private Context realContext;
	private final Map<BroadcastReceiver, List<BroadcastReceiver>> registered = new HashMap<>();

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}

	/** The app's receiver, called with the context that registered it. */
	static final class Registered extends BroadcastReceiver {
		final BroadcastReceiver receiver;
		final Context context;
		final IntentFilter filter;
		volatile boolean forgotten;

		Registered(BroadcastReceiver receiver, Context context, IntentFilter filter) {
			this.receiver = receiver;
			this.context = context;
			this.filter = filter;
		}

		@Override
		public void onReceive(Context sender, Intent intent) {
			if (forgotten) {
				return; // unregistered since the broadcast was queued: a phone drops it (ReceiverDispatcher.mForgotten)
			}
			receiver.setPendingResult(getPendingResult());
			receiver.onReceive(context, intent);
		}
	}

	/** The wrapper to register, or null when this receiver already has an equal filter here (the system keeps one). */
	private BroadcastReceiver registered(BroadcastReceiver receiver, IntentFilter filter) {
		Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
		synchronized (registered) {
			List<BroadcastReceiver> wrappers = registered.computeIfAbsent(receiver, r -> new ArrayList<>());
			for (BroadcastReceiver wrapper : wrappers) {
				if (IntentFilter.filterEquals(((Registered) wrapper).filter, filter)) {
					return null;
				}
			}
			BroadcastReceiver wrapper = new Registered(receiver, outer, filter);
			wrappers.add(wrapper);
			return wrapper;
		}
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver == null) {
			return super.registerReceiver(null, filter);
		}
		BroadcastReceiver wrapper = registered(receiver, filter);
		// A repeated registration gives null here without looking up a sticky broadcast, where the
		// platform still returns the matching sticky intent.
		return wrapper == null ? null : super.registerReceiver(wrapper, filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		if (receiver == null) {
			return super.registerReceiver(null, filter, flags);
		}
		BroadcastReceiver wrapper = registered(receiver, filter);
		return wrapper == null ? null : super.registerReceiver(wrapper, filter, flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
			Handler scheduler) {
		if (receiver == null) {
			return super.registerReceiver(null, filter, broadcastPermission, scheduler);
		}
		BroadcastReceiver wrapper = registered(receiver, filter);
		return wrapper == null ? null : super.registerReceiver(wrapper, filter, broadcastPermission, scheduler);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
			Handler scheduler, int flags) {
		if (receiver == null) {
			return super.registerReceiver(null, filter, broadcastPermission, scheduler, flags);
		}
		BroadcastReceiver wrapper = registered(receiver, filter);
		return wrapper == null ? null : super.registerReceiver(wrapper, filter, broadcastPermission, scheduler, flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		List<BroadcastReceiver> wrappers;
		synchronized (registered) {
			wrappers = registered.remove(receiver);
		}
		if (wrappers == null) {
			super.unregisterReceiver(receiver); // not registered here: fails as on a phone
			return;
		}
		for (BroadcastReceiver wrapper : wrappers) {
			((Registered) wrapper).forgotten = true;
			super.unregisterReceiver(wrapper);
		}
	}
}
