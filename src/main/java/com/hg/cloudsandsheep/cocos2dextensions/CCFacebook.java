/*
 * Wraps the Facebook Android SDK in static request methods. Each method takes a fresh integer
 * request ID, starts an asynchronous Graph, FQL, REST or dialog call, and returns the ID at once.
 * Results come back through two listener classes, which turn every callback into onRequestSuccess
 * or onRequestFailed with the request type's ordinal, the ID, and either a response string or a
 * negative error code. Those dispatchers update the menu and pasture scenes and FbController, and
 * some successes start further requests: authorize leads to me and friends, and friends leads to
 * scores. initWithActivity and then registerAppId must run before any request, because every
 * request method dereferences the client or runner they create.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CCFacebook {

	/**
	 * Error codes that the listener classes pass to onRequestFailed: -1 for IO, -2 for
	 * file-not-found, -3 for malformed URL, -4 for SDK errors, -5 for dialog errors and -6 for
	 * cancel.
	 */
	private final static int FACEBOOK_ERROR_IO = -1;
	private final static int FACEBOOK_ERROR_FILE_NOT_FOUND = -2;
	private final static int FACEBOOK_ERROR_MALFORMED_URL = -3;
	private final static int FACEBOOK_ERROR_INTERNAL = -4;
	private final static int FACEBOOK_ERROR_DIALOG = -5;
	private final static int FACEBOOK_ERROR_CANCELED = -6;
	private final static int FACEBOOK_ERROR_UNKNOWN = -7;
	
	/**
	 * The ordinal of each constant is the integer that reaches the dispatchers, which turn it back
	 * into a constant with values(). Reordering or inserting constants changes those integers for
	 * every caller that passes raw ints.
	 */
	public enum FacebookRequestType {
		FACEBOOK_REQUEST_AUTHORIZE,
		FACEBOOK_REQUEST_LOGOUT,
		FACEBOOK_REQUEST_TYPE_SELF,
		FACEBOOK_REQUEST_TYPE_FRIEND_LIST,
		FACEBOOK_REQUEST_TYPE_FRIEND_INVITE,
		FACEBOOK_REQUEST_TYPE_APP_FRIENDS,
		FACEBOOK_REQUEST_TYPE_POST_SCORE,
		FACEBOOK_REQUEST_TYPE_GET_SCORE,
		FACEBOOK_REQUEST_TYPE_POST_ACTION,
		FACEBOOK_REQUEST_TYPE_GET_ACTION,
		FACEBOOK_REQUEST_TYPE_POST_APPREQUEST,
		FACEBOOK_REQUEST_TYPE_GET_APPREQUEST,
		FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST,
		FACEBOOK_REQUEST_TYPE_FEED_CHALLENGE,
		FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO,
		FACEBOOK_REQUEST_TYPE_RAW_GRAPH,
		FACEBOOK_REQUEST_TYPE_RAW_FQL,
		FACEBOOK_REQUEST_TYPE_RAW_FQL_BATCH}
	
	
	/**
	 * Supplies the menu and pasture scenes to the dispatchers and serves as the context for
	 * dialogs.
	 */
	private static Main mMainActivity;
	public static Facebook mFacebook = null;
	private static AsyncFacebookRunner mAsyncRunner = null;
	/**
	 * Pre-incremented, so the first ID is 1. The dispatchers receive the ID but do not branch on
	 * it.
	 */
	private static int requestCounter = 0;
	/**
	 * Both values are written by background threads in requestUserId and
	 * requestApplicationAccessToken. Caller threads read them to decide whether a blocking fetch
	 * thread is needed, and logout clears them.
	 */
	private static volatile String userId = null;
	private static volatile String applicationAccessToken = null;
	/**
	 * Sent as client_secret when the app access token is fetched.
	 */
	private static String mApplicationSecret = "";
	
	
	/**
	 * Nulls the client and runner, so registerAppId must be called again before any request.
	 */
	public static boolean initWithActivity(Main mainActivity) {
		mFacebook = null;
		mAsyncRunner = null;
		mMainActivity = mainActivity;
		return true;
	}
	
	/**
	 * Builds the SDK client and async runner, then restores any session saved in preferences by an
	 * earlier authorize.
	 */
	public static void registerAppId(String facebookAppId, String applicationSecret) {
		mFacebook = new Facebook(facebookAppId);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mApplicationSecret = applicationSecret;
				
		// Uses the same private preference keys that FacebookDialogListener writes after authorize
		// and that requestLogout resets.
		SharedPreferences mPrefs = MainGroup.getInstance().getPreferences(MainGroup.getInstance().MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        // A null token or a zero expiry counts as "nothing saved" and leaves the client's defaults
        // unchanged; logout writes exactly those values.
        if(access_token != null) {
            mFacebook.setAccessToken(access_token);
        }
        if(expires != 0) {
            mFacebook.setAccessExpires(expires);
        }
	}
	
	/**
	 * Throws NullPointerException if registerAppId has not run, because mFacebook is still null.
	 */
	public static boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}
	
	/**
	 * Returns the request ID right away. The login result arrives later through
	 * FacebookDialogListener and then onRequestSuccess or onRequestFailed.
	 */
	public static int requestAuthorize(final boolean forceDialogAuth, String permissions) {
		final int requestID = ++requestCounter;
		final FacebookDialogListener listener = new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE, requestID);
		final String[] ss;
        // Permissions arrive as one comma-separated string. For example, "email, user_likes"
        // becomes ["email","user_likes"] after trimming, and null becomes an empty array.
        if (permissions == null)
        	ss = new String[0];
        else {
        	ss = permissions.split(",");
        	for (int i = ss.length - 1; i >= 0; i--)
        		ss[i] = ss[i].trim();
        }
		// A valid session skips the login UI and completes at once on the calling thread with an
		// empty Bundle. That still saves the token and reports login success.
		if (!mFacebook.isSessionValid()) {
			MainGroup.getInstance().runOnUiThread(new Runnable() {
	    		public void run() {
	    			// Runs on the UI thread because authorize opens an activity or dialog. Passing
	    			// -1 as the activity code makes the SDK skip single sign-on and use its web
	    			// dialog.
	    			if (forceDialogAuth)
	    				mFacebook.authorize(MainGroup.getInstance(), ss, -1, listener);
	    			else
	    			    mFacebook.authorize(MainGroup.getInstance(), ss, listener);
	    		}
	    	});
		}
		else {
			listener.onComplete(new Bundle());
		}
		return requestID;
	}
	
	/**
	 * Starts the asynchronous logout, but clears the local caches and saved token right away
	 * without waiting for the result.
	 */
	public static int requestLogout() {
		final int requestID = ++requestCounter;
		mAsyncRunner.logout(MainGroup.getInstance(), new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT, requestID));
		
		// Clearing the cached IDs forces the next score, app-request or delete call to fetch them
		// again on a background thread.
		userId = null;
		applicationAccessToken = null;
		SharedPreferences mPrefs = MainGroup.getInstance().getPreferences(MainGroup.getInstance().MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		// A null token and zero expiry are what registerAppId treats as "no saved session".
		prefEditor.putString("access_token", null);
		prefEditor.putLong("access_expires", 0);
		prefEditor.commit();
		
		return requestID;
	}
	
	public static int requestMe(String fields) {
		final int requestID = ++requestCounter;
		Bundle requestParams = new Bundle();
		
		// A null or empty field list falls back to a broad default set of profile fields.
		if (fields == null || fields.length() == 0)
			requestParams.putString("fields", "id, name, first_name, last_name, gender, locale, username, timezone, updated_time, birthday, picture");
		else 
			requestParams.putString("fields", fields);

		mAsyncRunner.request("me", requestParams,  new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_SELF, requestID));
		return requestID;
	}

	
	/**
	 * Uses the REST method fql.query with a null graph path. The runner sends it as a POST and
	 * returns raw JSON rows to FbController.onReceiveFriendList.
	 */
	public static int requestFriends() {
		final int requestID = ++requestCounter;
		Bundle params = new Bundle();
        String query = "SELECT uid, first_name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
        params.putString("method", "fql.query");
        params.putString("query", query);     
        mAsyncRunner.request(null, params, "POST", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_LIST, requestID), null);
        
		return requestID;
	}

	
	/**
	 * The dialog must be created on the UI thread. A null message or recipient is left out of the
	 * parameters, and the recipient list comes back built by FacebookDialogListener.
	 */
	public static int requestFriendInvite(final String message, final String friendId) {
		final int requestID = ++requestCounter;
		MainGroup.getInstance().runOnUiThread(new Runnable() {
    		public void run() {
    			Bundle params = new Bundle();
    			if (message != null)
    				params.putString("message", message);
    			if (friendId != null)
    				params.putString("to", friendId);
    			mFacebook.dialog(mMainActivity, "apprequests", params, new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_INVITE, requestID));
    		}
    	});
		return requestID;
	}
	
	/**
	 * Shows the feed dialog with fixed picture, name and link fields. The reward for an actual
	 * post is granted in FacebookDialogListener, not here.
	 */
	public static int requestFeed(final String caption, final String description) {
		final int requestID = ++requestCounter;
		MainGroup.getInstance().runOnUiThread(new Runnable() {
    		public void run() {
    			Bundle params = new Bundle();
    			params.putString("picture", "https://lh3.ggpht.com/tue6qMSOA6ZbVx-70MINwJGQi9thJByQ2evHutdTG_sGn51ZnJKVweFcw13CbaB-Rus=w124");
    			params.putString("name", "Clouds & Sheep");
    			params.putString("link", "https://play.google.com/store/apps/details?id=com.hg.cloudsandsheepfree");
    			if (description != null)
    				params.putString("description", description);
    			if (caption != null)
        			params.putString("caption", caption);
    			mFacebook.dialog(mMainActivity, "feed", params, new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_FEED_CHALLENGE, requestID));
    		}
    	});
		
		return requestID;
	}
	
	
	/**
	 * Builds the photos.upload REST call on the UI thread, but the upload itself runs on the async
	 * runner. Completion toggles the share button in the dispatchers.
	 */
	public static int requestPostPicture(final byte[] pictureData) {
		final int requestID = ++requestCounter;
		MainGroup.getInstance().runOnUiThread(new Runnable() {
    		public void run() {
    			Bundle params = new Bundle();
    			params.putString("method", "photos.upload");
    			params.putString("link", "https://play.google.com/store/apps/details?id=com.hg.cloudsandsheepfree");
    			params.putByteArray("picture", pictureData);
    			
    			// The caption comes from the localized string resources rather than from the
    			// caller.
    			String caption = ResHandler.getString(R.string.T_FB_SHARE_CAPTION);
    			params.putString("caption", caption);
    			
    			mAsyncRunner.request(null, params, "POST", 
    					new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO, requestID), null);
    		}
    	});
		
		return requestID;
	}
	
	
	public static int requestAppFriends() {	
		final int requestID = ++requestCounter;
		Bundle params = new Bundle();
        // Same query as requestFriends, but limited to friends flagged as app users and selecting
        // the full name instead of the first name.
        String query = "SELECT uid, name, pic_square FROM user WHERE is_app_user AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
        params.putString("method", "fql.query");
        params.putString("query", query);     
        mAsyncRunner.request(null, params, "POST", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_APP_FRIENDS, requestID), null);
        
		return requestID;
	}
	
	
	public static int requestGetAppRequests() {
		final int requestID = ++requestCounter;

		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		// The app ID is concatenated into the FQL text without quotes.
		params.putString("query", "SELECT recipient_uid, request_id, app_id, message, data FROM apprequest WHERE recipient_uid = me() AND app_id = " + mFacebook.getAppId());
		mAsyncRunner.request(null, params, "POST", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_APPREQUEST, requestID), null);
		
		return requestID;
	}
	
	
	
	/**
	 * Posting an app request needs the app access token, which requestApplicationAccessToken
	 * fetches with a blocking call. The runnable therefore gets its own thread when the token is
	 * not cached, and runs on the caller's thread otherwise.
	 */
	public static int requestPostAppRequest(final String toUserId, final String message, final String[] paramKeys, final String[] paramData) {
		final int requestID = ++requestCounter;
		final Runnable r = new Runnable() {
			public void run() {
				requestApplicationAccessToken();
				FacebookRequestListener requestListener = new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_APPREQUEST, requestID);
				if (applicationAccessToken != null) {
					Bundle params = new Bundle();
					JSONObject obj = new JSONObject();
					try {
						// Keys and values are paired by index, so paramData must be at least as
						// long as paramKeys. For example, keys {"gift"} with data {"3"} become the
						// data string {"gift":"3"}.
						for (int i = 0; i < paramKeys.length; i++)
							obj.put(paramKeys[i], paramData[i]);
						params.putString("message", message);
						params.putString("data", obj.toString());
						params.putString("access_token", applicationAccessToken);
						mAsyncRunner.request(toUserId + "/apprequests", params, "POST", requestListener, null);
					}
					catch (JSONException e) {
						// A JSON failure is reported as a malformed-URL error, so the dispatcher
						// sees code -3.
						requestListener.onMalformedURLException(new MalformedURLException(e.getMessage()), null);
					}
				}
				else
					requestListener.onIOException(new IOException("failed to post app request"), null);
			}
		};
		if (applicationAccessToken == null) {
			Thread runner = new Thread(r);
			runner.start();
		}
		else
			r.run();
		
		return requestID;
	}
	
	/**
	 * Graph deletes address an app request as "requestId_userId". A bare ID needs the current
	 * user's ID, which may require a blocking fetch.
	 */
	public static int requestDeleteAppRequest(final String requestId) {
		final int requestID = ++requestCounter;
		final Runnable r = new Runnable() {
			public void run() {
				String request = requestId;
				// An ID without an underscore gets the user ID appended, so "123" for user "456"
				// becomes "123_456". If the user ID cannot be fetched, an IO failure is reported
				// instead.
				if (!request.contains("_")) {
					requestUserId();
					if (userId != null)
						request += "_" + userId;
					else
						request = null; // invalid id
				}
				FacebookRequestListener requestListener = new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST, requestID);
				if (request != null)
					mAsyncRunner.request(request, new Bundle(), "DELETE", requestListener, null);
				else
					requestListener.onIOException(new IOException("failed to delete app request"), null);
			}
		};
		// The background thread is needed only when the ID lacks an underscore and no user ID is
		// cached yet.
		if (userId != null || requestId.contains("_"))
			r.run();
		else {
			Thread runner = new Thread(r);
			runner.start();
		}
		return requestID;
	}
	
	public static int requestRawGraph(final String graphPath) {
		final int requestID = ++requestCounter;
		// Plain GET of the caller's path with no extra parameters.
		mAsyncRunner.request(graphPath, new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_GRAPH, requestID));
		return requestID;
	}
	
	public static int requestRawFQL(final String fqlQuery) {
		final int requestID = ++requestCounter;
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", fqlQuery);     
		mAsyncRunner.request(null, params, "POST", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_FQL, requestID), null);
		return requestID;
	}
	
	/**
	 * Sends several FQL queries in one fql.multiquery call, named by position. Two queries become
	 * {"query1":...,"query2":...}.
	 */
	public static int requestRawFQLBatch(final String[] fqlQueries) {
		final int requestID = ++requestCounter;
		Bundle params = new Bundle();
		JSONObject jsonFQL = new JSONObject();
		try {
			for (int i = 0; i < fqlQueries.length; i++)
				jsonFQL.put("query" + (i+1), fqlQueries[i]);
		}
		catch (JSONException e) {
			// Returns -1 without sending anything. The counter has still advanced, so that ID is
			// never used.
			return -1; // error
		}
		params.putString("method", "fql.multiquery");
		params.putString("queries", jsonFQL.toString());     
		mAsyncRunner.request(null, params, "POST", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_FQL_BATCH, requestID), null);
		return requestID;
	}
	
	/**
	 * Posts the score under the app access token to userId/scores, so both cached values must be
	 * present. Missing values are fetched with blocking calls on a new thread.
	 */
	public static int requestPostScore(final int score) {
		final int requestID = ++requestCounter;
		
		final Runnable r = new Runnable() {
			public void run() {
				requestApplicationAccessToken();
				requestUserId();
				FacebookRequestListener requestListener = new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_SCORE, requestID);
				if (userId != null && applicationAccessToken != null) {
					Bundle params = new Bundle();
					// The score goes out as its decimal string, so 1200 is sent as "1200".
					params.putString("score", Integer.toString(score));
					params.putString("access_token", applicationAccessToken);
					mAsyncRunner.request(userId + "/scores", params, "POST", requestListener, null);					
				}
				else
					requestListener.onIOException(new IOException("failed to post scores"), null);
			}
		};
		
		if (applicationAccessToken == null || userId == null) {
			Thread runner = new Thread(r);
			runner.start();
		}
		else
			r.run();
			
		return requestID;
	}
	
	
	/**
	 * Reads every score stored for this app, asking only for the user and score fields.
	 */
	public static int requestGetScore() {
		final int requestID = ++requestCounter;
		Bundle requestParams = new Bundle();
		requestParams.putString("fields", "user, score");
		mAsyncRunner.request(mFacebook.getAppId() + "/scores", requestParams, new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_SCORE, requestID));	        
		return requestID;
	}
	
	public static int requestPostAction(String applicationNamespace, String actionName, String[] paramKeys, String[] paramData) {
		final int requestID = ++requestCounter;
		Bundle requestParams = new Bundle();
		for (int i = 0; i < paramKeys.length; i++)
			requestParams.putString(paramKeys[i], paramData[i]);
		
		// The action path joins namespace and action with a colon, so "game" and "plant" give
		// "me/game:plant". Keys and values are paired by index as in requestPostAppRequest.
		mAsyncRunner.request("me/" + applicationNamespace + ":" + actionName, requestParams, "POST", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_ACTION, requestID), null);
		return requestID;
	}	
	
	public static int requestGetAction(String applicationNamespace, String actionName, String userID) {
		final int requestID = ++requestCounter;
		// A null or empty user ID falls back to "me".
		String s = (userID == null || userID.isEmpty()) ? "me" : userID;
		mAsyncRunner.request(s + "/" + applicationNamespace + ":" + actionName, new Bundle(), "GET", new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_ACTION, requestID), null);
		return requestID;
	}
	
	
	/**
	 * Synchronized so that concurrent background threads fetch the token only once. A thread that
	 * waits finds it already set and skips the request.
	 */
	private static synchronized void requestApplicationAccessToken() {
		if (applicationAccessToken == null) {
			Bundle requestParams = new Bundle();
			requestParams.putString("client_id", mFacebook.getAppId());
			requestParams.putString("client_secret", mApplicationSecret);
			requestParams.putString("grant_type", "client_credentials");
			// this should never be called on the UI thread!
			try {
				// Synchronous SDK request, which is why callers run it off the UI thread. The
				// response is expected as "access_token=value", and the prefix is stripped.
				String token = mFacebook.request("oauth/access_token", requestParams, "POST");
				applicationAccessToken = token.replace("access_token=", "");
			} catch (Exception e) {
				// Any failure leaves the token null. Callers check for null and report an IO
				// failure.
				applicationAccessToken = null;
			}
		}
	}
	
	/**
	 * Same one-time, synchronized, blocking pattern as requestApplicationAccessToken, but it reads
	 * the "id" field of the me object.
	 */
	private static synchronized void requestUserId() {
		if (userId == null) {
			Bundle requestParams = new Bundle();
			requestParams.putString("fields", "id");
			// this should never be called on the UI thread!
			try {
				String response = mFacebook.request("me", requestParams);
				JSONObject myUserInfo = new JSONObject(response);
				userId = myUserInfo.getString("id");
			} catch (Exception e) {
				userId = null;
			}
		}
	}
	
	
	/**
	 * An out-of-range requestType throws ArrayIndexOutOfBoundsException at the array lookup. Types
	 * without a case here, such as raw graph or post action, are accepted and ignored.
	 */
	public static void onRequestSuccess(int requestType, int requestIdentifier, String response) {
		FacebookRequestType[] types = FacebookRequestType.values();
		// Both scenes are read before the switch. The menu scene is used only for authorize and
		// the pasture scene only for the photo upload.
		MainMenuScene menuScene = mMainActivity.getMenuScene();
		PastureScene pScene = mMainActivity.getPastureScene();
		
		switch (types[requestType]) {
	        case FACEBOOK_REQUEST_AUTHORIZE: {
	        	// After login the cached score and invite lists are cleared, then me and friends
	        	// are requested. The friends success then requests scores, refilling FbController
	        	// in that order.
	        	menuScene.onFacebookLogin(1); // success = 1
	        	FbController.getInstance().getScoreList().clear();
	        	FbController.getInstance().getInviteList().clear();
				
				String requests = "id, first_name, last_name, username, picture";
		    	requestMe(requests);
		    	requestFriends();
	        	break;
	        }
	        case FACEBOOK_REQUEST_LOGOUT: {
	        	// Clears the token in the SDK client as well, so isSessionValid reports false
	        	// afterwards.
	        	mFacebook.setAccessToken(null);
	        	mFacebook.setAccessExpires(0);
	        	break;
	        }
	        
	        case FACEBOOK_REQUEST_TYPE_SELF: {
	        	FbController.getInstance().onReceiveMeInfo(response);
	        	break;
	        }
	        case FACEBOOK_REQUEST_TYPE_FRIEND_LIST: {
	        	FbController.getInstance().onReceiveFriendList(response);
	        	requestGetScore();
	        	break;
	        }
	        case FACEBOOK_REQUEST_TYPE_FRIEND_INVITE: {
	        	System.out.println("SUCCESSFUL");
	        	System.out.println(response);
	        	break;
	        }
	        case FACEBOOK_REQUEST_TYPE_POST_SCORE: {
	        	// After a score is posted, the score list is fetched again so FbController sees
	        	// the new value.
	        	requestGetScore();
	        	break;
	        }
	        case FACEBOOK_REQUEST_TYPE_GET_SCORE: {
	        	FbController.getInstance().onReceiveScores(response);
	        	break;
	        }
	        
	        // The toast and button changes are posted to the UI thread because this callback can
	        // arrive on a runner thread. The button is made clickable and fully opaque again.
	        case FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO: {
				final String text = ResHandler.getString(R.string.T_FB_SHARE_PICTURE_SUCCESS);
				final ImageButton shareButton = pScene.getScreenshotScene().getButtonShare();
				MainGroup.getInstance().runOnUiThread(new Runnable() {
		    		public void run() {
		    			Toast.makeText(MainGroup.getInstance(), text, Toast.LENGTH_LONG).show();
		    			shareButton.setClickable(true);
		    			shareButton.setAlpha(255);
		    		}
		    	});
	        	break;
	        }
	        
	    }
	}
	
	/**
	 * errorCode and errorMessage are used only for the invite case, which prints the message.
	 * Failures of types without a case are dropped.
	 */
	public static void onRequestFailed(int requestType, int requestIdentifier, int errorCode, String errorMessage) {
		FacebookRequestType[] types = FacebookRequestType.values();
		MainMenuScene menuScene = mMainActivity.getMenuScene();
		PastureScene pScene = mMainActivity.getPastureScene();
		
		switch (types[requestType]) {
			case FACEBOOK_REQUEST_AUTHORIZE: {
	    	   menuScene.onFacebookLogin(0); // 0 = failure
	    	   break;
	        }
		   case FACEBOOK_REQUEST_LOGOUT: {
			   // A failed logout still clears the client's token, so the app ends up logged out
			   // either way.
			   mFacebook.setAccessToken(null);
			   mFacebook.setAccessExpires(0);
			   break;
		   }
		   case FACEBOOK_REQUEST_TYPE_FRIEND_INVITE: {
	        	System.out.println("NOT SUCCESSFUL");
	        	System.out.println(errorMessage);
	        	break;
	        }
		   // Besides the error toast, this path also makes the share button visible again before
		   // re-enabling it.
		   case FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO: {
				final String text = ResHandler.getString(R.string.T_FB_SHARE_PICTURE_ERROR);
				final ImageButton shareButton = pScene.getScreenshotScene().getButtonShare();
				MainGroup.getInstance().runOnUiThread(new Runnable() {
		    		public void run() {
		    			Toast.makeText(MainGroup.getInstance(), text, Toast.LENGTH_LONG).show();
		    			shareButton.setVisibility(View.VISIBLE);
		    			shareButton.setClickable(true);
		    			shareButton.setAlpha(255);
		    		}
		    	});
		   }
		}
	}
	
	/**
	 * Adapts the async runner's callbacks to the dispatchers. It keeps the request type and ID,
	 * ignores the state object, and maps each exception kind to its error code.
	 */
	private static class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
		private FacebookRequestType requestType_;
		private int requestIdentifier_;
		
		public FacebookRequestListener(FacebookRequestType requestType, int requestIdentifier) {
			requestType_ = requestType;
			requestIdentifier_ = requestIdentifier;
		}

		@Override
		public void onComplete(String response, Object state) {
			onRequestSuccess(requestType_.ordinal(), requestIdentifier_, response);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_IO, e.getMessage());
			
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_FILE_NOT_FOUND, e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_MALFORMED_URL, e.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}
		
	}
	
	
	/**
	 * Adapts dialog and authorize callbacks to the dispatchers. For some types it first turns the
	 * dialog's result Bundle into a response string or a side effect.
	 */
	private static class FacebookDialogListener implements Facebook.DialogListener {
		private FacebookRequestType requestType_;
		private int requestIdentifier_;
		
		public FacebookDialogListener(FacebookRequestType requestType, int requestIdentifier) {
			requestType_ = requestType;
			requestIdentifier_ = requestIdentifier;
		}
		
		@Override
		public void onComplete(Bundle values) {
			// Stays empty for types that build no response here, including authorize and feed.
			String jsonResponse = "";
			switch (requestType_) {
			
			case FACEBOOK_REQUEST_AUTHORIZE: {
				// Saves the current token and expiry so registerAppId can restore the session on
				// the next launch. This also runs on the already-valid-session path of
				// requestAuthorize.
				SharedPreferences mPrefs = MainGroup.getInstance().getPreferences(MainGroup.getInstance().MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("access_token", mFacebook.getAccessToken());
                editor.putLong("access_expires", mFacebook.getAccessExpires());
                editor.commit();
                // Logs the expiry timestamp formatted as a local date and time.
                Log.e("Facebook", "Auth completed: " + new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss").format(new Date(mFacebook.getAccessExpires())).toString());
				break;
			}
				
			case FACEBOOK_REQUEST_TYPE_FRIEND_INVITE: {
				// Reads to[0], to[1] and so on until a key is missing. For example, to[0]=11 and
				// to[1]=22 give [{"uid":11},{"uid":22}], with IDs inserted unquoted.
				jsonResponse = "[";
				int index = 0;
				while (true) {
					String key = "to[" + index + "]";
					String value = values.getString(key);
					if (value == null)
						break;
					else {
						if (index > 0)
							jsonResponse += ",";
						jsonResponse += "{\"uid\":" + value + "}";
					}
					index++;
				}
				jsonResponse += "]";
				break;
			}
				
			case FACEBOOK_REQUEST_TYPE_FEED_CHALLENGE: {
				PastureScene pScene = mMainActivity.getPastureScene();
				// post_id is present only when a post was actually made. Only then are 2 happy
				// points added and the toast shown, and only if a pasture scene exists.
				if (pScene != null && values.getString("post_id") != null) {
					pScene.hud.addHappyPoints(2);
					Toast.makeText(MainGroup.getInstance(), "Share challenge reward: 2", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
			
			// Every type, with or without special handling above, is then passed to
			// onRequestSuccess.
			onRequestSuccess(requestType_.ordinal(), requestIdentifier_, jsonResponse);
			
		}

		@Override
		public void onFacebookError(FacebookError e) {
			// The SDK's error code is kept only inside the message text; the dispatcher receives
			// code -4.
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, "FacebookError: " + e.getErrorCode() + " Message: " + e.getMessage());
		}

		@Override
		public void onError(DialogError e) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_DIALOG, e.getMessage());
		}

		@Override
		public void onCancel() {
			// Cancelling counts as a failure with code -6 and an empty message. For authorize,
			// that reports a failed login to the menu scene.
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_CANCELED, "");
		}
	}
}
