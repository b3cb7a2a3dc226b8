/*
 * Holds the VIP purchase offer: a list of method names and a list of packages, each with an sku,
 * title, description, price, price title and expiration day value.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipPackage {
    @SerializedName("methods")
        List<String> methods;
    @SerializedName("packages")
    List<Package> packages;

    public List<String> getMethods() {
        return methods;
    }

    public List<Package> getPackages() {
        return packages;
    }

    /**
     * Only title and sku have getters; price and expirationDay are kept as strings, so any
     * arithmetic on them needs parsing by the caller.
     */
    public class Package {
        @SerializedName("sku")
        String sku;
        @SerializedName("title")
        String title;
        @SerializedName("description")
        String description;
        @SerializedName("price")
        String price;
        @SerializedName("priceTitle")
        String priceTitle;
        @SerializedName("expirationDay")
        String expirationDay;

        public String getTitle() {
            return title;
        }

        public String getSku() {
            return sku;
        }
    }
}
