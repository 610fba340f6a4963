package stubs.phone;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.Intent;
import android.os.IBinder;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the system's activity task manager as far as starting activities goes: it notes, for each
 * started intent, which activity asked for a result (resultTo, the caller's token, and resultWho, the
 * embedded activity of an ActivityGroup / TabActivity that asked), which Robolectric does not record.
 * Everything else answers as Robolectric's own stand-in does (an empty deep proxy).
 */
@Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
public class PhoneActivityTaskManager {

	/** What the system is told when an activity is started. */
	static final class Request {
		IBinder resultTo;
		String resultWho;
		int requestCode;
	}

	static final Map<Intent, Request> requests = Collections.synchronizedMap(new IdentityHashMap<>());

	@Implementation
	protected static IActivityTaskManager getService() {
		IActivityTaskManager fallback = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
		return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
				new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("startActivity") && args != null) {
						// startActivity(caller, callingPackage, callingFeatureId, intent, resolvedType,
						//               resultTo, resultWho, requestCode, flags, profilerInfo, options)
						for (int i = 0; i + 4 < args.length; i++) {
							if (args[i] instanceof Intent) {
								Request request = new Request();
								request.resultTo = (IBinder) args[i + 2];
								request.resultWho = (String) args[i + 3];
								request.requestCode = (Integer) args[i + 4];
								requests.put((Intent) args[i], request);
								// Unlike the system's service, this only records the request and
								// answers 0 (START_SUCCESS).
								return 0;
							}
						}
					}
					return method.invoke(fallback, args);
				});
	}
}
