package stubs.phone;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Stands in for Robolectric's TabActivity fake: empty, so the real TabActivity runs. */
@Implements(TabActivity.class)
public class PhoneTabActivity extends PhoneActivityGroup {
}
