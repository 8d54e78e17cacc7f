/*
 * Holds one order: its id, number, user, amount, channel, title, timestamps, and a state and
 * product drawn from two enums. The class only stores values and does no checking between them,
 * such as between state and paid_at.
 */
package com.valbenex.assistant.android.bean;

public class Order {

    private String channel;
    private ORDER_PRODUCT product;
    /**
     * Paid time is kept as a String while the created and updated times are longs; each is stored
     * as given.
     */
    private String paid_at;
    private long created_at;
    private long updated_at;
    private String title;

    public void setState(ORDER_STATE state) {
        this.state = state;
    }

    private ORDER_STATE state;
    private int id;
    private String order_no;
    /**
     * Typed as Object, so any value type can be stored and callers must check it before casting.
     */
    private Object user_id;
    /**
     * Amount is a String, so any arithmetic needs parsing by the caller.
     */
    private String amount;


    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setUser_id(Object user_id) {
        this.user_id = user_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setProduct(ORDER_PRODUCT product) {
        this.product = product;
    }

    public void setPaid_at(String paid_at) {
        this.paid_at = paid_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ORDER_STATE getState() {
        return state;
    }

    public int getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public Object getUser_id() {
        return user_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getChannel() {
        return channel;
    }

    public ORDER_PRODUCT getProduct() {
        return product;
    }

    public String getPaid_at() {
        return paid_at;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public String getTitle() {
        return title;
    }
    /**
     * States in declaration order paid, unpaid, canceled; their ordinals follow that order.
     */
    public enum ORDER_STATE{
        paid,unpaid,canceled
    }
    /**
     * Product kinds an order can be for: plan, chance or album_book.
     */
    public enum ORDER_PRODUCT{
        plan,chance,album_book
    }
}
