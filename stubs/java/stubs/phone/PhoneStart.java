package stubs.phone;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stands in for tapping the app's icon on a phone (the README's start command):
 * mvn -q test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 * prints what the screen shows and leaves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		phone.settle(30000);
		System.out.println("screen: " + phone.top().getClass().getName()
				+ (phone.currentTabActivity() != null ? " / " + phone.currentTabActivity().getClass().getName() : ""));
		System.out.println("services: " + phone.services().keySet());
		for (String text : phone.texts()) {
			System.out.println("  " + text);
		}
		File png = new File("target/screen.png");
		phone.screenshot(png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
