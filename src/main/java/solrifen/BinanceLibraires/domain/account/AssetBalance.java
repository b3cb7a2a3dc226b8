package solrifen.BinanceLibraires.domain.account;

/**
 * One asset of an account: what is free and what is locked in orders, as decimal strings.
 */
public class AssetBalance {

    private String asset;

    private String free;

    private String locked;

    public String getAsset() {
        return asset;
    }

    public String getFree() {
        return free;
    }

    public String getLocked() {
        return locked;
    }
}
