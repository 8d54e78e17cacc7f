/*
 * Holds one message of a ticket thread. The field names are written as the snake_case keys of the
 * server's JSON.
 */
package com.valbenex.assistant.android.bean;

/**
 * One message of a ticket thread. created_at is in unix seconds; is_reply is true for the planner's answers.
 */
public class AskMessage {

    private String content;
    /**
     * Seconds, not milliseconds: multiply by 1000 before comparing with
     * System.currentTimeMillis(), so 1500000000 becomes 1500000000000.
     */
    private long created_at;
    private boolean is_reply;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isIs_reply() {
        return is_reply;
    }

    public void setIs_reply(boolean is_reply) {
        this.is_reply = is_reply;
    }
}
