// Stand-in for LeanCloud's AVQuery: answers from the data file avos_tables.json on the class path
// (table name -> array of rows), keeping the rows whose values equal every whereEqualTo condition.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private static final String DATA_FILE = "avos_tables.json";

    private final String mTable;
    private final Map<String, Object> mEquals = new LinkedHashMap<>();

    public AVQuery(String table) {
        mTable = table;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        mEquals.put(key, value);
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<T> result;
                try {
                    result = find();
                } catch (Exception e) {
                    callback.done(null, new AVException("cannot read " + DATA_FILE + ": " + e, e));
                    return;
                }
                callback.done(result, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find() throws Exception {
        JSONObject tables;
        try (InputStream in = AVQuery.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new FileNotFoundException(DATA_FILE);
            }
            tables = JSON.parseObject(in, JSONObject.class);
        }
        List<T> result = new ArrayList<>();
        JSONArray rows = tables.getJSONArray(mTable);
        if (rows == null) {
            return result;
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (matches(row)) {
                AVObject object = new AVObject(mTable);
                for (Map.Entry<String, Object> entry : row.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                result.add((T) object);
            }
        }
        return result;
    }

    private boolean matches(JSONObject row) {
        for (Map.Entry<String, Object> condition : mEquals.entrySet()) {
            Object value = row.get(condition.getKey());
            if (value == null || condition.getValue() == null) {
                if (value != condition.getValue()) {
                    return false;
                }
            } else if (!String.valueOf(value).equals(String.valueOf(condition.getValue()))) {
                return false;
            }
        }
        return true;
    }
}
