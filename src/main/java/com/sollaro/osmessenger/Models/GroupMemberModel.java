/*
 * Holds one group member as shown in a member list. Everything except memberType is fixed at
 * construction.
 */
package com.sollaro.osmessenger.Models;

/** A member of a group; memberType "1" = admin, "0" = member. */
public class GroupMemberModel {
    private String memberId;
    private String accountId;
    private String memberType;
    private String name;
    private String lastSeen;
    private String profilePic;

    public GroupMemberModel(String memberId, String accountId, String memberType, String name,
                            String lastSeen, String profilePic) {
        this.memberId = memberId;
        this.accountId = accountId;
        this.memberType = memberType;
        this.name = name;
        this.lastSeen = lastSeen;
        this.profilePic = profilePic;
    }

    public String getMemberId() { return memberId; }
    public String getAccountId() { return accountId; }
    public String getMemberType() { return memberType; }
    /**
     * memberType is the only mutable field, so a promotion or demotion can be reflected in the
     * existing row. The value is stored as given, without checking that it is "0" or "1".
     */
    public void setMemberType(String memberType) { this.memberType = memberType; }
    public String getName() { return name; }
    public String getLastSeen() { return lastSeen; }
    public String getProfilePic() { return profilePic; }
}
