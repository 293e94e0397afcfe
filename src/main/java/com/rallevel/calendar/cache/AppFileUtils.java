/*
 * Reads a named text file into one string. getFilePath delegates to buildFilePath, which prepends
 * a fixed directory path; readFileText opens that path and joins its lines.
 */
package com.rallevel.calendar.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

/**
 * 应用文件工具类（读取应用私有目录中的数据文件）
 */
public class AppFileUtils {

	/**
	 * 构建完整的文件路径
	 *
	 * @param fileName 文件名
	 * @return 完整路径
	 */
	public static String getFilePath(String fileName) {
		return buildFilePath(fileName);
	}

	/**
	 * 构建文件路径（内部方法）
	 *
	 * @param fileName 文件名
	 * @return 完整路径
	 */
	public static String buildFilePath(String fileName) {
		String filePath = "data/data/com.rallevel.calendar/files/" + fileName;
		return filePath;
	}

	/**
	 * 读取文件全部内容为字符串
	 *
	 * @param fileName 文件名
	 * @return 文件内容
	 */
	public static String readFileText(String fileName) {
		String text = "";
		try {
			String filePath = getFilePath(fileName);
			File f = new File(filePath);
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader b = new BufferedReader(isr);
			String line = null;
			while ((line = b.readLine()) != null) {
				// readLine drops line terminators, so lines join with no separator: "a\nb" reads
				// as "ab".
				text += line;
			}
			b.close();
			isr.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception, text holds whatever lines were read before it; an empty or missing
		// file gives "".
		return text;
	}
}
