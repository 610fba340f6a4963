/*
 * Drives the About screen's update check against the local school server. The cases are: already
 * up to date; a newer version downloaded and handed to the installer; a 404; a connection that
 * breaks partway; and an update that is cancelled or forced. publishVersion changes the versions
 * the server offers, and each test that raises them puts back 1.0 and 0.9 in a finally block so
 * later tests see the seeded state. phone.external collects intents that leave the app, which
 * shows whether the installer was opened.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 16 (and the About part of job 6): the version and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Reaches About through the second row (index 1) of the settings list, then waits up to 10 s
	 * for that screen.
	 */
	private static AboutActivity openAbout(Phone phone) {
		SettingsTest.openSettings(phone);
		phone.clickItem((ListView) phone.view(R.id.set_lv), 1); // 关于掌校通
		assertTrue(phone.waitFor(() -> phone.top() instanceof AboutActivity, 10000));
		return (AboutActivity) phone.top();
	}

	private static void checkUpdate(Phone phone) {
		phone.click(phone.view(R.id.about_update_btn)); // 检查更新
	}

	@Test
	public void upToDateThenNewerVersionDownloadedAndInstallerOpened() throws Exception {
		Phone phone = AppPhone.loggedIn();
		AboutActivity about = openAbout(phone);
		assertTrue(phone.texts().contains("家长版1.0"));
		checkUpdate(phone);
		assertTrue(phone.waitFor(() -> "您已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()), 20000));

		// With 1.1 offered and 0.9 as the lowest allowed, the running 1.0 gets an optional update
		// dialog.
		SchoolServer.publishVersion("1.1", "0.9");
		try {
			checkUpdate(phone);
			assertTrue(phone.waitFor(() -> phone.texts().contains("程序更新:"), 20000));
			assertTrue(String.join("|", phone.texts()).contains("下载地址:http://127.0.0.1"));
			phone.click(phone.view(android.R.id.button1)); // 确定
			// The download is finished once an outside intent appears.
			assertTrue(phone.waitFor(() -> !phone.external.isEmpty(), 30000));
		} finally {
			SchoolServer.publishVersion("1.0", "0.9");
		}
		Intent installer = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file handed to the installer must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/patriarch.apk").toPath()),
				Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// By the end, progress rose above zero and the download dialog had closed.
		assertTrue(about.downloadDialog.getProgress() > 0);
		assertFalse(about.downloadDialog.isShowing());
		// the installer takes over: the app leaves the screen
		assertTrue(phone.waitFor(() -> phone.top() == null, 20000));
	}

	@Test
	public void failedDownloadFileIsDeletedOnConfirm() throws Exception {
		Phone phone = AppPhone.loggedIn();
		openAbout(phone);
		// This is the path the update is saved to, checked before and after the failure dialog.
		File apk = new File(FileUtils.rootDir, ((MyApplication) phone.app).apkName);
		Path served = Paths.get("stubs/files/patriarch.apk"), aside = Paths.get("target/patriarch.apk.aside");
		SchoolServer.publishVersion("1.1", "0.9");
		Files.move(served, aside); // the installer is not on the server: the download gets 404
		try {
			checkUpdate(phone);
			assertTrue(phone.waitFor(() -> phone.texts().contains("程序更新:"), 20000));
			phone.click(phone.view(android.R.id.button1)); // 确定
			assertTrue(phone.waitFor(() -> phone.texts().contains("抱歉，下载失败 "), 20000));
			// The failed download leaves a file behind. Confirming the failure dialog deletes it,
			// and the user stays on About.
			assertTrue(apk.exists());
			phone.click(phone.view(android.R.id.button1));
			assertFalse(apk.exists());
			assertTrue(phone.top() instanceof AboutActivity);
		} finally {
			Files.move(aside, served);
			SchoolServer.publishVersion("1.0", "0.9");
		}
	}

	@Test
	public void downloadBrokenOffShowsTheFailure() throws Exception {
		Phone phone = AppPhone.loggedIn();
		AboutActivity about = openAbout(phone);
		File apk = new File(FileUtils.rootDir, ((MyApplication) phone.app).apkName);
		// Uses a port chosen by the system on the loopback address, with a backlog of one
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread sender = new Thread(() -> { // a part of the installer, then the connection breaks
				try (Socket socket = server.accept()) {
					socket.getInputStream().read(new byte[4096]);
					OutputStream out = socket.getOutputStream();
					// Announces 30000 bytes but sends only 10000, so the app knows the length and
					// reports about 33 percent before the stream breaks.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 30000\r\n\r\n".getBytes());
					out.write(new byte[10000]);
					out.flush();
					// Waits at most 1000 × 10 ms, which is 10 s.
					for (int i = 0; apk.length() == 0 && i < 1000; i++) { // till the app has saved a part
						Thread.sleep(10);
					}
					// A linger time of zero makes close send a reset instead of a normal end, so
					// the app sees an error rather than a short but complete stream.
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			sender.start();
			apk.delete(); // none from an earlier download
			about.downloadUrl = "http://127.0.0.1:" + server.getLocalPort() + "/files/patriarch.apk";
			about.startDownload(); // as the update dialog's 确定 does
			// Waits for either outcome, so if an installer is started by mistake, the next
			// assertion fails instead of the wait timing out.
			assertTrue(phone.waitFor(() -> phone.texts().contains("抱歉，下载失败 ") || !phone.external.isEmpty(), 30000));
			assertTrue(phone.external.isEmpty());
			sender.join(10000);
		}
	}

	@Test
	public void cancelledUpdateStaysUnlessForcedThenLogin() {
		Phone phone = AppPhone.loggedIn();
		openAbout(phone);
		SchoolServer.publishVersion("1.1", "0.9");
		try {
			checkUpdate(phone);
			assertTrue(phone.waitFor(() -> phone.texts().contains("程序更新:"), 20000));
			phone.click(phone.view(android.R.id.button2)); // 取消
			assertFalse(phone.texts().contains("程序更新:"));
			assertTrue(phone.top() instanceof AboutActivity);

			SchoolServer.publishVersion("1.1", "1.1"); // 1.0 no longer allowed
			checkUpdate(phone);
			assertTrue(phone.waitFor(() -> String.join("|", phone.texts()).contains("程序必须升级"), 20000));
			// Declining a forced update leads back to the login form instead of staying on About.
			phone.click(phone.view(android.R.id.button2));
			assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
					&& ((LoginActivity) phone.top()).loginLayout.isShown(), 20000));
		} finally {
			SchoolServer.publishVersion("1.0", "0.9");
		}
		// Neither the cancelled update nor the forced one may start the installer.
		assertTrue(phone.external.isEmpty());
	}
}
