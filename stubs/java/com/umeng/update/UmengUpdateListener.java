// Stand-in for Umeng update's listener of update requests (the service is not rebuilt).
// status 0 = an update exists, 1 = no update.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
