/*
 * Static helpers that turn org.json text into plain Java maps and lists, produce date strings from
 * the clock or from a given yyyy-MM-dd day, rebuild JSON trees with lower-case keys, and reformat
 * comma-separated spec strings and 14-digit timestamps for display. No method keeps state, and the
 * date methods build a new SimpleDateFormat on each call. Caught JSONException or ParseException
 * failures are printed, and the method then returns null, a partial result or a fallback value
 * instead of throwing.
 */
package com.telnovan.agent.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	/**
	 * Copies only the top-level keys into a HashMap; nested objects and arrays stay as org.json
	 * values. Invalid JSON returns null.
	 */
	public static Map<String, Object> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			@SuppressWarnings("unchecked")
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}

			return valueMap;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each element is serialised and re-parsed through getMap. Text that is not an array gives
	 * null; an element that is not an object stops the loop, and the maps gathered so far are
	 * returned.
	 */
	public static List<Map<String, Object>> getList(String jsonString) {
		List<Map<String, Object>> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				list.add(getMap(jsonObject.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getCurrentDate() {
		return getFormatTime("yyyy-MM-dd");
	}

	public static String getCurrentYearMonth() {
		return getFormatTime("yyyy-MM");
	}

	public static String getCurrentTime() {
		return getFormatTime("yyyyMMddHHmmss");
	}

	// 获得系统当前前一天
	public static String getLastDate() {

		// Calendar is lenient by default, so on the 1st, day 0 rolls back to the last day of the
		// previous month.
		Calendar localTime = Calendar.getInstance();
		localTime.setTime(new Date());
		localTime.set(Calendar.DATE, localTime.get(Calendar.DATE) - 1);
		Date date1 = localTime.getTime();

		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date1);
	}

	// 获取指定指定日期d的前一天
	public static String BackDate(String d) {
		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar localTime = Calendar.getInstance();
		try {
			// If parsing fails, the calendar still holds the current time, so the result is the
			// day before today.
			localTime.setTime(df.parse(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		localTime.set(Calendar.DATE, localTime.get(Calendar.DATE) - 1);
		return df.format(localTime.getTime());
	}

	// 获取指定指定日期d的后一天
	public static String AddDate(String d) {
		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar localTime = Calendar.getInstance();
		try {
			localTime.setTime(df.parse(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		localTime.set(Calendar.DATE, localTime.get(Calendar.DATE) + 1);
		return df.format(localTime.getTime());
	}
	
	// 获得系统当前后一天
	public static String getNextDate() {

		Calendar localTime = Calendar.getInstance();
		localTime.setTime(new Date());
		localTime.set(Calendar.DATE, localTime.get(Calendar.DATE) + 1);
		Date date1 = localTime.getTime();

		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date1);
	}	

	// 生成当前日期加m天后的时间
	public static String getTimeByNum(int m) {
		Calendar currTime = Calendar.getInstance();
		currTime.setTime(new Date());
		// 加m天
		currTime.add(Calendar.DATE, m);
		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd240000");
		// Digits are not pattern letters, so 240000 is copied literally after yyyyMMdd. Because no
		// real hour reaches 24, the string sorts after every yyyyMMddHHmmss stamp of that day,
		// which clearDbData relies on.
		return df.format(currTime.getTime());
	}

	// 按照格式生成时间
	public static String getFormatTime(String format) {
		// 设置日期类
		Date currTime = new Date();
		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(currTime);
	}

	// 将JSONObject的Key转换为小写

	public static JSONObject transObject(JSONObject in) {
		// Types are recognised by the suffix of the runtime class name. Because of accumulate,
		// keys that differ only in case, such as Name and NAME, merge into one key whose value is
		// a JSONArray of both values.
		JSONObject out = new JSONObject();
		String key;
		try {
			Iterator it = in.keys();
			while (it.hasNext()) {
				key = (String) it.next();
				Object value = in.get(key);
				if (value.getClass().toString().endsWith("String")) {
					out.accumulate(key.toLowerCase(),
							in.getString(key));
				} else if (value.getClass().toString().endsWith("JSONObject")) {
					out.accumulate(key.toLowerCase(),
							transObject(in.getJSONObject(key)));
				} else if (value.getClass().toString().endsWith("JSONArray")) {
					out.accumulate(key.toLowerCase(),
							transArray(in.getJSONArray(key)));
				} else {
					// 数字、布尔等其他值原样保留
					out.accumulate(key.toLowerCase(), value);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// After an exception, the partly built object is returned.
		return out;
	}

	/**
	 * Keeps element order; only nested objects and arrays are rebuilt, with their keys
	 * lower-cased.
	 */
	public static JSONArray transArray(JSONArray jsonArrarry) {
		JSONArray out = new JSONArray();
		try {
			for (int i = 0; i < jsonArrarry.length(); i++) {
				Object o = jsonArrarry.get(i);
				if (o.getClass().toString().endsWith("JSONObject")) {
					out.put(transObject((JSONObject) o));
				} else if (o.getClass().toString().endsWith("JSONArray")) {
					out.put(transArray((JSONArray) o));
				} else {
					out.put(o);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

		public static String formatGuige(String gg,int flag){
			String format_gg=gg;
			if(gg!=null&&!"".equals(gg)){
				String[] fs=gg.split(",");
				// Only with flag 1 and at least seven fields are the first and third fields kept:
				// a,b,c,d,e,f,g gives a,c. Any other input, including null, comes back unchanged.
				if(fs!=null&&fs.length>=7&&flag==1)
					format_gg=fs[0]+","+fs[2];		
			}			
			return format_gg;
		}
		public static String formatTime(String time,int flag){
			// With flag 1 and at least 14 characters, a yyyyMMddHHmmss value becomes MM-dd HH:mm,
			// dropping the year and seconds.
			if(time!=null&&!"".equals(time)&&time.length()>=14&&flag==1)
				return (time.substring(4,6)+"-"+time.substring(6,8)
					+" "+time.substring(8,10)+":"+time.substring(10,12));
			else return time;
		}
}
