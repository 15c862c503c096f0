/*
 * Collects the fields shared by both forward request bodies; RequestForwardGroupModel and
 * RequestForwardPersonalModel add only the target. There are setters and no getters, so callers
 * fill an instance step by step and only serialization reads the fields back.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

/** What a forwarded message carries to a group or a person (a JSON body item; field names as the setters). */
public class RequestForwardModel {
    /**
     * Every field is a String, flags included, and any field that is never set stays null. The
     * server receives whatever text the caller chose.
     */
    private String isReply;
    private String message;
    private String iv;
    private String accessToken;
    private String accountId;
    private String clientId;
    private String containtFile;
    private String fileName;
    private String filePath;
    private String forwardedFrom;
    private String forwardName;
    private String mcc;
    private String mnc;
    private String cid;
    private String lac;
    /**
     * There are two coordinate pairs, set independently. latitude and longitude sit beside mcc,
     * mnc, cid and lac, while latitudeForMap and longitudeForMap sit beside isMap.
     */
    private String latitude;
    private String longitude;
    private String isBurn;
    private String burnTime;
    /**
     * This field is named replayId, while ForwardPassIntentModel and ResponseForwardDataList use
     * replyId. When copying a value between them, call setReplayId.
     */
    private String replayId;
    private String isMap;
    private String longitudeForMap;
    private String latitudeForMap;

    public void setIsReply(String isReply) { this.isReply = isReply; }
    public void setMessage(String message) { this.message = message; }
    public void setIv(String iv) { this.iv = iv; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setContaintFile(String containtFile) { this.containtFile = containtFile; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setForwardedFrom(String forwardedFrom) { this.forwardedFrom = forwardedFrom; }
    public void setForwardName(String forwardName) { this.forwardName = forwardName; }
    public void setMcc(String mcc) { this.mcc = mcc; }
    public void setMnc(String mnc) { this.mnc = mnc; }
    public void setCid(String cid) { this.cid = cid; }
    public void setLac(String lac) { this.lac = lac; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setIsBurn(String isBurn) { this.isBurn = isBurn; }
    public void setBurnTime(String burnTime) { this.burnTime = burnTime; }
    public void setReplayId(String replayId) { this.replayId = replayId; }
    public void setIsMap(String isMap) { this.isMap = isMap; }
    public void setLongitudeForMap(String longitudeForMap) { this.longitudeForMap = longitudeForMap; }
    public void setLatitudeForMap(String latitudeForMap) { this.latitudeForMap = latitudeForMap; }
}
