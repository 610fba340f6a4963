package stubs.phone;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Stands in for Robolectric's TabHost fake: empty, so the real TabHost (TabWidget, tab content) runs. */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {
}
