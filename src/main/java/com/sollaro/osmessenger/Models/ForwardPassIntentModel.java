/*
 * Carries one chosen message, with its file, forward, reply, burn and map attributes, across an
 * Intent as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * thirteen-field order, because Parcel strings carry no names, and CREATOR rebuilds each item on
 * the receiving side. All values are kept as Strings, flags included, and the getters only read
 * them back.
 */
package com.sollaro.osmessenger.Models;

import android.os.Parcel;
import android.os.Parcelable;

/** One message picked for forwarding; handed to ForwardActivity in the "forwardList" extra. */
public class ForwardPassIntentModel implements Parcelable {
    private String messageToForward;
    private String containtFile;
    private String filename;
    private String pathfile;
    private String forwardFrom;
    private String forwardName;
    private String isReply;
    private String replyId;
    private String isBurn;
    private String burnTime;
    private String isMap;
    private String mapLongitude;
    private String mapLatitude;

    /**
     * Stores every argument as given with no defaults, so a null stays null and is written to the
     * Parcel as a null string.
     */
    public ForwardPassIntentModel(String messageToForward, String containtFile, String filename, String pathfile,
                                  String forwardFrom, String forwardName, String isReply, String replyId,
                                  String isBurn, String burnTime, String isMap, String mapLongitude,
                                  String mapLatitude) {
        this.messageToForward = messageToForward;
        this.containtFile = containtFile;
        this.filename = filename;
        this.pathfile = pathfile;
        this.forwardFrom = forwardFrom;
        this.forwardName = forwardName;
        this.isReply = isReply;
        this.replyId = replyId;
        this.isBurn = isBurn;
        this.burnTime = burnTime;
        this.isMap = isMap;
        this.mapLongitude = mapLongitude;
        this.mapLatitude = mapLatitude;
    }

    protected ForwardPassIntentModel(Parcel in) {
        // Java evaluates these arguments left to right, so the thirteen reads land on the
        // constructor parameters in the order writeToParcel wrote them. Adding a field means
        // inserting one read here and one write there at the same position.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    /**
     * Android finds the Parcelable factory through this public static field, which must be named
     * CREATOR. newArray lets a Parcel rebuild a typed array of these objects.
     */
    public static final Creator<ForwardPassIntentModel> CREATOR = new Creator<ForwardPassIntentModel>() {
        @Override
        public ForwardPassIntentModel createFromParcel(Parcel in) {
            return new ForwardPassIntentModel(in);
        }

        @Override
        public ForwardPassIntentModel[] newArray(int size) {
            return new ForwardPassIntentModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageToForward);
        dest.writeString(containtFile);
        dest.writeString(filename);
        dest.writeString(pathfile);
        dest.writeString(forwardFrom);
        dest.writeString(forwardName);
        dest.writeString(isReply);
        dest.writeString(replyId);
        dest.writeString(isBurn);
        dest.writeString(burnTime);
        dest.writeString(isMap);
        dest.writeString(mapLongitude);
        dest.writeString(mapLatitude);
    }

    /**
     * Returns zero because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageToForward() { return messageToForward; }
    public String getContaintFile() { return containtFile; }
    public String getFilename() { return filename; }
    public String getPathfile() { return pathfile; }
    public String getForwardFrom() { return forwardFrom; }
    public String getForwardName() { return forwardName; }
    public String getIsReply() { return isReply; }
    public String getReplyId() { return replyId; }
    public String getIsBurn() { return isBurn; }
    public String getBurnTime() { return burnTime; }
    public String getIsMap() { return isMap; }
    public String getMapLongitude() { return mapLongitude; }
    public String getMapLatitude() { return mapLatitude; }
}
