package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the phone the app runs on (inside a Robolectric test): the device (the manifest's
 * permissions granted, a device id, a mounted SD card, a connected network, sounds that play), the launcher, and the system's
 * part that Robolectric only records: services started (resolved by the manifest's intent-filters, one
 * instance per service), activities started (a back stack; a finished one destroyed and its result handed
 * to the one that asked for it), the main looper run along real time so that broadcasts, handler messages
 * and timers flow. Intents for other apps (browser, dialer, installer) are kept in {@link #external}.
 * It also sets the proxy and parser properties and starts the school server stand-in.
 */
public class Phone {

	public static final String DEVICE_ID = "358240051111110";

	public final Application app;
	/** intents that no activity of the app answers (ACTION_VIEW, ACTION_CALL ...): recorded, not started */
	public final List<Intent> external = new ArrayList<>();
	/** exceptions that escaped a thread of the app (on a phone: "the app has stopped") */
	public final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

	private final List<Screen> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private int startId;
	private long clock = System.nanoTime();
	private int toasts;
	private long toastAt;

	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		Screen caller;
		int requestCode = -1;
		String resultWho;
		boolean started, resumed, stopped, visible;
	}

	public Phone() {
		endEarlierProcess();
		property("http.proxyHost", "127.0.0.1");
		property("http.proxyPort", System.getProperty("school.port", "18080"));
		property("javax.xml.parsers.SAXParserFactory", "stubs.NsAwareSAXParserFactory");
		// each activity its own base context whose outer context is the activity, as on a phone
		property("robolectric.createActivityContexts", "true");
		stubs.SchoolServer.start();
		app = RuntimeEnvironment.getApplication();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				shadowOf(app).grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// a phone plays whatever sound it is given (the notification ringtone ...): here each is a one-second clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PhoneActivityTaskManager.requests.clear();
		java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet(); // an earlier test's app is not this one
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (e instanceof ThreadDeath) {
				return; // a thread of an earlier test's app, ended with its process
			}
			System.err.println("app crashed in thread " + thread.getName() + ":");
			e.printStackTrace();
			if (!earlier.contains(thread)) {
				crashes.add(e);
			}
		});
	}

	/** A new test is a new process: the threads an earlier test's app left running (pollers, timers, workers) end with
	 * the old one, as they would on a phone, so they can't reach this app (with broadcasts, for one). */
	@SuppressWarnings("deprecation")
	private static void endEarlierProcess() {
		Application application = RuntimeEnvironment.getApplication();
		String app = application.getPackageName() + ".";
		try { // the app's code: the package its components share
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
			List<android.content.pm.ComponentInfo> components = new ArrayList<>(List.of(info.activities));
			components.addAll(List.of(info.services));
			for (android.content.pm.ComponentInfo component : components) {
				while (!component.name.startsWith(app)) {
					app = app.substring(0, app.lastIndexOf('.', app.length() - 2) + 1);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		if (app.isEmpty()) {
			return;
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread thread = e.getKey();
			boolean ofApp = thread.getClass().getName().startsWith(app) || thread.getName().startsWith("Timer-");
			for (StackTraceElement frame : e.getValue()) {
				ofApp |= frame.getClassName().startsWith(app);
			}
			if (ofApp && thread != Thread.currentThread()) {
				thread.stop();
			}
		}
	}

	private static void property(String name, String value) {
		if (System.getProperty(name) == null) {
			System.setProperty(name, value);
		}
	}

	/** Taps the app's icon: the manifest's MAIN/LAUNCHER activity is started; returns the foreground activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		if (info == null) {
			throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(info.activityInfo.packageName, info.activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		open(intent, null, -1, null);
		step();
		return top();
	}

	/** Lets the phone run for the given time (the main looper along real time, the system's part served). */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds (true) or the timeout passes (false). */
	public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(10);
		}
	}

	/** Runs until the screen's texts stay the same for a second (at most timeoutMillis); returns them. */
	public List<String> settle(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		List<String> last = null;
		long since = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			step();
			List<String> now = texts();
			if (!now.equals(last)) {
				last = now;
				since = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - since >= 1000) {
				break;
			}
			sleep(20);
		}
		return texts();
	}

	/** One turn: the main looper runs what is due (its clock kept with real time), then the system's part. */
	public void step() {
		for (int turn = 0; turn < 50; turn++) {
			long now = System.nanoTime();
			long millis = Math.max(0, (now - clock) / 1000000);
			clock += millis * 1000000;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			if (ShadowToast.shownToastCount() != toasts) {
				toasts = ShadowToast.shownToastCount();
				toastAt = System.currentTimeMillis();
			}
			if (!crashes.isEmpty()) {
				throw new AssertionError("the app crashed", crashes.get(0));
			}
			if (!serve()) {
				return;
			}
		}
	}

	/** The system's part: services and activities the app asked for, finished activities. */
	private boolean serve() {
		boolean busy = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ComponentName component = serviceComponent(intent);
			ServiceController<? extends Service> service = component == null ? null : services.remove(component.getClassName());
			if (service != null) {
				service.destroy();
			}
			busy = true;
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				busy = true;
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
			busy = true;
		}
		List<Intent> started = new ArrayList<>();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			shadowOf(app).getNextStartedActivityForResult();
			started.add(0, intent); // Robolectric hands them out last first
		}
		for (Intent startedIntent : started) {
			intent = startedIntent;
			PhoneActivityTaskManager.Request request = PhoneActivityTaskManager.requests.remove(intent);
			Screen caller = null;
			if (request != null && request.requestCode >= 0) {
				for (Screen screen : stack) {
					if (screen.activity.getActivityToken() == request.resultTo) {
						caller = screen;
					}
				}
			}
			ComponentName component = activityComponent(intent);
			if (component == null) {
				external.add(intent);
			} else if (caller == null) {
				open(intent.getComponent() == null ? new Intent(intent).setComponent(component) : intent, null, -1, null);
			} else {
				open(intent.getComponent() == null ? new Intent(intent).setComponent(component) : intent, caller,
						request.requestCode, request.resultWho);
			}
			busy = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.activity instanceof ActivityGroup && !screen.activity.isFinishing()) {
				// a finishing embedded activity finishes its group (Activity.finish -> mParent.finishFromChild)
				for (Activity child : group(screen.activity).activities()) {
					if (child.isFinishing()) {
						screen.activity.finish();
						break;
					}
				}
			}
			if (screen.activity.isFinishing()) {
				close(screen);
				busy = true;
			}
		}
		Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && !top.resumed) {
			resume(top);
			busy = true;
		}
		return busy;
	}

	private static PhoneLocalActivityManager group(Activity activity) {
		return Shadow.extract(((ActivityGroup) activity).getLocalActivityManager());
	}

	private ComponentName serviceComponent(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	private ComponentName activityComponent(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getPackageName().equals(app.getPackageName()) ? intent.getComponent() : null;
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return info == null || !info.activityInfo.packageName.equals(app.getPackageName()) ? null
				: new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName component = serviceComponent(intent);
		if (component == null) {
			System.err.println("phone: Unable to start service " + intent + ": not found");
			return;
		}
		ServiceController<? extends Service> service = services.get(component.getClassName());
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) load(component.getClassName()), intent);
			// its own base context whose outer context is the service (ActivityThread.handleCreateService);
			// Robolectric gives it the application's, so a receiver it registers would get the Application
			Service instance = service.get();
			ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
			Context base = instance.createServiceBaseContext(thread, ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"));
			ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, instance));
			ReflectionHelpers.setField(ContextWrapper.class, instance, "mBase", base);
			service.create();
			services.put(component.getClassName(), service);
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	private Class<?> load(String name) {
		try {
			return Class.forName(name, false, app.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new activity on top of the stack: the one below is paused, then stopped once the new one shows. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent, Screen caller, int requestCode, String resultWho) {
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.resumed) {
			pause(below);
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.caller = caller;
		screen.requestCode = requestCode;
		screen.resultWho = resultWho;
		screen.controller = Robolectric.buildActivity((Class<? extends Activity>) load(intent.getComponent().getClassName()), intent);
		screen.activity = screen.controller.get();
		stack.add(screen);
		screen.controller.create();
		if (!screen.activity.isFinishing()) {
			resume(screen);
		}
		if (below != null && stack.contains(below) && !below.stopped && stack.get(stack.size() - 1) != below) {
			stop(below);
		}
	}

	private void resume(Screen screen) {
		if (!screen.started) {
			screen.controller.start();
			screen.started = true;
			if (screen.activity.isFinishing()) {
				return;
			}
			screen.controller.postCreate(null);
		} else if (screen.stopped) {
			screen.controller.restart();
			screen.stopped = false;
		}
		if (screen.activity.isFinishing()) {
			return;
		}
		screen.controller.resume();
		screen.resumed = true;
		if (!screen.visible) {
			screen.controller.visible();
			screen.visible = true;
		} else {
			screen.activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
		}
		screen.controller.windowFocusChanged(true);
	}

	private void pause(Screen screen) {
		screen.controller.windowFocusChanged(false);
		screen.controller.pause();
		screen.resumed = false;
	}

	private void stop(Screen screen) {
		if (screen.started && !screen.stopped) {
			screen.controller.stop();
			screen.stopped = true;
			if (screen.visible) {
				screen.activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
			}
		}
	}

	/** A finished activity: paused, its result to the one that asked for it, the one below resumed, then destroyed. */
	private void close(Screen screen) {
		boolean wasTop = stack.get(stack.size() - 1) == screen;
		if (screen.resumed) {
			pause(screen);
		}
		stack.remove(screen);
		if (screen.requestCode >= 0 && screen.caller != null && stack.contains(screen.caller)) {
			ShadowActivity finished = shadowOf(screen.activity);
			// as ActivityThread delivers it: through the caller's dispatchActivityResult, which an ActivityGroup
			// hands to its embedded activity (resultWho); Robolectric's receiveResult misses that override on SDK 35
			ReflectionHelpers.callInstanceMethod(Activity.class, screen.caller.activity, "dispatchActivityResult",
					ClassParameter.from(String.class, screen.resultWho),
					ClassParameter.from(int.class, screen.requestCode),
					ClassParameter.from(int.class, finished.getResultCode()),
					ClassParameter.from(Intent.class, finished.getResultIntent()),
					ClassParameter.from(ComponentCaller.class, null),
					ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		}
		if (wasTop && !stack.isEmpty()) {
			Screen top = stack.get(stack.size() - 1);
			if (!top.activity.isFinishing()) {
				resume(top);
			}
		}
		stop(screen);
		screen.controller.destroy();
	}

	/** The foreground activity (null when the app has no activity left). */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The current tab's activity when the foreground activity is a TabActivity / ActivityGroup, else null. */
	public Activity currentTabActivity() {
		Activity top = top();
		return top instanceof ActivityGroup ? ((ActivityGroup) top).getCurrentActivity() : null;
	}

	/** The services running now, by class name. */
	public Map<String, Service> services() {
		Map<String, Service> running = new LinkedHashMap<>();
		for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
			running.put(e.getKey(), e.getValue().get());
		}
		return running;
	}

	/** The windows on screen, bottom first: the foreground activity's, then its dialogs and popups. */
	public List<View> windows() {
		List<View> windows = new ArrayList<>();
		Activity top = top();
		if (top == null) {
			return windows;
		}
		View decor = top.getWindow().getDecorView();
		windows.add(decor);
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		int at = roots.indexOf(decor);
		Object token = at < 0 ? null : ((WindowManager.LayoutParams) decor.getLayoutParams()).token;
		for (int i = 0; at >= 0 && i < roots.size(); i++) {
			// a dialog shown in onCreate is added before the activity's window, yet shows above it (same token)
			boolean above = i > at || i < at && ((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).token == token;
			if (above && roots.get(i).getVisibility() == View.VISIBLE) {
				windows.add(roots.get(i));
			}
		}
		return windows;
	}

	/** All texts a person sees now, top to bottom (an empty field's hint, a password as dots): the foreground
	 * window's, its dialogs', and a toast still showing. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (View window : windows()) {
			List<TextView> views = new ArrayList<>();
			collect(window, views);
			Map<TextView, int[]> at = new java.util.HashMap<>();
			for (TextView view : views) {
				int[] xy = new int[2];
				view.getLocationOnScreen(xy);
				at.put(view, xy);
			}
			views.sort((a, b) -> at.get(a)[1] != at.get(b)[1] ? Integer.compare(at.get(a)[1], at.get(b)[1])
					: Integer.compare(at.get(a)[0], at.get(b)[0]));
			for (TextView view : views) {
				CharSequence shown = view.getText();
				if (shown.length() == 0) {
					shown = view.getHint(); // an empty field shows its hint
				} else if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
					shown = "\u2022".repeat(shown.length());
				}
				texts.add(shown.toString());
			}
		}
		if (toasts > 0 && System.currentTimeMillis() - toastAt
				< (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
			texts.add(ShadowToast.getTextOfLatestToast());
		}
		return texts;
	}

	private static void collect(View view, List<TextView> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
			views.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), views);
			}
		}
	}

	/** The view with this id that shows in the topmost window having one (dialogs first, then the current tab's). */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = find(windows.get(i), id);
			if (view != null) {
				return (T) view;
			}
		}
		return null;
	}

	// findViewById stops at an embedded activity's window (a root namespace): this walks into the tabs too
	private static View find(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap on the view (it must be on screen and enabled), then the phone runs a moment. */
	public void click(View view) {
		if (!view.isShown() || !view.isEnabled()) {
			throw new IllegalStateException("not on screen or disabled: " + view);
		}
		view.performClick();
		step();
	}

	/** A long press on the view (in a list: the list's OnItemLongClickListener, as on a phone). */
	public void longClick(View view) {
		if (!view.isShown()) {
			throw new IllegalStateException("not on screen: " + view);
		}
		view.performLongClick();
		step();
	}

	/** A tap on a list's row at this position (the row must be laid out on screen). */
	public void clickItem(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null || !list.isShown()) {
			throw new IllegalStateException("row " + position + " not on screen");
		}
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		step();
	}

	/** Types the text into the field (replacing what it holds). */
	public void type(EditText field, String text) {
		if (!field.isShown() || !field.isEnabled()) {
			throw new IllegalStateException("not on screen or disabled: " + field);
		}
		field.requestFocus();
		field.setText(text);
		field.setSelection(field.getText().length());
		step();
	}

	/** The back key: to the topmost dialog if one shows, else down the foreground window (focused tab first). */
	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** A key pressed and released on the topmost window. */
	public void key(int keyCode) {
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
		KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
		List<View> windows = windows();
		if (windows.isEmpty()) {
			return;
		}
		View window = windows.get(windows.size() - 1);
		window.dispatchKeyEvent(down);
		window.dispatchKeyEvent(up);
		step();
	}

	/** Saves the screen (the foreground window and its dialogs) as a PNG; needs @GraphicsMode(NATIVE). */
	public void screenshot(File png) throws java.io.IOException {
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		int width = metrics.widthPixels, height = metrics.heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xff000000);
		List<View> windows = windows();
		for (int i = 0; i < windows.size(); i++) {
			View window = windows.get(i);
			if (i == 0) {
				window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
				window.layout(0, 0, width, height);
				window.draw(canvas);
				continue;
			}
			WindowManager.LayoutParams lp = window.getLayoutParams() instanceof WindowManager.LayoutParams
					? (WindowManager.LayoutParams) window.getLayoutParams() : new WindowManager.LayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(((int) (lp.dimAmount * 255) << 24));
			}
			int w = window.getWidth(), h = window.getHeight();
			if (w == 0 || h == 0) {
				window.measure(View.MeasureSpec.makeMeasureSpec(width, lp.width == ViewGroup.LayoutParams.MATCH_PARENT
						? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(height, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
								? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
				w = window.getMeasuredWidth();
				h = window.getMeasuredHeight();
				window.layout(0, 0, w, h);
			}
			Rect at = new Rect();
			Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity, w, h, new Rect(0, 0, width, height),
					lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.draw(canvas);
			canvas.restore();
		}
		File dir = png.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
