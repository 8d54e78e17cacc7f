/*
 * Persists the signed-in user and several app flags as key/value pairs in one SharedPreferences
 * file, through a lazily created process-wide instance. getInstance(Context) must run before the
 * no-argument getInstance(), which only returns whatever was created earlier. saveUser writes a
 * user field by field under fixed keys, getUser rebuilds it from those keys, and removeUser clears
 * them. The isFirstOpen and isCustom…FirstShow getters flip their own flag to false on first read,
 * so each reports true once.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valbenex.assistant.android.bean.User;

/**
 * Singleton over the private "VALBENEX" preferences file. One editor serves every write, and each
 * put commits synchronously before it returns.
 */
public class PrefUtils {
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;
    private static final String PREF_NAME = "VALBENEX";
    /**
     * Created by the first getInstance(Context) call; later calls ignore the Context they pass.
     */
    private static PrefUtils INSTANCE;

    private PrefUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The editor is taken once and kept, so every put method below shares it instead of
        // calling edit() each time.
        mEditor = mPreferences.edit();
    }

    public static PrefUtils getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PrefUtils(context);
        }
        return INSTANCE;
    }

    public static PrefUtils getInstance() {
        // Returns null if getInstance(Context) has not run yet.
        return INSTANCE;
    }

    public void saveUser(User user) {
        // Each field goes under its own key, with a single commit at the end, so the whole user is
        // written in one step.
        mEditor.putString("phone", user.getPhone());
        mEditor.putString("user_token", user.getAuthentication_token());
        mEditor.putInt("user_id", user.getId());
        mEditor.putString("udid", user.getUdid());
        mEditor.putString("name", user.getName());
        mEditor.putString("avatar_url", user.getAvatar_url());
        mEditor.putString("province", user.getProvince());
        mEditor.putString("city", user.getCity());
        mEditor.putString("county", user.getCounty());
        mEditor.putString("gender", user.getGender());
        mEditor.putString("birthdate", user.getBirthdate());
        mEditor.commit();
    }

    public User getUser() {
        String phone = mPreferences.getString("phone", null);
        String userToken = mPreferences.getString("user_token", null);
        // -1 marks a missing id; with the token it tells getUser whether a user is stored.
        int userId = mPreferences.getInt("user_id", -1);
        String udid = mPreferences.getString("udid", null);
        String userName = mPreferences.getString("name", null);
        String avatarUrl = mPreferences.getString("avatar_url", null);
        String province = mPreferences.getString("province", null);
        String city = mPreferences.getString("city", null);
        String county = mPreferences.getString("county", null);
        String gender = mPreferences.getString("gender", null);
        String birthdate = mPreferences.getString("birthdate", null);
        User user = null;
        // A user is rebuilt only when both the token and the id are present; after removeUser both
        // keys are gone, so this returns null.
        if (!TextUtils.isEmpty(userToken) && userId != -1) {
            user = new User();
            user.setPhone(phone);
            user.setAuthentication_token(userToken);
            user.setName(userName);
            user.setId(userId);
            user.setUdid(udid);
            user.setAvatar_url(avatarUrl);
            user.setProvince(province);
            user.setCity(city);
            user.setCounty(county);
            user.setGender(gender);
            user.setBirthdate(birthdate);
        }
        return user;
    }

    public boolean isFirstOpen() {
        // Reads and then writes false, so the first call ever returns true and every later call
        // returns false.
        boolean isFirstOpen = mPreferences.getBoolean("isFirstOpen", true);
        if (isFirstOpen) {
            putBoolean("isFirstOpen", false);
        }
        return isFirstOpen;
    }

    public long getLastScanTime() {
        return mPreferences.getLong("lastScanTime", 0);
    }

    public void setLastScanTime(long time) {
        putLong("lastScanTime", time);
    }

    public boolean isAgreeScan() {
        return mPreferences.getBoolean("isAgreeScan", false);
    }

    public void setAgreeScan(boolean agree) {
        putBoolean("isAgreeScan", agree);
    }

    public boolean isCustomPOIFirstShow() {
        boolean isShow = mPreferences.getBoolean("isCustomPOIFirstShow", true);
        if (isShow) {
            putBoolean("isCustomPOIFirstShow", false);
        }
        return isShow;
    }

    public boolean isCustomFirstShow() {
        boolean isShow = mPreferences.getBoolean("isCustomFirstShow", true);
        if (isShow) {
            putBoolean("isCustomFirstShow", false);
        }
        return isShow;
    }

    public boolean isSettingAlbumCover() {
        // Defaults to true, while isAgreeScan defaults to false until it is set.
        return mPreferences.getBoolean("isSettingAlbumCover", true);
    }

    public void setSettingAlbumCover(boolean setted) {
        putBoolean("isSettingAlbumCover", setted);
    }

    /**
     * Each put commits at once, blocking the calling thread until the file is written.
     */
    public void putString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        mEditor.commit();
    }

    public void removeUser() {
        // Clears the keys saveUser writes except udid, which stays in the file after this call.
        mEditor.remove("phone").remove("user_token").remove("user_id").remove("name").remove("avatar_url")
                .remove("province").remove("city").remove("county").remove("gender").remove("birthdate").commit();
    }
}
