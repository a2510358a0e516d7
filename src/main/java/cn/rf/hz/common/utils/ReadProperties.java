/*
 * Loads a properties file into memory once, at construction, and serves lookups from that copy.
 * setProperty changes the in-memory set first and then rewrites the whole set to the same path.
 * load is private and only the constructor calls it, so later edits to the file on disk are not
 * picked up.
 */
package cn.rf.hz.common.utils;

import cn.rf.hz.common.exceptions.FileNotExistException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取属性文件 
 */
public class ReadProperties {
	private Properties m_PRProperty; // property文件对象
	private String m_StConfigName; // property文件名称

	// 构造器，读取property文件
	public ReadProperties(String ppfile) throws FileNotExistException {
		m_StConfigName = ppfile;
		load();
	}

	// 加载property文件
	private synchronized void load() throws FileNotExistException {
		m_PRProperty = new Properties();
		try {
			FileInputStream fileInput = new FileInputStream(m_StConfigName);
			m_PRProperty.load(fileInput);
			fileInput.close();
		} catch (IOException e) {
			System.err.println("加载配置文件对象失败:" + m_StConfigName);
			throw new FileNotExistException("加载配置文件对象失败:"
					+ m_StConfigName);
		}
	}

	/**
	 * 获取所需的属性值
	 * 
	 * @param 属性名称
	 */
	public String getProperty(String key) {
		return m_PRProperty.getProperty(key);
	}

	/**
	 * 获取所需的属性值
	 * 
	 * @param 属性名称
	 * @param 缺省值
	 */
	public String getProperty(String key, String defaultValue) {
		return m_PRProperty.getProperty(key, defaultValue);
	}

	/**
	 * 获取所需的属性int值
	 * 
	 * @param 属性名称
	 */
	public int getPropertyInt(String key) {
		// Integer.MIN_VALUE is the sentinel for both a missing key and a non-numeric value, so
		// callers should test for it before using the result.
		int i = Integer.MIN_VALUE;
		String Prop = m_PRProperty.getProperty(key);
		if (Prop != null) {
			try {
				i = Integer.parseInt(Prop);
			} catch (NumberFormatException e) {
				// 非数字时返回 Integer.MIN_VALUE
			}
		}
		return i;
	}

	/**
	 * 设置所需的属性值
	 * 
	 * @param 属性名称
	 * @param 属性值
	 */
	public Object setProperty(String key, String value) {
		// Returns the previous value of the key, or null if there was none. The in-memory change
		// stays in place even when the file cannot be written.
		Object ojb = m_PRProperty.setProperty(key, value);
		try {
			FileOutputStream fileOutput = new FileOutputStream(m_StConfigName);
			try {
				m_PRProperty.store(fileOutput, null);
				fileOutput.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		}
		return ojb;
	}

	/**
	 * 设置所需的属性int值
	 * 
	 * @param 属性名称
	 * @param 属性值
	 */
	public Object setPropertyInt(String key, int value) {
		return setProperty(key, String.valueOf(value));
	}

	// clear
	public final ReadProperties clear() {
		// Empties only the in-memory set; the next setProperty then rewrites the file with just
		// the entries added after this call.
		m_PRProperty.clear();
		
		return null;
	}
}
