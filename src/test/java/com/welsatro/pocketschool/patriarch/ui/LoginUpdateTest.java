/*
 * Robolectric tests of the forced update at login: the stub server publishes a version the app
 * must update to, and each test restores the published version in finally so later tests log in
 * normally. One test follows the download to the installer intent and compares the file with the
 * served apk; the other covers missing external storage before the prompt and after it.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 6 at login: a version below the minimum gets the forced-update prompt and the apk download. */
@RunWith(RobolectricTestRunner.class)
public class LoginUpdateTest {

	/**
	 * The port comes from the school.port system property, with 18080 as the default, matching the
	 * stub server.
	 */
	private static final String URL = "http://127.0.0.1:" + System.getProperty("school.port", "18080")
			+ "/files/patriarch.apk";

	@Test
	public void forcedUpdateDownloadsApkAndOpensInstaller() throws Exception {
		SchoolServer.publishVersion("1.1", "1.1");
		try {
			Phone phone = AppPhone.start();
			LoginActivity login = (LoginActivity) phone.top();
			AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, AppPhone.PASSWORD);
			assertTrue(phone.waitFor(() -> phone.texts().contains("您好,检查到您的程序需要版本更新,下载地址:" + URL), 20000));
			phone.click(phone.view(android.R.id.button1));
			// The installer intent is the sign that the download finished; by then the progress
			// dialog has advanced past 0.
			assertTrue(phone.waitFor(() -> !phone.external.isEmpty(), 20000));
			assertTrue(login.downloadDialog.getProgress() > 0);
			Intent installer = phone.external.get(0);
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The file the intent points at must equal the served apk byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/patriarch.apk")),
					Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
			assertNull(phone.top()); // the old version closes for the installer
		} finally {
			SchoolServer.publishVersion("1.0", "0.9");
		}
	}

	@Test
	public void updateWithoutSdCardWarnsAndFailedDownloadIsReported() {
		SchoolServer.publishVersion("1.1", "1.1");
		try {
			Phone phone = AppPhone.start();
			// Storage is unmounted before login, so the update prompt becomes an SD card warning,
			// and dismissing it returns to the form.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, AppPhone.PASSWORD);
			assertTrue(phone.waitFor(() -> phone.texts().contains("程序升级需要SD卡！"), 20000));
			phone.click(phone.view(android.R.id.button1));
			assertTrue(((LoginActivity) phone.top()).loginLayout.isShown());

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, AppPhone.PASSWORD);
			assertTrue(phone.waitFor(() -> phone.texts().contains("程序更新:"), 20000));
			// Removing the card after the prompt makes the download itself fail.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // the card taken out
			phone.click(phone.view(android.R.id.button1));
			assertTrue(phone.waitFor(() -> phone.texts().contains("抱歉，下载失败 "), 20000));
			phone.click(phone.view(android.R.id.button1));
			assertNull(phone.top());
			// After a failed download no installer intent is sent and the app closes.
			assertTrue(phone.external.isEmpty());
		} finally {
			SchoolServer.publishVersion("1.0", "0.9");
		}
	}
}
