package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class ChannelSlide {
    @SerializedName("title")
    String title = "";
    @SerializedName("image")
    String image;
    /**
     * "url" opens the link in a browser, "telegram" in this app.
     */
    @SerializedName("type")
    String type;
    @SerializedName("link")
    String link;

    /**
     * Never null: a slide without a title gives "".
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
