/*
 * Keeps login state in step across the server, local preferences and the NearItManager profile.
 * login posts a LoginRequest, stores the returned User and its fidelity data, pushes the NearIt
 * profile id and user data, and only after that saves the request JSON as "request_string" in the
 * "miny_login" preferences. autoLogin replays that saved request, so it succeeds only after a
 * successful login and before logout, which removes it together with the app data and the NearIt
 * profile id.
 */
package ralrotra.it.miny.net;

import android.content.Context;
import android.content.SharedPreferences;

import it.near.sdk.NearItManager;
import it.near.sdk.operation.UserDataNotifier;

import java.io.IOException;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.AppData;
import ralrotra.it.miny.pojos.LoginRequest;
import ralrotra.it.miny.pojos.User;

public class MinyLoginHelper {

	private static final String TAG = "MinyLoginHelper";
	
	/**
	 * Message autoLogin sends when no saved request exists, letting callers tell "never logged in"
	 * apart from a real failure.
	 */
	public static final String NO_PREVIOUS_LOGIN_DATA = "NO_PREVIOUS_LOGIN_DATA";

    /**
     * Performs an auto login attempt. Reads login data from the memory.
     */
	public static void autoLogin(Context context, final JSONServerListener listener){
		
		SharedPreferences sp = getLoginHelperMemory(context);
		String jsonRequest = sp.getString("request_string", null);
		// With no saved request, a stored user with id, first name and last name still has its
		// NearIt profile id and user data pushed, but the listener gets NO_PREVIOUS_LOGIN_DATA
		// with code 0 either way.
		if(jsonRequest==null){
            User user = App.getData().getUser();
            if(user!=null && user.getId()!=null && user.getFirstname()!=null && user.getLastname()!=null) {
                final NearItManager nearItManager = NearItManager.getInstance();
                nearItManager.setProfileId(user.getNearit_profile_id());
                nearItManager.setBatchUserData(user.getNearit().describe(), new UserDataNotifier() {
                    @Override
                    public void onDataCreated() {
                        ULog.e(TAG, "Successfully set data");
                    }

                    @Override
                    public void onDataNotSetError(String error) {
                        ULog.e(TAG, "Couldn't set data");
                    }
                });
            }
            listener.onError(NO_PREVIOUS_LOGIN_DATA, 0);
		}else{
			try{
				LoginRequest request = JSON.decode(jsonRequest, LoginRequest.class);
				// The profile id comes from NearItManager's current value, not from the one saved
				// with the request.
				request.setProfileId(NearItManager.getInstance().getProfileId());
				login(context, request, listener);

			}catch(Exception e){
				// Decode or setup failures report code 0, with an empty string when the exception
				// has no message.
				listener.onError(e.getMessage()!=null ? e.getMessage() : "", 0);
			}
		}
	}

    /**
     * Logs in the user through the server.
     */
	public static void login(final Context context, LoginRequest request, final JSONServerListener listener){
		try{
			final String jsonRequest = JSON.encode(request);
			// MiNyServer.post has already unwrapped the envelope, so jsonResult here is the user
			// JSON itself.
			MiNyServer.post(context, "v2/login", jsonRequest, new JSONServerListener(){

				@Override
				public void onError(String errorMsg, int errorCode) {
					listener.onError(errorMsg, errorCode);
				}

				@Override
				public void onResult(String jsonResult) {

					try{
						ULog.d("Login", jsonResult);
						User userResult = JSON.decode(jsonResult, User.class);
						App.getData().setUser(userResult);
						ULog.e(TAG, userResult.getNearit_profile_id());
                        final NearItManager nearItManager = NearItManager.getInstance();
                        nearItManager.setProfileId(userResult.getNearit_profile_id());
                        nearItManager.setBatchUserData(userResult.getNearit().describe(), new UserDataNotifier() {
                            @Override
                            public void onDataCreated() {
                                ULog.e(TAG, "Successfully set data");
                            }

                            @Override
                            public void onDataNotSetError(String error) {
                                ULog.e(TAG, "Couldn't set data");
                            }
                        });
						App.getData().setFidelityCardData(userResult.getFidelity());
						// The listener is notified before the request is saved, and the save
						// happens only if decoding the user succeeded.
						listener.onResult(jsonResult);

						SharedPreferences sp = getLoginHelperMemory(context);
						// apply writes in the background, while logout removes the same key with
						// the synchronous commit.
						sp.edit().putString("request_string", jsonRequest).apply();
					}catch(IOException e){
						e.printStackTrace();
						listener.onError(e.getMessage(), 0);
					}					
				}
			});
		}catch(Exception e){
			listener.onError(e.getMessage(), 0);
		}
	}

    /**
     * Performs a logout
     */
    public static void logout(Context context){
		// Clears app data, then the saved request so a later autoLogin reports
		// NO_PREVIOUS_LOGIN_DATA, then clears the NearIt profile id.
		AppData.clear();
		SharedPreferences sp = getLoginHelperMemory(context);
		sp.edit().remove("request_string").commit();
		NearItManager nearItManager = NearItManager.getInstance();
		nearItManager.setProfileId(null);
    }

    /**
     * Returns the shared preferences used by the helper.
     */
    public static SharedPreferences getLoginHelperMemory(Context context){
    	return context.getSharedPreferences("miny_login", Context.MODE_PRIVATE);
    }
}
