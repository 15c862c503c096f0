/*
 * Holds every backend address as a static constant built by concatenation from baseUrl. Because
 * baseUrl comes from a system property at run time, none of these are compile-time constants; all
 * are computed once, when Url is first loaded. The file and picture addresses end with a slash and
 * are completed by the caller, as DownloadService does with a message id.
 */
package com.sollaro.osmessenger.Networks;

/**
 * Addresses of the app's backend. The host is a setting: the system property
 * "osmessenger.server" (default: the server replacement of stubs/server on this machine).
 * Every other address is built from baseUrl; the picture and file addresses get an id appended.
 */
public class Url {
    /**
     * Read only once, at class initialization, so the property must be set before any code touches
     * Url; setting it later changes nothing. The value must end with a slash, because the paths
     * below are appended without one.
     */
    public static final String baseUrl = System.getProperty("osmessenger.server", "http://localhost:8089/");

    public static final String urlLogin = baseUrl + "api/login";
    public static final String urlLogout = baseUrl + "api/logout";

    public static final String sendPersonalMessage = baseUrl + "api/personal/send";
    public static final String sendGroupMessages = baseUrl + "api/group/send";
    /**
     * The caller appends the id directly after the trailing slash. For example, a message id of 57
     * gives baseUrl + "api/personal/file/57".
     */
    public static final String urlGetPersonalFile = baseUrl + "api/personal/file/";
    public static final String urlGetGroupFile = baseUrl + "api/group/file/";
    public static final String urlGetPersonalPicProfile = baseUrl + "api/personal/picture/";
    public static final String urlGetGroupPicProfile = baseUrl + "api/group/picture/";

    public static final String createGroup = baseUrl + "api/group/create";
    public static final String editGroup = baseUrl + "api/group/edit";
    public static final String getGroupProfileAndMember = baseUrl + "api/group/profile";
    public static final String setMoreThanOneNewMember = baseUrl + "api/group/add_members";
    public static final String setToGroupBurn = baseUrl + "api/group/burn";
    public static final String setMemberToAdmin = baseUrl + "api/group/member_to_admin";
    public static final String setAdminToMember = baseUrl + "api/group/admin_to_member";
    public static final String setRemoveFromGroup = baseUrl + "api/group/remove";
    public static final String setLeaveFromGroup = baseUrl + "api/group/leave";

    public static final String changePersonalPassword = baseUrl + "api/account/password";
    public static final String changePhoneNumber = baseUrl + "api/account/phone";
    public static final String changePhotoProfile = baseUrl + "api/account/picture";
    public static final String getActiveSessionList = baseUrl + "api/session/list";
    public static final String setTerminateOneSession = baseUrl + "api/session/terminate";
    public static final String setTerminateAllSession = baseUrl + "api/session/terminate_all";

    public static final String getDetailNik = baseUrl + "api/ktp/nik";
    public static final String getAdvanceNik = baseUrl + "api/ktp/advance";
    public static final String getSearchImei = baseUrl + "api/imei";
    public static final String getLbsList = baseUrl + "api/lbs/list";
}
