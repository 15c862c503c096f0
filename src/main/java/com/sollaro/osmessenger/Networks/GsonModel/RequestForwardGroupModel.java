/*
 * Adds the target group id to the shared forward fields. A list of these objects is the body of
 * forwardToGroup.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

/** One message forwarded to a group (a JSON body item; field names as the setters). */
public class RequestForwardGroupModel extends RequestForwardModel {
    private String groupId;

    public void setGroupId(String groupId) { this.groupId = groupId; }
}
