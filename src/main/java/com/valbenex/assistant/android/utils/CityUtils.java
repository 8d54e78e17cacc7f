/*
 * Builds, on the first getInstance call, three index-aligned lists from a JSON asset: provinces,
 * each province's cities and each city's counties, which callers read by position. The asset is
 * keyed by path: "0" lists provinces, "0,<provinceId>" lists that province's cities and
 * "0,<provinceId>,<cityId>" lists that city's counties. Each entry has an id and a name.
 */
package com.valbenex.assistant.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityUtils {
    /**
     * Created lazily by getInstance and kept in this static field afterwards.
     */
    private static CityUtils INSTANCE;
    private ArrayList<String> provinceList = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> countyList = new ArrayList<>();

    private CityUtils() {
        String json = AppUtil.loadJSONFromAsset();
        // Any exception stops parsing where it occurs and keeps whatever was added so far, so a
        // missing asset key leaves the lists shorter than the file.
        try {
            JSONObject obj = new JSONObject(json);

            JSONArray provinceArray = obj.getJSONArray("0");
            for (int x = 0; x < provinceArray.length(); x++) {
                JSONObject prov = provinceArray.getJSONObject(x);
                String provId = prov.getString("id");
                String provName = prov.getString("name");
                provinceList.add(provName);
                // For example, province id 5 and city id 7 read cities from "0,5" and counties
                // from "0,5,7".
                JSONArray cityArray = obj.getJSONArray("0," + provId);
                ArrayList<String> provinceCityList = new ArrayList<>();
                cityList.add(provinceCityList);
                ArrayList<ArrayList<String>> provinceCountyList = new ArrayList<>();
                countyList.add(provinceCountyList);
                for (int y = 0; y < cityArray.length(); y++) {
                    JSONObject city = cityArray.getJSONObject(y);
                    String cityId = city.getString("id");
                    String cityName = city.getString("name");
                    provinceCityList.add(cityName);
                    JSONArray countyArray = obj.getJSONArray("0," + provId + "," + cityId);
                    ArrayList<String> cityCountyList = new ArrayList<>();
                    provinceCountyList.add(cityCountyList);
                    for (int z = 0; z < countyArray.length(); z++) {
                        JSONObject county = countyArray.getJSONObject(z);
                        String countyName = county.getString("name");
                        // Counties with an empty name are skipped, so county positions count only
                        // named entries.
                        if (!TextUtils.isEmpty(countyName)) {
                            cityCountyList.add(countyName);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static CityUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CityUtils();
        }
        return INSTANCE;
    }

    public List<String> getAllProvince() {
        return provinceList;
    }

    public List<String> getCity(int provinceIndex) {
        // Returns the stored list itself; an index outside the province list throws
        // IndexOutOfBoundsException.
        return cityList.get(provinceIndex);
    }

    public List<String> getCounty(int provinceIndex, int cityIndex) {
        return countyList.get(provinceIndex).get(cityIndex);
    }
}
