/*
 * Gives a File under the external storage root, creating it empty if absent, and reports whether
 * external storage is mounted. getSdFile checks the mount state first and returns null when
 * storage is not mounted.
 */
package com.welsatro.pocketschool.patriarch.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/** 文件操作工具类*/
public final class FileUtils {
	/**
	 * Read once when the class loads, as the string form of the external storage directory.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory()+"";
	
	/** 在SD卡根目录下创建文件 参数1：文件名字 eg.dd.txt 返回：指向根目录下这个文件的实例 */
	public static File getSdFile(String fileName) {
		File mSdFile = new File(FileUtils.rootDir + "/" + fileName);
		if (!isSdcardMounted()) {
			mSdFile = null;
			return mSdFile;
		}
		try {
			// createNewFile leaves an existing file untouched. An IOException is only printed, so
			// the returned File may not exist on disk.
			mSdFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mSdFile;
	}
	
	/**
	 * 判断SD卡是否存在
	 * 
	 * @return boolean 是否存在
	 *         <ul>
	 *         <li>真:已经存在</li>
	 *         <li>假:nosdcard</li>
	 *         </ul>
	 */
	public static boolean isSdcardMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.e("FileUtils", "SDcard is exist!");
			return true;
		} else {
			Log.e("FileUtils", "No SDcard!");
			return false;
		}
	}
}
