/*
 * Checks how the main tab handles a login that SchoolServer answers with an optional update, after
 * publishVersion raises the latest version to 1.1 and keeps 0.9 as the minimum. The first test
 * cancels the dialog and finds the three tabs still there. It then logs in again, confirms, and
 * compares the file behind the external VIEW intent with the bytes served at the update URL. The
 * second test hides the served installer so the download fails, and checks that the partly written
 * file is deleted when the failure dialog is confirmed. SchoolServer keeps its data in static
 * fields shared by every test in the JVM, so finally puts the version back.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 6 at the main tab: a login answered with UpdateCode 2 (a newer version, this one still allowed). */
@RunWith(RobolectricTestRunner.class)
public class MainTabUpdateTest {

	@Test
	public void updateDialogCancelKeepsTheTabsAndConfirmDownloadsTheInstaller() throws Exception {
		// For a client at 1.0, update() finds it below latest 1.1, so the code is not 4. It is not
		// below minimum 0.9 either, because 1 beats 0 at the first part. That gives UpdateCode 2.
		SchoolServer.publishVersion("1.1", "0.9");
		try {
			String url = "http://127.0.0.1:" + System.getProperty("school.port", "18080") + "/files/patriarch.apk";
			Phone phone = AppPhone.loggedIn();
			assertTrue(phone.texts().contains("您好,检查到您的程序需要版本更新,下载地址:" + url));
			phone.click(phone.view(android.R.id.button2)); // 取消
			assertFalse(phone.texts().contains("程序更新:"));
			assertEquals(3, ((MainTabActivity) phone.top()).getTabWidget().getTabCount());
			assertTrue(phone.texts().contains("学生：张小明"));

			AppPhone.logout(phone);
			AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, AppPhone.PASSWORD);
			AppPhone.awaitTabs(phone);
			phone.click(phone.view(android.R.id.button1)); // 确定
			assertTrue(phone.waitFor(() -> !phone.external.isEmpty(), 30000));
			Intent installer = phone.external.get(0);
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			try (InputStream served = new URL(url).openStream()) {
				assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
			}
			assertTrue(phone.waitFor(() -> phone.top() == null, 10000)); // the app leaves for the installer
		} finally {
			SchoolServer.publishVersion("1.0", "0.9");
		}
	}

	@Test
	public void failedDownloadFileIsDeletedOnConfirm() throws Exception {
		SchoolServer.publishVersion("1.1", "0.9");
		Path served = Paths.get("stubs/files/patriarch.apk"), aside = Paths.get("target/patriarch.apk.aside");
		// With the file gone, SchoolServer.reply finds neither a file nor a notice page for the
		// path and answers 404.
		Files.move(served, aside); // the installer is not on the server: the download gets 404
		try {
			Phone phone = AppPhone.loggedIn();
			File apk = new File(FileUtils.rootDir, ((MyApplication) phone.app).apkName);
			phone.click(phone.view(android.R.id.button1)); // 确定
			assertTrue(phone.waitFor(() -> phone.texts().contains("抱歉，下载失败 "), 30000));
			assertTrue(apk.exists());
			phone.click(phone.view(android.R.id.button1));
			assertFalse(apk.exists());
		} finally {
			Files.move(aside, served);
			SchoolServer.publishVersion("1.0", "0.9");
		}
	}
}
