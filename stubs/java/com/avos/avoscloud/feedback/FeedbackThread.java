// Stand-in for LeanCloud's feedback thread: the contact and the messages, kept in memory only.
package com.avos.avoscloud.feedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackThread {
    private String mContact;
    private final List<String> mMessages = new ArrayList<>();

    public void setContact(String contact) {
        mContact = contact;
    }

    public String getContact() {
        return mContact;
    }

    List<String> getMessages() {
        return mMessages;
    }

    void add(String message) {
        mMessages.add(message);
    }
}
