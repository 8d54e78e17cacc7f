/*
 * Holds the signed-in user's profile and session data as sent by the server: id, name, phone,
 * device id, token, avatar, gender, birthdate and a three-level home region. It only stores
 * values; every format is kept as a string, and nothing here parses or checks it.
 */
package com.valbenex.assistant.android.bean;

/**
 * The current user. gender is "male" or "female"; birthdate is "yy-MM-dd".
 */
public class User {

    private int id;
    private String name;
    /**
     * May be null or empty; SinglePaySuccessDialog treats either as no phone and offers to
     * complete the account.
     */
    private String phone;
    private String udid;
    /**
     * Returned as stored; nothing in this class checks, refreshes or clears it.
     */
    private String authentication_token;
    private String avatar_url;
    private String gender;
    private String birthdate;
    /**
     * province, city and county are independent strings; no code here keeps them consistent with
     * one another.
     */
    private String province;
    private String city;
    private String county;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }

    public void setAuthentication_token(String authentication_token) {
        this.authentication_token = authentication_token;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
