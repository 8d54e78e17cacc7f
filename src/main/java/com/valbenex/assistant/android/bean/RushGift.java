/*
 * Carries the server's reply to a gift grab: a numeric result code, a message to show and the id
 * of the gift concerned, with no logic of its own.
 */
package com.valbenex.assistant.android.bean;

/**
 * Answer to a gift rush; code is one of the RushGiftDialog codes (70000..70005).
 */
public class RushGift {

    private int code;
    private String message;
    /**
     * Stays 0 when the reply leaves it out.
     */
    private int gift_id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }
}
