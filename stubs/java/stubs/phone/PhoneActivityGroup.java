package stubs.phone;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stands in for Robolectric's ActivityGroup fake: empty, so the real ActivityGroup runs (its children through PhoneLocalActivityManager). */
@Implements(ActivityGroup.class)
public class PhoneActivityGroup extends ShadowActivity {
}
