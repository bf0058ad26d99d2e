/*
 * Loads a properties file and returns its values as a String array or a raw Map. Each variant
 * reads either a classpath resource resolved against a given Class or a filesystem path. Every
 * variant catches any Exception and prints it instead of throwing. Callers therefore get null, an
 * array of nulls or an empty map on failure and must check the result themselves.
 */
package com.telnovan.agent.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取properties文件内容
 *
 */
public class ReadPropertieUtil {
	/**
	 * 读取properties文件到String数组
	 * @param clazz 当前所在类
	 * @param propertie 对应properties文件的相对路径
	 * @param keys 需要读取的key
	 * @return String[]
	 */
	@SuppressWarnings("rawtypes")
	public static String[] readPropertieFileStringArray(Class clazz,String propertie,String[] keys){
		// Stays null when any guard fails, so a null class, blank path or empty key list gives the
		// caller null rather than an empty array.
		String[] strs=null;
		if(clazz!=null && propertie!=null && !"".equals(propertie.trim()) && keys!=null && keys.length>0){
			Properties pro=new Properties();
			// Allocated before loading, so a resource that can't be read still returns an array of
			// keys.length nulls.
			strs=new String[keys.length];
			try {
				// The path resolves relative to clazz's package unless it starts with '/'. A
				// missing resource yields a null stream, so load throws and the catch takes over.
				pro.load(clazz.getResourceAsStream(propertie));
				for(int i=0,len=keys.length;i<len;i++){
					// Missing keys give null at the same index. For example, keys {"a","b"} with
					// only a=1 in the file give {"1", null}.
					strs[i]=pro.getProperty(keys[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strs;
	}
	/**
	 * 读取properties文件所有内容到String数组
	 * @param clazz 当前所在类
	 * @param propertie 对应properties文件的相对路径
	 * @return String[]
	 */
	@SuppressWarnings("rawtypes")
	public static String[] readPropertieFileAllStringArray(Class clazz,String propertie){
		Properties pro=new Properties();
		String[] strs = null;
		try {
			// There are no argument guards here. A null clazz or a missing resource throws inside
			// the try, and strs is returned as null.
			pro.load(clazz.getResourceAsStream(propertie));
			// propertyNames would include default keys too, but pro was built with no defaults, so
			// its count equals keySet().size() and the array fits exactly.
			Enumeration enu = pro.propertyNames();
			strs=new String[pro.keySet().size()];
			int i=0;
			while(enu.hasMoreElements()){
				// Values come out in hash-table enumeration order, not file order, so an index
				// does not tell which key the value belonged to.
				strs[i]=pro.getProperty((String)enu.nextElement());
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strs;
	}
	/**
	 * 读取properties文件到String数组
	 * @param propertie 绝对路径
	 * @param keys 需要读取的key
	 * @return String[]
	 */
	public static String[] readPropertieFileStringArray(String propertie,String[] keys){
		String[] strs=null;
		Properties pro=new Properties();
		// This line runs outside the try, so a null keys array throws NullPointerException
		// straight to the caller, unlike in the classpath variant.
		strs=new String[keys.length];
		// try-with-resources closes the file even when load or a lookup fails. propertie is a
		// filesystem path, not a classpath resource.
		try (InputStream in = new BufferedInputStream(new FileInputStream(propertie))) {
			pro.load(in);
			for(int i=0,len=keys.length;i<len;i++){
				strs[i]=pro.getProperty(keys[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}
	/**
	 * 读取properties文件所有内容到String数组
	 * @param propertie 绝对路径
	 * @return String[]
	 */
	@SuppressWarnings("rawtypes")
	public static String[] readPropertieFileAllStringArray(String propertie){
		Properties pro=new Properties();
		String[] strs = null;
		try (InputStream in = new BufferedInputStream(new FileInputStream(propertie))) {
			pro.load(in);
			Enumeration enu = pro.propertyNames();
			strs=new String[pro.keySet().size()];
			int i=0;
			while(enu.hasMoreElements()){
				strs[i]=pro.getProperty((String)enu.nextElement());
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strs;
	}
	/**
	 * 读取properties文件到map
	 * @param clazz 当前所在类
	 * @param propertie 对应properties文件的相对路径
	 * @param keys 需要读取的key
	 * @return Map
	 */
	@SuppressWarnings("rawtypes")
	public static Map readPropertieFileMap(Class clazz,String propertie,String[] keys){
		// Null when a guard fails. Otherwise the map has one entry per requested key, with null
		// for keys absent from the file. Duplicate keys in the array collapse into a single entry.
		Map paramMap=null;
		if(clazz!=null && propertie!=null && !"".equals(propertie.trim()) && keys!=null && keys.length>0){
			Properties pro=new Properties();
			paramMap=new HashMap();
			try {
				pro.load(clazz.getResourceAsStream(propertie));
				for(String k:keys){
					paramMap.put(k, pro.getProperty(k));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return paramMap;
	}
	/**
	 * 读取properties文件所有内容到map
	 * @param clazz 当前所在类
	 * @param propertie 对应properties文件的相对路径
	 * @return Map
	 */
	@SuppressWarnings("rawtypes")
	public static Map readPropertieFileAllMap(Class clazz, String propertie){
		Properties pro=new Properties();
		// Created before loading, so a load failure returns an empty map rather than null.
		Map paramMap = new HashMap();
		try {
			pro.load(clazz.getResourceAsStream(propertie));
			Enumeration enu = pro.propertyNames();
			String key;
			while(enu.hasMoreElements()){
				key= (String)enu.nextElement();
				paramMap.put(key, pro.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramMap;
	}

	/**
	 * Reads the same way as readPropertieFileAllMap(String) but through an unbuffered
	 * FileInputStream, so it produces the same map.
	 */
	public static Map readPropertieFileAllMapJar( String propertie){
		Properties pro=new Properties();
		Map paramMap = new HashMap();
		try (InputStream in = new FileInputStream(propertie)) {
			pro.load(in);
			Enumeration enu = pro.propertyNames();
			String key;
			while(enu.hasMoreElements()){
				key= (String)enu.nextElement();
				paramMap.put(key, pro.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramMap;
	}

	/**
	 * 读取properties文件所有内容到map
	 * @param propertie 绝对路径
	 * @return Map
	 */
	@SuppressWarnings("rawtypes")
	public static Map readPropertieFileAllMap( String propertie){
		Properties pro=new Properties();
		Map paramMap = new HashMap();
		try (InputStream in = new BufferedInputStream(new FileInputStream(propertie))) {
			pro.load(in);
			Enumeration enu = pro.propertyNames();
			String key;
			while(enu.hasMoreElements()){
				key= (String)enu.nextElement();
				paramMap.put(key, pro.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramMap;
	}	


	/**
	 * Loads a hard-coded absolute path and prints two lookups. A missing key prints "null" because
	 * a null value concatenated with "" becomes that text.
	 */
	public static void main(String[] args) {
		Map paramMap=readPropertieFileAllMap("E:/devuser/java/sampleworkspace/.metadata/.plugins/org.eclipse.wst.server.core/tmp1/wtpwebapps/sampleapp/WEB-INF//beansconf/fileupload.properties");
		System.out.println(paramMap.get("switch")+"");
		System.out.println(paramMap.get("xx")+"");
	}
	
	
	
}
