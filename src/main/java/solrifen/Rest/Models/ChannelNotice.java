package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class ChannelNotice {
    @SerializedName("title")
    String title;
    /**
     * "url" opens the link in a browser, "telegram" in this app.
     */
    @SerializedName("type")
    String type;
    @SerializedName("link")
    String link;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
