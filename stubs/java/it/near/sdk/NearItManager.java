// Stand-in for the NearIt SDK client (it.near.sdk): works without an init call, talks to the NearIt server stand-in
// (stubs/server) named by the string resource it.near.sdk.R.string.API_BASE_URL; the beacon radar is plain (logged).
//
// Protocol (also in /tmp/miny/nearit-protocol.txt); <base> = getString(R.string.API_BASE_URL), ending in "/";
// bodies are UTF-8 JSON (Content-Type: application/json), no envelope:
//   GET  <base>coupons?profile_id=<id>  -> 200 and a JSON array of coupons:
//        [{"id","name","description","value","serial","recipe_id","redeemable_from","expires_at","claimed_at",
//          "icon":{"full_size","small_size"}}]; dates ISO-8601 with offset (2017-05-01T10:00:00Z) or null;
//        any other answer -> onCouponDownloadError. Not called without a profile id.
//   POST <base>profiles/<id>/data  body {"key":"value",...}  -> 2xx: onDataCreated, else onDataNotSetError.
//   POST <base>trackings  body {"recipe_id","event","profile_id"}  -> 2xx (the answer is only logged).
//   setProfileId/getProfileId are local: SharedPreferences "nearit", key "profile_id".
// Delivery of pushes and geo content: a broadcast with action it.near.sdk.permission.PUSH_MESSAGE or
// it.near.sdk.permission.GEO_MESSAGE carrying the extras "content" (a Content, Coupon, CustomJSON, SimpleNotification
// or Feedback) and "tracking_info" (a TrackingInfo), read by NearUtils.parseCoreContents.
// Calls run on AsyncTask.THREAD_POOL_EXECUTOR; answers are posted back on the main looper.
package it.near.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.near.sdk.geopolis.beacons.ranging.ProximityListener;
import it.near.sdk.operation.UserDataNotifier;
import it.near.sdk.reactions.contentplugin.model.ImageSet;
import it.near.sdk.reactions.couponplugin.CouponListener;
import it.near.sdk.reactions.couponplugin.model.Coupon;
import it.near.sdk.recipes.RecipesManager;
import it.near.sdk.utils.AppVisibilityDetector;

public class NearItManager {
	private static final String TAG = "NearItManager";
	private static final String PREFS = "nearit";
	private static final String PROFILE_ID = "profile_id";
	private static NearItManager instance;

	/** The answer of a call to the server: code -1 when it could not be reached. */
	public interface Answer {
		void onAnswer(int code, String body);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<ProximityListener> proximityListeners = new ArrayList<>();
	private final RecipesManager recipesManager = new RecipesManager(this);
	private Application application;

	private NearItManager() {
	}

	public static synchronized NearItManager getInstance() {
		if (instance == null) {
			instance = new NearItManager();
		}
		instance.findApplication();
		return instance;
	}

	public void refreshConfigs() {
		// This only logs. In the SDK, refreshConfigs reloads the configuration from the server.
		Log.i(TAG, "refreshConfigs");
	}

	public void startRadar() {
		Log.i(TAG, "startRadar");
	}

	public void addProximityListener(ProximityListener listener) {
		// Listeners are only kept: this stub's plain radar never calls them, while the SDK's radar
		// reports proximity events to them.
		proximityListeners.add(listener);
	}

	public void removeProximityListener(ProximityListener listener) {
		proximityListeners.remove(listener);
	}

	public RecipesManager getRecipesManager() {
		return recipesManager;
	}

	public void setProfileId(String profileId) {
		SharedPreferences.Editor editor = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (profileId == null) {
			editor.remove(PROFILE_ID);
		} else {
			editor.putString(PROFILE_ID, profileId);
		}
		editor.apply();
	}

	public String getProfileId() {
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROFILE_ID, null);
	}

	public void getCoupons(final CouponListener listener) {
		String profileId = getProfileId();
		if (profileId == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCouponDownloadError("no profile id");
				}
			});
			return;
		}
		String path;
		try {
			path = "coupons?profile_id=" + URLEncoder.encode(profileId, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		call("GET", path, null, new Answer() {
			@Override
			public void onAnswer(int code, String body) {
				if (code != HttpURLConnection.HTTP_OK) {
					listener.onCouponDownloadError("coupons: " + code);
					return;
				}
				List<Coupon> coupons = new ArrayList<>();
				try {
					JSONArray array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						coupons.add(toCoupon(array.getJSONObject(i)));
					}
				} catch (JSONException e) {
					listener.onCouponDownloadError(e.getMessage());
					return;
				}
				listener.onCouponsDownloaded(coupons);
			}
		});
	}

	public void setBatchUserData(Map<String, String> data, final UserDataNotifier notifier) {
		final String profileId = getProfileId();
		if (profileId == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifier.onDataNotSetError("no profile id");
				}
			});
			return;
		}
		JSONObject body = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				body.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : JSONObject.NULL);
			}
			post("profiles/" + URLEncoder.encode(profileId, "UTF-8") + "/data", body.toString(), new Answer() {
				@Override
				public void onAnswer(int code, String answer) {
					if (code >= 200 && code < 300) {
						notifier.onDataCreated();
					} else {
						notifier.onDataNotSetError("user data: " + code);
					}
				}
			});
		} catch (JSONException | IOException e) {
			notifier.onDataNotSetError(e.getMessage());
		}
	}

	/** POSTs a JSON body to <base>path; the answer (if any) is called on the main looper. */
	public void post(String path, String json, Answer answer) {
		call("POST", path, json, answer);
	}

	private void call(final String method, final String path, final String json, final Answer answer) {
		final String url = context().getString(R.string.API_BASE_URL) + path;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (json != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						OutputStream out = connection.getOutputStream();
						out.write(json.getBytes(StandardCharsets.UTF_8));
						out.close();
					}
					code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in != null ? read(in) : "";
				} catch (IOException e) {
					Log.w(TAG, method + " " + url + ": " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				Log.d(TAG, method + " " + url + " -> " + code);
				final int finalCode = code;
				final String finalBody = body;
				if (answer != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							answer.onAnswer(finalCode, finalBody);
						}
					});
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Coupon toCoupon(JSONObject json) {
		Coupon coupon = new Coupon();
		coupon.name = string(json, "name");
		coupon.description = string(json, "description");
		coupon.value = string(json, "value");
		coupon.serial = string(json, "serial");
		coupon.recipeId = string(json, "recipe_id");
		coupon.redeemableFrom = string(json, "redeemable_from");
		coupon.expiresAt = string(json, "expires_at");
		coupon.claimedAt = string(json, "claimed_at");
		JSONObject icon = json.optJSONObject("icon");
		if (icon != null) {
			coupon.icon = new ImageSet();
			coupon.icon.fullSize = string(icon, "full_size");
			coupon.icon.smallSize = string(icon, "small_size");
		}
		return coupon;
	}

	private static String string(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	private Context context() {
		Application app = findApplication();
		if (app == null) {
			throw new IllegalStateException("no application yet");
		}
		return app;
	}

	/**
	 * The Application, found through the framework's current ActivityThread each time, since the app never hands one
	 * in (and a test may start a new one); activity callbacks are registered on each new one for AppVisibilityDetector.
	 */
	private synchronized Application findApplication() {
		Application current;
		try {
			current = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (current != null && current != application) {
			application = current;
			AppVisibilityDetector.sIsForeground = false;
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity activity) {
					AppVisibilityDetector.sIsForeground = true;
				}

				@Override
				public void onActivityPaused(Activity activity) {
					AppVisibilityDetector.sIsForeground = false;
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			});
		}
		return current;
	}
}
