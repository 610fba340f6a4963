package stubs.phone;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Stands in for Robolectric's TabHost.TabSpec fake: empty, so the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class PhoneTabSpec {
}
