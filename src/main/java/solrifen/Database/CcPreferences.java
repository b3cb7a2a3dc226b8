/*
 * Wraps one private Android SharedPreferences file holding user profile values, market and chart
 * settings, exchange API credentials and several lists stored as Gson JSON. Plain values use one
 * key each, with a fixed default on read. Each list setter calls its matching getter first,
 * changes the decoded list, serializes it and writes it back. Every write goes through the one
 * shared editor and ends with apply(), which updates the in-memory values at once and persists in
 * the background. getInstance keeps a single cached object.
 */
package solrifen.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import solrifen.Rest.Models.Channel;
import solrifen.Rest.Models.ChartIndicator;
import solrifen.Rest.Models.PortfolioTransaction;
import solrifen.Utilites.CcOptions;

import java.util.LinkedList;
import java.util.List;

public class CcPreferences
{
    /**
     * Cached instance returned by getInstance, built from the first context passed in.
     */
    private static CcPreferences myPreferences = null;
    /**
     * Static, so every instance shares the same preferences handle and editor; the public
     * constructor overwrites both each time it runs.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public CcPreferences(Context context)
    {
        sharedPreferences = context.getSharedPreferences("app.cryptoclub.preferences", Context.MODE_PRIVATE);
        CcPreferences.editor = sharedPreferences.edit();
        // Applying an empty edit writes nothing; the editor obtained here is reused by every
        // setter.
        CcPreferences.editor.apply();
    }

    public static CcPreferences getInstance(Context context)
    {
        // Once the instance exists, later calls ignore their context argument.
        if(myPreferences == null) myPreferences = new CcPreferences(context);
        return myPreferences;
    }

    public void setFcmToken(String token)
    {
        editor.putString("fcmToken", token);
        editor.apply();

    }

    /**
     * Most string getters return null when the key was never written; the exceptions below supply
     * their own defaults.
     */
    public String getFcmToken()
    {
        return sharedPreferences.getString("fcmToken", null);
    }

    public void setTokenAccess(String tokenAccess)
    {
        editor.putString("tokenAccess", tokenAccess);
        editor.apply();
    }

    public String getTokenAccess()
    {
        return sharedPreferences.getString("tokenAccess",null);
    }

    public void setUserName(String username)
    {
        editor.putString("username", username);
        editor.apply();
    }

    public String getUserName()
    {
        return sharedPreferences.getString("username", null);
    }

    public void setFirstName(String firstName)
    {
        editor.putString("firstName", firstName);
        editor.apply();
    }

    public String getFirstName()
    {
        return sharedPreferences.getString("firstName", null);
    }

    public void setLastName(String lastName)
    {
        editor.putString("lastName", lastName);
        editor.apply();
    }

    public String getLastName()
    {
        return sharedPreferences.getString("lastName", null);
    }

    public void setPhoneNumber(String phoneNumber)
    {
        editor.putString("phoneNumber", phoneNumber);
        editor.apply();
    }

    public String getPhoneNumber()
    {
        return sharedPreferences.getString("phoneNumber", null);
    }


    public void setUserId(String userId)
    {
        editor.putString("userID", userId);
        editor.apply();
    }

    public String getUserId()
    {
        return sharedPreferences.getString("userID",null);
    }

    public void setUserVipState(String vipState)
    {
        editor.putString("vipState", vipState);
        editor.apply();
    }

    public String getUserVipState()
    {
        return sharedPreferences.getString("vipState", "free");
    }

    public void setUserTrialState(String trialState)
    {
        editor.putString("trialState", trialState);
        editor.apply();
    }

    public String getUserTrialState()
    {
        return sharedPreferences.getString("trialState", "disable");
    }

    public void setUserTrialExpiration(String trialExpiration)
    {
        editor.putString("trialExpiration", trialExpiration);
        editor.apply();
    }

    /**
     * Unlike the VIP expiration, which reads as null when unset, an unset trial expiration reads
     * as an empty string.
     */
    public String getUserTrialExpiration()
    {
        return sharedPreferences.getString("trialExpiration", "");
    }

    public void setUserVipExpiration(String vipExpiration)
    {
        editor.putString("vipExpiration", vipExpiration);
        editor.apply();
    }

    public String getUserVipExpiration()
    {
        return sharedPreferences.getString("vipExpiration",null);
    }

    public void setCurrentMarketExchangeTab(String exchangeTabName)
    {
        editor.putString("marketExchangeTab", exchangeTabName);
        editor.apply();
    }

    /**
     * Defaults such as Binance, USDT, id and ASC are only returned, never written back, so the key
     * stays absent until the matching setter runs.
     */
    public String getCurrentMarketExchangeTab()
    {
        return sharedPreferences.getString("marketExchangeTab", "Binance");
    }

    public void setCurrentMarketPairTab(String pairTabName)
    {
        editor.putString("marketPairTab", pairTabName);
        editor.apply();
    }

    public String getCurrentMarketPairTab()
    {
        return sharedPreferences.getString("marketPairTab", "USDT");
    }

    public void setMarketSortName(String sortName)
    {
        editor.putString("marketSortName", sortName);
        editor.apply();
    }

    public String getMarketSortName()
    {
        return sharedPreferences.getString("marketSortName", "id");
    }

    public void setMarketSortType(String sortTypeName)
    {
        editor.putString("marketSortType", sortTypeName);
        editor.apply();
    }

    public String getMarketSortType()
    {
        return sharedPreferences.getString("marketSortType", "ASC");
    }

    /**
     * Toggles a category, then keeps Favorites exclusive of all others. Example: stored [News,
     * Alts]; choosing Favorites adds it, then the list becomes [Favorites]. Choosing News
     * afterwards gives [Favorites, News], then Favorites is dropped, leaving [News]. Choosing
     * Favorites when it is the only entry removes it in the toggle, but the next branch puts it
     * back.
     */
    public void setCategoryChannelSelect(String name)
    {
        List<String> categories = getCategoryChannelSelect();
        if(categories != null)
        {
            if(categories.contains(name))
            {
                categories.remove(name);
            }
            else
            {
                categories.add(name);
            }
        }
        else
        {
            categories = new LinkedList<String>();
            categories.add(name);
        }
        if(name.equals("Favorites"))
        {
            categories = new LinkedList<String>();
            categories.add(name);
        }
        else
        {
            categories.remove("Favorites");
        }

        Gson gson = new Gson();
        String data = gson.toJson(categories);
        editor.putString("channelsCategoriesFavorites", data);
        editor.apply();
        CcOptions.showTag(data);
    }

    public List<String> getCategoryChannelSelect()
    {
        String data = sharedPreferences.getString("channelsCategoriesFavorites", null);
        // Null, not an empty list, means nothing was ever stored; the setter above handles that by
        // starting a new list.
        if(data == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<String>>(){}.getType());
    }

    /**
     * Replaces the whole stored list at once rather than toggling one entry like the selection
     * setters.
     */
    public void setChannelsFavorites(List<Channel> favorites)
    {
        Gson gson = new Gson();
        String data = gson.toJson(favorites);
        editor.putString("channelsFavorites", data);
        editor.apply();
    }

    /**
     * Same toggle as the category setter without the Favorites rule: a stored name is removed, any
     * other name is appended, and the first call creates the list.
     */
    public void setSignalBaseSelect(String name)
    {
        List<String> bases = getSignalBaseSelect();
        if(bases != null)
        {
            if(bases.contains(name))
            {
                bases.remove(name);
            }
            else
            {
                bases.add(name);
            }
        }
        else
        {
            bases = new LinkedList<String>();
            bases.add(name);
        }
        Gson gson = new Gson();
        String data = gson.toJson(bases);
        editor.putString("signalsBases", data);
        editor.apply();
    }

    public List<String> getSignalBaseSelect()
    {
        String data = sharedPreferences.getString("signalsBases", null);
        if(data == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<String>>(){}.getType());
    }

    /**
     * Toggles a name in the exchange selection in the same way as setSignalBaseSelect.
     */
    public void setSignalExchangeSelect(String name)
    {
        List<String> exchanges = getSignalExchangeSelect();
        if(exchanges != null)
        {
            if(exchanges.contains(name))
            {
                exchanges.remove(name);
            }
            else
            {
                exchanges.add(name);
            }
        }
        else
        {
            exchanges = new LinkedList<String>();
            exchanges.add(name);
        }
        Gson gson = new Gson();
        String data = gson.toJson(exchanges);
        editor.putString("signalsExchanges", data);
        editor.apply();
    }

    public List<String> getSignalExchangeSelect()
    {
        String data = sharedPreferences.getString("signalsExchanges", null);
        if(data == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<String>>(){}.getType());
    }

    /**
     * Toggles a name in the signal type selection in the same way as setSignalBaseSelect.
     */
    public void setSignalTypeSelect(String name)
    {
        List<String> types = getSignalTypeSelect();
        if(types != null)
        {
            if(types.contains(name))
            {
                types.remove(name);
            }
            else
            {
                types.add(name);
            }
        }
        else
        {
            types = new LinkedList<String>();
            types.add(name);
        }
        Gson gson = new Gson();
        String data = gson.toJson(types);
        editor.putString("signalsType", data);
        editor.apply();
    }

    public List<String> getSignalTypeSelect()
    {
        String data = sharedPreferences.getString("signalsType", null);
        if(data == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<String>>(){}.getType());
    }

    public void setDemoButtonVisible(boolean value)
    {
        editor.putBoolean("demoButtonVisible", value);
        editor.apply();
    }

    /**
     * The API key and secret are kept as plain strings under their own keys and read back as null
     * until set.
     */
    public void setBinanceApiKey(String key)
    {
        editor.putString("binanceApiKey", key);
        editor.apply();
    }

    public String getBinanceApiKey()
    {
        return sharedPreferences.getString("binanceApiKey", null);
    }

    public void setBinanceApiSecret(String secret)
    {
        editor.putString("binanceApiSecret", secret);
        editor.apply();
    }

    public String getBinanceApiSecret()
    {
        return sharedPreferences.getString("binanceApiSecret", null);
    }

    /**
     * Works because getTransactionPortfolio returns an empty list rather than null when nothing is
     * stored, so the first add creates the stored list.
     */
    public void addTransactionPortfolio(PortfolioTransaction transaction)
    {
        List<PortfolioTransaction> transactions = getTransactionPortfolio();
        transactions.add(transaction);

        Gson gson = new Gson();
        String data = gson.toJson(transactions);
        editor.putString("portfolioTransaction", data);
        editor.apply();
    }

    public void removeTransactionPortfolio(PortfolioTransaction transaction, boolean isAll)
    {
        List<PortfolioTransaction> transactions = getTransactionPortfolio();
        if(transaction != null)
        {
            // Decrementing i after a removal re-examines the index the next element shifted into.
            // With ids [A, A, B] and target A, both A entries go and B stays.
            for (int i = 0; i < transactions.size(); i++)
            {
                PortfolioTransaction stored = transactions.get(i);
                if (stored.getId().equals(transaction.getId())) {
                    transactions.remove(i);
                    i--;
                }

            }
        }
        // Clearing happens after the optional id removal, so isAll true always stores an empty
        // list. A null transaction with isAll true clears without any matching.
        if(isAll == true)
        {
            transactions = new LinkedList<>();
        }

        Gson gson = new Gson();
        String data = gson.toJson(transactions);
        editor.putString("portfolioTransaction", data);
        editor.apply();
    }

    public List<PortfolioTransaction> getTransactionPortfolio()
    {
        List<PortfolioTransaction> transactions = new LinkedList<>();
        String data = sharedPreferences.getString("portfolioTransaction", null);
        // Absent data yields a fresh empty list; stored data yields whatever Gson builds for the
        // List type.
        if(data == null) return transactions;

        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<PortfolioTransaction>>(){}.getType());
    }

    public void setPortfolioDemoMode(boolean value)
    {
        editor.putBoolean("portfolioDemoMode", value);
        editor.apply();
    }

    public Boolean getPortfolioDemoMode()
    {
        return sharedPreferences.getBoolean("portfolioDemoMode", false);
    }

    public void setTimeFrame(String timeFrame)
    {
        editor.putString("defaultTimeframe", timeFrame);
        editor.apply();
    }

    public String getTimeFrame()
    {
        return sharedPreferences.getString("defaultTimeframe", "4h");
    }

    /**
     * Removes every stored indicator whose name matches, stepping back the index as
     * removeTransactionPortfolio does. Matching is by name only, so indicators sharing a name are
     * removed together.
     */
    public void removeChartIndicator(ChartIndicator indicator)
    {
        List<ChartIndicator> indicators = getChartIndicator();
        if(indicators != null)
        {
            for (int i = 0; i < indicators.size(); i++)
            {
                ChartIndicator stored = indicators.get(i);
                if (stored.getName().equals(indicator.getName())) {
                    indicators.remove(i);
                    i--;
                }

            }
        }
        Gson gson = new Gson();
        String data = gson.toJson(indicators);
        editor.putString("chartIndicators", data);
        editor.apply();
    }

    public void addChartIndicator(ChartIndicator indicator)
    {
        List<ChartIndicator> indicators = getChartIndicator();
        // The getter returns an empty list when nothing is stored, so this append also covers the
        // first write.
        indicators.add(indicator);

        Gson gson = new Gson();
        String data = gson.toJson(indicators);
        editor.putString("chartIndicators", data);
        editor.apply();
    }

    public List<ChartIndicator> getChartIndicator()
    {
        List<ChartIndicator> indicators = new LinkedList<>();
        String data = sharedPreferences.getString("chartIndicators", null);
        if(data == null) return indicators;

        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<List<ChartIndicator>>(){}.getType());
    }

    public void setLastSeenIdAutoJoin(int idAutoJoin)
    {
        editor.putInt("lastSeenAutoJoin", idAutoJoin);
        editor.apply();
    }

    public int getLastSeenIdAutoJoin()
    {
        // Reads 0 when no id has been stored yet.
        return sharedPreferences.getInt("lastSeenAutoJoin", 0);
    }

    /**
     * Counts calls between resets: each call without reset adds one to the stored count, and reset
     * stores 0. Example: stored 3 with reset false writes 4; reset true writes 0 whatever the
     * count was.
     */
    public void setShowRateEvery(boolean reset)
    {
        // The count is read before the reset check, but a reset discards the incremented value.
        int count = getShowRateEvery();
        count++;
        if(reset == true)
        {
            count = 0;
        }
        editor.putInt("showRateEvery", count);
        editor.apply();
    }

    public int getShowRateEvery()
    {
        return sharedPreferences.getInt("showRateEvery", 0);
    }

    public void setRateVisibility(boolean value)
    {
        editor.putBoolean("rateVisibilityState", value);
        editor.apply();
    }

    public boolean getRateVisibility()
    {
        // Defaults to true, so the state reads as visible until false is stored.
        return sharedPreferences.getBoolean("rateVisibilityState",true);
    }

    public void setSignalTermVisibility(boolean value)
    {
        editor.putBoolean("signalTermUseVisible", value);
        editor.apply();
    }

    public boolean getSignalTermVisibility()
    {
        // Like the rate visibility, defaults to true until false is stored.
        return sharedPreferences.getBoolean("signalTermUseVisible",true);
    }

}
