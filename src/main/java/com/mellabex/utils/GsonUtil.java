/*
 * Turns server JSON into model objects with Gson. getResultFromHttp reads an envelope, stores its
 * integer "result" in a ResultObj and, when that is 0, converts "data" into a List via
 * listFromJson (for an array) or a single object via objFromJson (for an object). Any parse
 * failure gives null rather than a partly filled result.
 */
package com.mellabex.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * json解析工具
 */
public class GsonUtil {

    /**
     * Reads the array one element at a time with a JsonReader, converting each with a new Gson.
     * The input must not be null. It returns null for blank input or an IOException.
     */
    private static <T> List<T> listFromJson(String object, Class<T> t) {
        String s = object.trim();
        try {
            List<T> list;
            if (TextUtils.isEmpty(s)) {
                list = null;
            } else {
                StringReader reader = new StringReader(s);
                JsonReader jsonReader = new JsonReader(reader);
                list = new ArrayList<>();
                jsonReader.beginArray(); //消耗开始数组 "["
                while (jsonReader.hasNext()) {
                    T obj = new Gson().fromJson(jsonReader, t);
                    list.add(obj);
                }
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whitespace-only input returns null instead of being handed to Gson.
     */
    public static <T> T objFromJson(String object, Class<T> t) {
        String s = object.trim();
        return TextUtils.isEmpty(s.trim()) ? null : new Gson().fromJson(s, t);
    }

    /**
     * Returns null for null or empty input. T only picks the element class; the caller gets a
     * ResultObj either way.
     */
    public static <T> ResultObj getResultFromHttp(String str, Class<T> t) {
        ResultObj result = null;
        if (TextUtils.isEmpty(str)) {

        } else {
            result = new ResultObj();

            try {
                JSONObject json = new JSONObject(str);
                // optInt gives 0 when "result" is missing, so a missing field counts as success.
                // For example, {"result":0,"data":[{..},{..}]} gives a list of two T, while
                // {"result":1} gives a ResultObj with result 1 and no data.
                int status = json.optInt("result");
                result.setResult(status);
                if (status == 0) {
                    Object data = json.opt("data");
                    // If "data" is missing, opt returns null and toString throws; the catch below
                    // then turns the whole result into null.
                    String curStr = data.toString();
                    JsonElement je = new JsonParser().parse(curStr);
                    // A primitive or JSON null in "data" matches neither branch and leaves the
                    // data unset.
                    if (je.isJsonArray()) {
                        result.setData(GsonUtil.listFromJson(curStr, t));
                    } else if (je.isJsonObject()) {
                        result.setData(GsonUtil.objFromJson(curStr, t));
                    }
                }
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }
}
