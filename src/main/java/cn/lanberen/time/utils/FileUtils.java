/*
 * Serializes a message entity to JSON text and appends it to a file at a given path.
 */
package cn.lanberen.time.utils;

import android.text.TextUtils;

import cn.lanberen.lib.utils.JsonUtils;
import cn.lanberen.time.entities.MessageEntity;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	/**
	 * 将传入的对象转换为json，并追加写入文件
	 * 
	 * 注意，如果转换结果为空，则调用该方法不会向文件写入内容
	 * 
	 * @param messageEntity
	 * @param path
	 * @return
	 */
	public static boolean writeJson(MessageEntity messageEntity, String path) {
		BufferedWriter out = null;
		// If serialization yields null or an empty string, the method writes nothing, never opens
		// the file, and returns false.
		String messageStr = JsonUtils.toJson(messageEntity);
		if (!TextUtils.isEmpty(messageStr)) {
			try {
				// The append flag keeps existing content. The JSON text is written exactly as
				// produced, with no separator added between records.
				FileWriter fileWriter = new FileWriter(path, true);
				out = new BufferedWriter(fileWriter);

				// 向文件写入内容
				out.write(messageStr);
				// The finally block still closes the writer before this true reaches the caller. A
				// failure while closing is only printed, so the result stays true.
				return true;
			} catch (IOException iOException) {
				iOException.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException iOException) {
					iOException.printStackTrace();
				}
			}
		}
		return false;
	}
}
