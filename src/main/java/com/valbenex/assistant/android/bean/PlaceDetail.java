/*
 * Holds one postal address of the user, keyed by the server id: recipient name and phone,
 * province, city, county, street detail, postcode and a default flag. ManagerPlaceActivity deletes
 * by this id and hands the whole object to AddPlaceActivity for editing. In a plain pick it
 * returns the object as a Serializable extra, and in the gift pick the id itself becomes the
 * activity result code.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A postal address (consignee) of the user.
 */
public class PlaceDetail implements Serializable {

    /**
     * Server id. It is the delete key and, in the gift pick, the result code.
     */
    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String county;
    private String detail_address;
    private String postcode;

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

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Marks the user's default address.
     */
    private boolean is_default;

    /**
     * Named is_default() after the field, not isIs_default() as in AskMessage, so callers use this
     * name.
     */
    public boolean is_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}
