/*
 * Gson model of one channel post as listed by the latest-posts and social-activity endpoints. It
 * holds the source channel's details, the message text, a link, a photo and an ago string supplied
 * by the server; only display fields have getters.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class ChannelPost {
    /**
     * The JSON key _id goes into the field named signals, because the annotation decides the
     * mapping; renaming the field does not change what it receives.
     */
    @SerializedName("_id")
    String signals;
    @SerializedName("fromId")
    String fromId;
    @SerializedName("fromUsername")
    String fromUsername;
    @SerializedName("fromTitle")
    String fromTitle;
    @SerializedName("fromType")
    String fromType;
    @SerializedName("channelLogo")
    String channelLogo;
    @SerializedName("date")
    String date;
    @SerializedName("forwardDate")
    String forwardDate;
    @SerializedName("message")
    String message;
    @SerializedName("forwardSignature")
    String forwardSignature;
    @SerializedName("msgLink")
    String msgLink;
    @SerializedName("forwardMessageId")
    String forwardMessageId;
    @SerializedName("ago")
    String ago;
    @SerializedName("photo")
    String photo;

    public String getAgo() {
        return ago;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public String getMsgLink() {
        return msgLink;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoto() {
        return photo;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

}
