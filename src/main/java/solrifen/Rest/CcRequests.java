/*
 * Registers the current user with the backend in the background and, when the server answers
 * successfully, copies the returned user's id, VIP state and expiry, and trial state and expiry
 * into CcPreferences so other code can read them locally.
 */
package solrifen.Rest;

import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.User;

import org.telegram.messenger.ApplicationLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CcRequests {

    public static void userRegister() {
        Call<User> call = ApplicationLoader.getRestClient().getApi().userRegister();
        // enqueue returns at once and later delivers onResponse or onFailure through Retrofit's
        // callback executor, so userRegister finishes before any preference is written.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only a 2xx response writes preferences; other statuses and failures leave the
                // stored values as they were.
                if (response.isSuccessful()) {
                    CcPreferences.getInstance(ApplicationLoader.applicationContext).setUserId(response.body().get_id());
                    CcPreferences.getInstance(ApplicationLoader.applicationContext).setUserVipState(response.body().getVipState());
                    CcPreferences.getInstance(ApplicationLoader.applicationContext).setUserVipExpiration(response.body().getVipExpiration());
                    CcPreferences.getInstance(ApplicationLoader.applicationContext).setUserTrialState(response.body().getTrialState());
                    CcPreferences.getInstance(ApplicationLoader.applicationContext).setUserTrialExpiration(response.body().getTrialExpiration());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
    }
}
