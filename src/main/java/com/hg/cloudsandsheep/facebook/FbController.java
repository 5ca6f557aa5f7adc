package com.hg.cloudsandsheep.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.facebook.friendlist.FbFriendListNode;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created lazily by getInstance. It holds the login state, the score and invite lists,
 * the friend list node and the profile button shared by the menus.
 */
public class FbController {

	// Preference keys
	static final String P_FIRST_NAME = "first_name";
	static final String P_FACEBOOK = "cloudsandsheep_setting_facebook";
	static final String P_USER_ID = "uid";
	static final String P_PICTURE_URL = "pictureUrl";

	// These constants are used for identifying information
	// which was saved from facebook to preferences
	public static final int INFO_USER_ID = 0;
	public static final int INFO_USER_FIRSTNAME = 1;
	public static final int INFO_USER_URL_PICTURE = 2;

	// Private constants define how the information is
	// requested from FB or how to interpret received informations
	private static final int INFO_FRIEND_ID = 3;
	private static final int INFO_FRIEND_FIRSTNAME = 4;
	private static final int INFO_FRIEND_PICTURE = 5;
	private static final int INFO_ARRAY_NAME = 6;
	private static final int INFO_ARRAYPART_USER = 7;
	private static final int INFO_ARRAYPART_SCORE = 8;

	// Strings
	static final String FB_NAME_DEFAULT = "Logged in";

	// Amount of Users before/after the actual user in the FrindList
	private static final int FRIENDLIST_USER_RADIUS = 5;

	// States management
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_USER_OFF = 0;
	public static final int STATE_USER_ON = 1;

	// Members
	private static FbController sInstance = null;

	// Variables
	private String mUserNameFirst;
	private String mUserUrlPicture;
	private String mUserId;

	private boolean mRecreateList = false;

	private int mHighScore;

	private int mState;

	// Lists
	private ArrayList<FbUserInfo> mScoreList;
	private ArrayList<FbUserInfo> mInviteList;

	private FbFriendListNode mFriendListNode;

	private FbButton mProfileButton;

	public FbController() {
		mScoreList = new ArrayList<FbUserInfo>();
		mInviteList = new ArrayList<FbUserInfo>();

		// Starts at 1, the same value given to zero scores and to self. Only a score above 1 is
		// ever posted.
		mHighScore = 1;
		// The state is taken from session validity once, at construction. After that it changes
		// only through setState.
		mState = getCurrentState();
	}

	public static FbController getInstance() {
		if (sInstance == null) {
			sInstance = new FbController();
		}

		return sInstance;
	}

	public void setProfileButton(FbButton button) {
		mProfileButton = button;
	}

	public boolean isActive() {
		return (mState == STATE_USER_ON) ? true : false;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public void setFriendListRecreate() {
		mRecreateList = true;
	}

	public void setHighscore(int score) {
		// Only ever raises the high score, never lowers it.
		if (score > mHighScore) {
			mHighScore = score;
		}
	}

	/**
	 * Returns the current state of the user to facebook. The user is seen as
	 * logged in if the facebook session is valid.
	 * 
	 * @return The current state, either STATE_USER_ON or STATE_USER_OFF
	 */
	private int getCurrentState() {

		int state;

		boolean validToken = CCFacebook.isSessionValid();

		state = (validToken) ? FbController.STATE_USER_ON : FbController.STATE_USER_OFF;

		return state;
	}

	/**
	 * Called by the CCFacebook component after receiving information from the
	 * facebook servers. It will save the information to the preferences,
	 * update the profile button and add the user to the score list.
	 * 
	 * @param response
	 *            The response, converted into a string. The response is in JSON
	 *            format
	 */
	public void onReceiveMeInfo(String response) {

		// Extract all information from the response
		mUserId = decodeUserInformation(response, INFO_USER_ID);
		mUserNameFirst = decodeUserInformation(response, INFO_USER_FIRSTNAME);
		mUserUrlPicture = decodeUserInformation(response, INFO_USER_URL_PICTURE);

		// Save the information to the preferences
		SharedPreferences prefs = MainGroup.getInstance().getSharedPreferences(P_FACEBOOK, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefEdit = prefs.edit();
		// Only non-null fields are written, so a field missing from this response keeps the value
		// from an earlier login.
		if (mUserId != null) {
			prefEdit.putString(P_USER_ID, mUserId);
		}

		if (mUserNameFirst != null) {
			prefEdit.putString(P_FIRST_NAME, mUserNameFirst);
		}

		if (mUserUrlPicture != null) {
			prefEdit.putString(P_PICTURE_URL, mUserUrlPicture);
		}

		// The commit happens before updateAppearance below, which reads the name and picture URL
		// back from these preferences.
		prefEdit.commit();

		// Show a "Welcome back" Toast after logging in if the username is not
		// equals "null"
		if (mUserNameFirst != null && !mUserNameFirst.equals("null")) {

			// Get localized String
			String hello0 = ResHandler.getString(R.string.T_FB_WELCOME_BACK_1);
			String hello1 = ResHandler.getString(R.string.T_FB_WELCOME_BACK_2);

			// Build message
			final String message = hello0 + " " + mUserNameFirst + hello1;

			// Needs to be performed on the UI Thread
			MainGroup.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MainGroup.getInstance(), message, Toast.LENGTH_LONG).show();
				}
			});
		}

		// Notify the profile button to update its appearance
		mProfileButton.updateAppearance();

		// Automatically add yourself into the score list.
		addSelfToUserList();
	}

	/**
	 * Parses a JSON File and returns the String request that the
	 * kindOfInformation defines.
	 * 
	 * @param response
	 *            The server response that shall be JSONParsed
	 * @param kindOfInformation
	 *            Defines what kind of information shall be returned. E.g. "id"
	 *            or "first_name"
	 * 
	 * @return A requested string which contains the desired information. May be
	 *         null in any case.
	 */
	private String decodeUserInformation(String response, int kindOfInformation) {

		String result = null;
		String requestType = getRequestTypeString(kindOfInformation);

		// Each call parses the whole response again. Unparsable text or a missing key leaves null.
		// A JSON null comes back from getString as the text "null", which the toast check filters
		// out.
		try {
			JSONObject json = Util.parseJson(response);
			result = json.getString(requestType);

		} catch (FacebookError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This method will receive a JSONArray from the facebook $me/friends
	 * request. After decoding the information, it will create a list of users.
	 * In the next step, that list will be used to call the score update.
	 * 
	 * @param response
	 *            The response which was received from facebook.The response is
	 *            in JSON format and is used to create friendship information
	 *            objects.
	 */
	public void onReceiveFriendList(String response) {

		JSONArray jArray = null;

		// Check if the complete response is a JSON Array
		try {
			// If the response is not a JSON array, nothing is added to the score list.
			jArray = new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		final int length = jArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jObject;

			try {
				// Util.parseJson can also throw FacebookError for an entry, besides JSONException.
				jObject = Util.parseJson(jArray.getString(i));

				String uid = jObject.getString(getRequestTypeString(INFO_FRIEND_ID));
				String name = jObject.getString(getRequestTypeString(INFO_FRIEND_FIRSTNAME));
				String picUrl = jObject.getString(getRequestTypeString(INFO_FRIEND_PICTURE));

				// Create a pseudo user from the currents user data
				// This pseudo user will be used as temporary score storage
				FbUserInfo curUserInfo = new FbUserInfo(uid, name, picUrl, false);
				// Friends are appended with score -1 and the list is not cleared here. Friends
				// that no score entry matches later become invitees.
				mScoreList.add(curUserInfo);

			} catch (FacebookError e) {
				e.printStackTrace();
				// Stops at the first bad entry. Friends already added stay in the list.
				break;

			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * This method will receive the score response containing a "data" array.
	 * Each entry's score is assigned to the matching user of the score list.
	 * Afterwards the invite list is created and the score list is sorted and
	 * clipped.
	 * 
	 * @param response
	 *            The score response in JSON format.
	 */
	public void onReceiveScores(String response) {

		JSONArray jArray = null;
		JSONObject jMainObject = null;

		try {
			jMainObject = Util.parseJson(response);
			jArray = jMainObject.getJSONArray(getRequestTypeString(INFO_ARRAY_NAME));

		} catch (FacebookError e) {
			e.printStackTrace();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Go through the whole list, get the userID for each response and set
		// check which user has a score and which not.
		final int arrayLength = jArray.length();
		for (int i = 0; i < arrayLength; i++) {

			try {
				// Get the score
				JSONObject curUserObject = jArray.getJSONObject(i);
				String score = curUserObject.getString(getRequestTypeString(INFO_ARRAYPART_SCORE));

				// Get the uid
				JSONObject userObject = curUserObject.getJSONObject(getRequestTypeString(INFO_ARRAYPART_USER));
				String userId = userObject.getString(getRequestTypeString(INFO_USER_ID));

				addScoreToUser(userId, score);

			} catch (JSONException e) {
				e.printStackTrace();
				// A bad entry ends the method. The scores assigned so far stay, but the invite
				// list, sort, clip and recreate flag are skipped.
				return;
			}
		}

		// Now we have a comprehensive list of all facebook users and their
		// scores, a possible invite list, and a boolean to be sure in case the
		// user has no friends he can play with.
		createInviteList();
		// Order matters. Unscored users (-1) leave the list before sorting so they get no rank.
		// Clipping comes after sorting so self's neighbours are chosen by rank.
		sortScoreList();
		clipScoreList();

		// Forces the next showFriendList to build a new node from the updated lists.
		setFriendListRecreate();
	}

	/**
	 * Will sort the list of all score-enabled facebook users. Will automatically
	 * call the method to set the correct rank to those users.
	 */
	private void sortScoreList() {
		// compareTo puts higher scores first. Collections.sort is stable, so equal scores keep
		// their list order.
		Collections.sort(mScoreList);
		setRanks();
	}

	/**
	 * Creates a list of all users that do not have a score setting. Will remove
	 * the users from the main list in the process.
	 */
	private void createInviteList() {
		// Fills the invite list only once. While it is non-empty, later score responses leave
		// unscored users in mScoreList.
		if (mInviteList.size() == 0) {

			int length = mScoreList.size();

			mInviteList.clear();

			ArrayList<FbUserInfo> deletables = new ArrayList<FbUserInfo>();

			for (int i = 0; i < length; i++) {
				FbUserInfo friend = mScoreList.get(i);

				if (friend.getScore() == -1) {
					mInviteList.add(friend);
					deletables.add(friend);
				}
			}

			// Removal waits until after the loop so the indices used while iterating do not shift.
			deleteDeletables(deletables);
			deletables.clear();

		} else {
			return;
		}
	}

	/**
	 * Cuts the scorelist to it's practical size. It will only save the users
	 * before/after the user. If you want to save 5 neighbors, you have 11
	 * remaining users on the list.
	 */
	private void clipScoreList() {

		int length = mScoreList.size();

		// Only clip the scorelist if there are more than 16 users
		if (length > 16) {

			int myIndex = -1;

			// Possible users which shall be deleted
			ArrayList<FbUserInfo> deletables = new ArrayList<FbUserInfo>();

			// Find (and set myIndex) to the representing thisUser
			for (int i = 0; i < length; i++) {
				FbUserInfo user = mScoreList.get(i);
				if (user.isSelf()) {
					myIndex = i;
					break;
				}
			}

			for (int i = 0; i < length; i++) {

				// Only keep the users that are INSIDE the radius of [myPosition
				// - FRIENDLIST_USER_RADIUS ; myPosition + FRIENDLIST_USER_RADIUS]
				if (i < myIndex - FRIENDLIST_USER_RADIUS || i > myIndex + FRIENDLIST_USER_RADIUS) {
					deletables.add(mScoreList.get(i));
				}
			}

			deleteDeletables(deletables);

			deletables.clear();
		}
	}

	/**
	 * Deletes all users inside the deletables list from the main scorelist.
	 * 
	 * @param deletables
	 *            A set of users which have previously been sorted out.
	 */
	private void deleteDeletables(ArrayList<FbUserInfo> deletables) {
		int length = deletables.size();
		for (int i = 0; i < length; i++) {
			// FbUserInfo does not override equals, so remove matches by identity.
			mScoreList.remove(deletables.get(i));
		}

		// Also empties the caller's list.
		deletables.clear();
	}

	/**
	 * Loops through the list of all users and set their rank
	 */
	private void setRanks() {

		int listSize = mScoreList.size();

		// Dense ranking over a list sorted by descending score. Equal scores share a rank and the
		// next lower score gets the next number. For example, scores 90, 90, 50 give ranks 1, 1,
		// 2.
		int rank = 1;
		int lastUserScore = -1;

		for (int i = 0; i < listSize; i++) {
			FbUserInfo user = mScoreList.get(i);

			int score = user.getScore();
			if (score < lastUserScore) {
				rank++;
			}

			lastUserScore = score;

			user.setRank(rank);
		}
	}

	/**
	 * This method will be called by the onReceiveScores method. It will check
	 * if the given score and userID resolves to a user previously registered by
	 * a different request (via "$me/friends"-call).
	 * 
	 * If an user is inside the array, it will be updated with his/her score.
	 * 
	 * @param userId
	 *            The current user for whom a score is being set
	 * @param score
	 *            The score which is assigned to the user
	 */
	private void addScoreToUser(String userId, String score) {

		int friendsLength = mScoreList.size();
		// A non-numeric score throws NumberFormatException. onReceiveScores catches only
		// JSONException, so this is not caught there.
		int scoreValue = Integer.parseInt(score);

		// Go through the list and compare the userIDs of the userlist and the
		// user we want to assign for. If the IDs are same, the user will be
		// filed with the by-parameter delivered information.
		for (int i = 0; i < friendsLength; i++) {
			FbUserInfo curUser = mScoreList.get(i);
			String curUserId = curUser.getUserId();

			// In case the user is in the list, set its current score.
			if (userId.equals(curUserId)) {

				// The score needs to be set before the rank can be set.
				if (scoreValue == 0) {
					curUser.setScore(1);
				} else {
					curUser.setScore(scoreValue);
				}

				// in case the user is your self, set your highscore
				if (curUser.isSelf()) {
					// Gets the raw value. A zero leaves mHighScore unchanged because mHighScore is
					// at least 1.
					setHighscore(scoreValue);
				}
			}
		}
	}

	/**
	 * adds yourself into the UserList. Can/Should only be called once, even if
	 * you are not fond of pleonasms.
	 */
	private void addSelfToUserList() {
		// Add yourself into the userlist array
		FbUserInfo self = new FbUserInfo(mUserId, mUserNameFirst, mUserUrlPicture, true);
		// Score 1 keeps self out of the invite list even when no score entry for self arrives.
		// Each call adds one more self entry.
		self.setScore(1);
		self.setRank(1);

		mScoreList.add(self);
	}

	/**
	 * The decoder needs different strings depending on what it is trying to
	 * access. This method will return a identifier string depending on what you
	 * demand.
	 * 
	 * Example: getRequestTypeString(INFO_USER_ID) might return "id".
	 *  	
	 * @param type
	 *            There might be different kinds of requests depending on where
	 *            you call this method from. Try to use prefixes like e.g.
	 *            mUser_, mFriend_, mUrl_ when creating new http/json/facebook
	 *            requests and constants
	 */
	private String getRequestTypeString(int type) {

		// An unknown type yields "", which no JSON lookup here is expected to match.
		String request = "";

		switch (type) {
		case INFO_USER_ID:
			// If you're asking for the UserID
			request = "id";
			break;
		case INFO_USER_FIRSTNAME:
			// If you're asking for the UserFirstName
			request = "first_name";
			break;
		case INFO_USER_URL_PICTURE:
			// If you're asking for the Picture URL
			request = "picture";
			break;
		case INFO_FRIEND_ID:
			// If you're asking for the "uid" data, as given by the
			// "me/friends"-request. It should contain an userID.
			request = "uid";
			break;
		case INFO_FRIEND_PICTURE:
			// If you're asking for the square picture from the graph request
			// with the "uid" in it.
			request = "pic_square";
			break;
		case INFO_FRIEND_FIRSTNAME:
			// Same as INFO_USER_FIRSTNAME, but retrieved specifically from the
			// graph request server response.
			request = "first_name";
			break;
		case INFO_ARRAY_NAME:
			// Request the "data" response array of the score response
			request = "data";
			break;
		case INFO_ARRAYPART_SCORE:
			// Request the score of the score response, as later being saved in
			// the arrays
			request = "score";
			break;
		case INFO_ARRAYPART_USER:
			// Request the user-specific data of the score response, as later
			// being saved in the arrays
			request = "user";
			break;
		}

		return request;
	}

	/**
	 * Get the stored facebook first name.
	 * 
	 * @return The stored facebook user name
	 */
	String getStoredUsername() {
		SharedPreferences prefs = MainGroup.getInstance().getSharedPreferences(P_FACEBOOK, Context.MODE_PRIVATE);
		// FB_NAME_DEFAULT is used when no first name was ever saved.
		String text = prefs.getString(P_FIRST_NAME, FB_NAME_DEFAULT);
		return text;
	}

	/**
	 * Get the stored facebook picture URL.
	 * 
	 * @return The stored facebook picture URL
	 */
	String getStoredPictureUrl() {
		SharedPreferences prefs = MainGroup.getInstance().getSharedPreferences(P_FACEBOOK, Context.MODE_PRIVATE);
		// An empty default makes createPictureFromUrlString skip the download.
		String text = prefs.getString(P_PICTURE_URL, "");
		return text;
	}

	/**
	 * @return The scoreList array
	 */
	public ArrayList<FbUserInfo> getScoreList() {
		return mScoreList;
	}

	/**
	 * @return The inviteList array
	 */
	public ArrayList<FbUserInfo> getInviteList() {
		return mInviteList;
	}

	/**
	 * Posts the given score if the user is logged in and the score is higher
	 * than the current highscore.
	 */
	public void requestPostScore(int oldScore) {
		if (isActive()) {
			// mHighScore is raised before the post is requested, whatever the post's outcome.
			if (oldScore > mHighScore) {
				mHighScore = oldScore;

				CCFacebook.requestPostScore(mHighScore);
			}
		}
	}

	/**
	 * This method will return a picture that is associated with the delivered
	 * userUrl. If the user picture url is empty, it will do nothing.
	 * Otherwise, it will fill the reference of the delivered image.
	 * 
	 * @param result
	 *            Delivered image, will be filled with real picture
	 */
	public void createPictureFromUrlString(Main main, FbUserPicture result) {
		
		// We can only download the image from facebook when the picture URL is
		// not empty.
		if (!"".equals(result.getStringTag())) {

			// The download runs as an AsyncTask. The picture is filled in later on the GL thread.
			FbDownloadImageTask downloadTask = new FbDownloadImageTask();
			downloadTask.setMain(main);
			downloadTask.execute(result);

			result.setAnchorPoint(0, 0);
		}
	}

	/**
	 * This method will create a new FriendListNode. The creation will be imaged
	 * in the FBController so sometimes this node is not recreated, but just
	 * made visible.
	 * 
	 * @param scene
	 *            The scene to which the node will be applied. The node will be
	 *            z-indexed 100f.
	 */
	public void showFriendList(CCScene scene, MenuGraphics frameSupply, Constants constants, float zoomFactor) {

		// Nothing is shown unless the user is logged in and the score list has entries.
		if (isActive() && mScoreList.size() != 0) {

			if (mFriendListNode == null || mRecreateList) {
				mFriendListNode = new FbFriendListNode(scene, frameSupply, constants, zoomFactor);
				mFriendListNode.init();
				mFriendListNode.rollIn();

				mRecreateList = false;
			} else {
				mFriendListNode.rollIn();
			}

			// The node is added to the scene on every call, including when it is reused.
			scene.addChild(mFriendListNode, 100);
		}
	}

	/**
	 * Returns whether a FriendList is available or not. This is usually when
	 * the user is either not logged in, not in the list, or if the friend data
	 * was not yet loaded from the facebook servers.
	 * 
	 * @return True: FriendList is available False: FriendList is not available
	 */
	public boolean isFriendListAvailable() {
		// Turns false after each score response until showFriendList rebuilds the node.
		return (isActive() && mScoreList.size() != 0 && mFriendListNode != null && !mRecreateList) ? true : false;
	}

	/**
	 * Rolls out the FriendListNode if the user is logged in and the score list
	 * is not empty.
	 */
	public void hideFriendList() {

		if (isActive() && mScoreList.size() != 0) {
			// Precondition: showFriendList has already created mFriendListNode while logged in
			// with a non-empty list.
			mFriendListNode.rollOut();
		}
	}

	/**
	 * @return the mFriendListNode
	 */
	public FbFriendListNode getFriendListNode() {
		return mFriendListNode;
	}

	/**
	 * Base class for sorted userdata.
	 * 
	 * An user consists of a user-id, a name, picture url and score.
	 * 
	 */
	public class FbUserInfo implements Comparable<FbUserInfo> {

		private String mUid;
		private String mName;
		private String mPicUrl;
		private boolean mSelf;

		/**
		 * A score of -1 means no score was received. A rank of -1 means no rank is set.
		 */
		private int mScore;
		private int mRank;

		public FbUserInfo(String uid, String name, String picUrl, boolean self) {
			mUid = uid;
			mName = name;
			mPicUrl = picUrl;
			mSelf = self;

			mScore = -1;
			mRank = -1;
		}

		public void print() {
			Log.d("C&S", "UID: " + mUid);
			Log.d("C&S", "NAME: " + mName);
			Log.d("C&S", "PICTURE_URL: " + mPicUrl);
			Log.d("C&S", "SELF: " + mSelf);
			Log.d("C&S", "SCORE: " + mScore);
		}

		public void setScore(int score) {
			mScore = score;
		}

		public void setRank(int rank) {
			mRank = rank;
		}

		public int getRank() {
			return mRank;
		}

		public int getScore() {
			return mScore;
		}

		public String getUserId() {
			return mUid;
		}

		public String getName() {
			return mName;
		}

		public String getPic() {
			return mPicUrl;
		}

		public boolean isSelf() {
			return mSelf;
		}

		@Override
		public int compareTo(FbUserInfo another) {
			// Orders by descending score, so unscored entries (-1) sort last.
			return (mScore < another.getScore()) ? 1 : (mScore > another.getScore()) ? -1 : 0;
		}
	}
}
