// Stand-in for Umeng update's answer to an update request (the Umeng update service is not
// rebuilt): the new version's name and change log.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
