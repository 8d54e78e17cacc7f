/*
 * Carries the Order a payment event refers to, set at construction.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.Order;

public class PayEvent {
    public Order order;

    public PayEvent(Order order) {
        this.order = order;
    }
}
