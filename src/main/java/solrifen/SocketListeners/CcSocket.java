/*
 * Builds upper-case EXCHANGE_PAIR socket event names, from the stored market tabs or from the
 * app's exchange and pair arrays, and removes listeners for every such event on the shared socket.
 */
package solrifen.SocketListeners;

import solrifen.Database.CcPreferences;

import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;

public class CcSocket {

    public static String getMarketEvent(){
        // For example, exchange tab "abc" and pair tab "xyz" give "ABC_XYZ".
        return  CcPreferences.getInstance(ApplicationLoader.applicationContext).getCurrentMarketExchangeTab().toUpperCase()+"_"+CcPreferences.getInstance(ApplicationLoader.applicationContext).getCurrentMarketPairTab().toUpperCase();
    }

    public static void offAllExchangeEmitters(){
        List<String> marketEvents = new LinkedList<>();
        // Covers the full cross product; 3 names and 4 pairs yield 12 events.
        for(int i=0; i<ApplicationLoader.exchangesNames.length; i++){
            for(int ii=0; ii<ApplicationLoader.exchangesPairs.length; ii++){
                marketEvents.add(ApplicationLoader.exchangesNames[i].toUpperCase()+"_"+ApplicationLoader.exchangesPairs[ii].toUpperCase());
            }
        }
        for(int i=0; i<marketEvents.size(); i++){

            ApplicationLoader.getSocketIo().off(marketEvents.get(i));
        }
    }
}
