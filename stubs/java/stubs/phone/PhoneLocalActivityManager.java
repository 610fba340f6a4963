/*
 * Keeps the embedded activities by id in start order and the group's lifecycle level in state.
 * Each dispatch call sets that level, and move walks each child up or down toward it one stage at
 * a time. startActivity destroys and rebuilds a child whose intent differs.
 */
package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for android.app.LocalActivityManager (the tabs' activities of an ActivityGroup / TabActivity):
 * the real one needs the system's ActivityThread.startActivityNow. Each embedded activity is built with
 * Robolectric as the child of the group (getParent(), its window inside the group's window, its
 * startActivityForResult going through the group) and follows the group's state as the real one does:
 * created with the group, resumed and paused with it; in single mode (TabActivity) only the current one
 * is resumed, the one left is paused.
 */
@Implements(LocalActivityManager.class)
public class PhoneLocalActivityManager {

	static final int INITIALIZING = 0, CREATED = 1, STARTED = 2, RESUMED = 3, DESTROYED = 4;

	static final class Child {
		String id;
		Intent intent;
		ActivityController<? extends Activity> controller;
		int state = INITIALIZING;
		boolean started;
	}

	@RealObject
	private LocalActivityManager real;
	private final Map<String, Child> children = new LinkedHashMap<>();
	private Child current;
	private int state = INITIALIZING;

	private Activity parent() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	private boolean singleMode() {
		return ReflectionHelpers.<Boolean>getField(real, "mSingleMode");
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (state == INITIALIZING) {
			throw new IllegalStateException("Activities can't be added until the containing group has been created.");
		}
		Child child = children.get(id);
		if (singleMode() && current != null && current != child) {
			move(current, Math.min(state, STARTED));
		}
		if (child != null && !child.intent.filterEquals(intent)) {
			move(child, DESTROYED);
			children.remove(id);
			child = null;
		}
		if (child == null) {
			child = build(id, intent);
			children.put(id, child);
		}
		current = child;
		move(child, state);
		return child.controller.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private Child build(String id, Intent intent) {
		Activity parent = parent();
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = parent.getPackageManager().resolveActivity(intent, 0);
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(component.getClassName(), false, parent.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		Child child = new Child();
		child.id = id;
		child.intent = intent;
		child.controller = Robolectric.buildActivity(type, intent);
		Activity activity = child.controller.get();
		Phone.device(activity);
		// what Activity.attach does for an embedded activity
		ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
		ReflectionHelpers.setField(Activity.class, activity, "mEmbeddedID", id);
		shadowOf(activity).setParent(parent);
		activity.getWindow().setContainer(parent.getWindow());
		child.controller.create();
		child.state = CREATED;
		return child;
	}

	private static void move(Child child, int target) {
		ActivityController<? extends Activity> c = child.controller;
		if (target > child.state && target != DESTROYED) {
			if (child.state == CREATED) {
				if (!child.started) {
					c.start().postCreate(null);
					child.started = true;
				} else {
					c.restart();
				}
				child.state = STARTED;
			}
			if (target == RESUMED && child.state == STARTED) {
				c.resume();
				child.state = RESUMED;
			}
			return;
		}
		if (child.state == RESUMED && target < RESUMED) {
			c.pause();
			child.state = STARTED;
		}
		if (child.state == STARTED && target < STARTED) {
			c.stop();
			child.state = CREATED;
		}
		if (target == DESTROYED && child.state != DESTROYED) {
			c.destroy();
			child.state = DESTROYED;
		}
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		Child child = children.remove(id);
		if (child == null) {
			return null;
		}
		if (finish) {
			ReflectionHelpers.setField(Activity.class, child.controller.get(), "mFinished", true);
		}
		move(child, DESTROYED);
		if (child == current) {
			current = null;
		}
		return child.controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.controller.get();
	}

	@Implementation
	protected String getCurrentId() {
		return current == null ? null : current.id;
	}

	@Implementation
	protected Activity getActivity(String id) {
		Child child = children.get(id);
		return child == null ? null : child.controller.get();
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		// The saved Bundle is ignored, so no child's state is restored here, unlike the platform's
		// LocalActivityManager.
		this.state = CREATED;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// Always null in this stub, where the platform returns the children's saved instance
		// states and gives null only when none were saved.
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		state = RESUMED;
		if (singleMode()) {
			if (current != null) {
				move(current, RESUMED);
			}
		} else {
			for (Child child : new ArrayList<>(children.values())) {
				move(child, RESUMED);
			}
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		state = STARTED;
		for (Child child : new ArrayList<>(children.values())) {
			if (child.state == RESUMED) {
				move(child, STARTED);
			}
		}
	}

	@Implementation
	protected void dispatchStop() {
		state = CREATED;
		for (Child child : new ArrayList<>(children.values())) {
			move(child, CREATED);
		}
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (Child child : new ArrayList<>(children.values())) {
			if (finishing) {
				ReflectionHelpers.setField(Activity.class, child.controller.get(), "mFinished", true);
			}
			move(child, DESTROYED);
		}
		children.clear();
		current = null;
		state = DESTROYED;
	}

	/** The embedded activities, in the order they were started (for the phone stand-in). */
	List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (Child child : children.values()) {
			list.add(child.controller.get());
		}
		return list;
	}
}
