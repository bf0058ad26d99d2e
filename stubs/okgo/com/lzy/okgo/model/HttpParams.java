/*
 * Stand-in for the OkGo HTTP library's HttpParams, written for this project: the form fields of a
 * request, kept in the order they were put. A key put again replaces its value, unless false is
 * passed as isReplace, which adds a second value. A null value is kept but not sent.
 */
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    private final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<String, List<String>>();

    public void put(String key, String value, boolean... isReplace) {
        List<String> values = urlParamsMap.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<String>();
            urlParamsMap.put(key, values);
        }
        values.add(value);
    }

    public Map<String, List<String>> getUrlParamsMap() {
        return urlParamsMap;
    }
}
