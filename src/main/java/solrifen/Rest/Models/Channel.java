/*
 * Gson model of one channel listing, holding its identity, display data, counters, rating and
 * favorite flag. The two format methods turn the visit and user counts into display strings
 * through CcOptions.prettyCount and fall back to the plain number if that throws.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import solrifen.Utilites.CcOptions;

import java.util.List;

public class Channel {
    @SerializedName("_id")
    String _id;
    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    @SerializedName("logo")
    String logo;
    @SerializedName("isSponsor")
    boolean isSponsor;
    @SerializedName("isHot")
    boolean isHot;
    @SerializedName("type")
    String type;
    @SerializedName("state")
    String state;
    @SerializedName("date")
    String date;
    @SerializedName("messageUpdateAt")
    String messageUpdateAt;
    @SerializedName("tgId")
    String tgId;
    @SerializedName("username")
    String username;
    @SerializedName("link")
    String link;
    /**
     * visitCount and messagesCount are doubles, while usersCount and reviewCount are ints, so the
     * two fallbacks below use different String.valueOf overloads.
     */
    @SerializedName("visitCount")
    double visitCount;
    @SerializedName("usersCount")
    int usersCount;
    @SerializedName("messagesCount")
    double messagesCount;
    @SerializedName("isPrivate")
    boolean isPrivate;
    @SerializedName("rate")
    float rate;
    @SerializedName("reviewCount")
    int reviewCount;
    @SerializedName("isFav")
    boolean isFav;

    /**
     * The element type is Object, so Gson fills these with its generic maps, lists and primitives
     * rather than typed models.
     */
    @SerializedName("messages")
    List<Object> messages;
    @SerializedName("signals")
    List<Object> signals;

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getLogo() {
        return logo;
    }

    public double getVisitCount() {
        return visitCount;
    }

    public float getRate() {
        return rate;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    /**
     * If prettyCount throws, the raw double text is returned instead; for example, 1500 visits
     * become "1500.0".
     */
    public String getViewCountFormat() {
        try {
            return CcOptions.prettyCount(getVisitCount());
        } catch (Exception e) {
            return String.valueOf(getVisitCount());
        }
    }

    /**
     * Same fallback with an int, so 1500 users become "1500", with no decimal part.
     */
    public String getUsersCountFormat() {
        try {
            return CcOptions.prettyCount(getUsersCount());
        } catch (Exception e) {
            return String.valueOf(getUsersCount());
        }
    }
}
