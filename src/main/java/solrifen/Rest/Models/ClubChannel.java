/*
 * Gson model of the channels home payload: hot and latest channel lists, notices, slides and
 * categories, each read from its own JSON array.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubChannel {
    @SerializedName("hotChannels")
    List<Channel> hotChannels;
    /**
     * latestChannels is filled but has no getter here; any list missing from the reply stays null.
     */
    @SerializedName("latestChannels")
    List<Channel> latestChannels;
    @SerializedName("notices")
    List<ChannelNotice> notices;
    @SerializedName("slides")
    List<ChannelSlide> slides;
    @SerializedName("categories")
    List<ChannelCategory> categories;

    public List<Channel> getHotChannels() {
        return hotChannels;
    }

    public List<ChannelNotice> getNotices() {
        return notices;
    }

    public List<ChannelSlide> getSlides() {
        return slides;
    }

    public List<ChannelCategory> getCategories() {
        return categories;
    }
}
