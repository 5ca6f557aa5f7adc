package com.hg.cloudsandsheep.player.achievements;

import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

/**
 * Keeps the notifications as a chain linked through next(), with mPopup as its head. Only the
 * first MAX_DEPTH_SHOWN (3) are added as children; each deeper one sits OFFSET_PER_DEPTH further
 * left and one z-order lower.
 */
public class NotificationDisplay extends CCNode {
	/** Rendering Layer of the popups */
	private static final int  LAYER_POPUPS = 20;
	/** The y-Position is which a notification is loaded, it moves out from here to the starting point */
	private static final int HIDDEN_NOTIFICATION_Y = -120;
	/** The x offset between two notifications of neighbouring depth */
	private static final float  OFFSET_PER_DEPTH = 6;
	/** The y offset the notifications are located to the region border */
	private static final int  START_Y_OFFSET = -120;
	
	public static final short TYPE_UNDEFINED = 0;
	public static final short TYPE_CHALLENGE_WIN = 1;
	public static final short TYPE_ITEM_UNLOCK = 2;
	public static final short TYPE_GIFT_RECEIVED = 3;
	public static final short TYPE_PREMIUM_GIFT = 4;
	
	/** The maximum number of notifications displayed simultaneously */
	private static final int  MAX_DEPTH_SHOWN = 3;
	
	/** Scene that the game is currently run in */
	private PastureScene mScene;
	
	/** The notification which is currently displayed in the front, it is the first
	 * element of the queue of all notifications */
	private NotificationPopup mPopup;
	/** If node is not added to a scene, it's not ready for display */
	private boolean mReady = false;
	
	/** The constructor */
	public NotificationDisplay(PastureScene scene) {
		mScene = scene;
	}
	
	/** Add node to the scene and display related objects */
	private void prepareNode() {
		// Set before init() and addChild() so the ready check in showNotification and
		// appendNotification does not prepare the node twice.
		mReady = true;
		init();
		mScene.addChild(this, LAYER_POPUPS);
	}
	
	/** Return the currently shown notification */
	public NotificationPopup getCurrentNotification() {
		return mPopup;
	}
	
	/** Generic popup for messages */
	public void createNotification(String headline, String description, int points, String iconName) {
		NotificationPopup popup = new NotificationPopup(mScene.notificationController);
		popup.setData(headline, description, points, iconName);
		popup.init();
		
		// Display it
		showNotification(popup);
	}
	
	/** Add a notification to the system. 
	 * 
	 * Adds this notification at the first position (thus it is the foreground/front item) and
	 * displays all related objects */
	public void showNotification( NotificationPopup popup) {
		// If this node was removed from a scene before and is currently added again, prepare the ui elements again
		if (!mReady || parent() == null) {
			// parent() == null catches the node having been taken out of the scene after it was
			// once prepared.
			prepareNode();
		}

		if (mPopup != null) {
			// The old chain goes behind the new popup, so the new popup becomes the front at depth
			// 0.
			popup.queue(mPopup);
			displayNotification(popup, 0);
			mPopup = popup;
		} else {
			displayNotification(popup, 0);
			mPopup = popup;
		}
	}
	
	/** Queue this notification at the end of the popup queue */
	void appendNotification(NotificationPopup popup) {
		// If this node was removed from a scene before and is currently added again, prepare the ui elements again
		if (!mReady || parent() == null) {
			prepareNode();
		}
		
		if (mPopup != null) {
			mPopup.queue(popup);
			// Depth is the number of next() steps from the front. For example, a third queued
			// popup gets 2 and is drawn; a fourth gets 3 and is not added until advance() moves it
			// up.
			int count = 0;
			NotificationPopup n = mPopup;
			while(n != popup) {
				n = n.next();
				count++;
			}
			displayNotification(popup, count);
		} else {
			displayNotification(popup, 0);
			mPopup = popup;
		}
	}
	
	/** Add the notification to the screen via moving, doesn't change it's order position */
	public void displayNotification( NotificationPopup popup, int depth) {
		// Popups at depth 3 or more are not added here. redisplayNotifications adds them later,
		// because their parent() is not this node.
		if (depth < MAX_DEPTH_SHOWN) {
			// Add from hidden area and move to it's position
			popup.init();
			popup.setFront(depth == 0);
			// A z-order of -depth draws the front popup (0) above the ones behind it (-1, -2).
			addChild(popup, -depth);
			// With a viewport 480 wide, depth 0 is at x 240, depth 1 at 234 and depth 2 at 228.
			float fromX = mScene.getViewPortSize().width * 0.5f - depth * OFFSET_PER_DEPTH;
			popup.setPosition(fromX, HIDDEN_NOTIFICATION_Y);
			CCMoveTo moveIn = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.7f, fromX, 0);
			popup.runAction(moveIn);
			
			// Lower notifications are moved to lower positions
			int displayDepth = depth+1; // Current popup depth starts with 0 and is already provided
			NotificationPopup n = popup.next();
			CCMoveTo move;
			while (n != null && displayDepth < MAX_DEPTH_SHOWN) {
				displayDepth++; // From this element on one deeper
				
				// Without stopping first, an earlier move still running on this popup would
				// compete with the new one.
				n.stopAllActions(); // If the popups are moved, kill their actions and start a new ones at the altered position
				fromX -= OFFSET_PER_DEPTH;
				// If a session is shown, move the notifications up
				float yOffset = CCFacebook.isSessionValid() ? START_Y_OFFSET+74 : 0; 
				move = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.7f, fromX, yOffset);
				CCSequence actions = CCSequence.actions(move, n.getHideAction());
				n.runAction(actions);
				n = n.next();
			}
			
			// Only the first popup past the shown range slides down to -120. Any deeper ones were
			// already out of view.
			if (n != null) {
				fromX -= OFFSET_PER_DEPTH;
				move = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.7f, fromX, START_Y_OFFSET);
				n.runAction(move);
			}
		}
	}
	
	/** Update the depth of the notification the notification nodes are stored at */
	private void redisplayNotifications() {
		// Re-lays the first three popups by their new depth after the front one has left. Popups
		// already shown move over 1.0s to x = centre - depth * 6.
		int depth = 0;
		NotificationPopup n = mPopup;
		float fromX = mScene.getViewPortSize().width * 0.5f; 
		CCMoveTo move;
		while (n != null && depth < MAX_DEPTH_SHOWN) {
			if (n.parent() != this) {
				// Notification is newly added: Move it to its new position
				displayNotification(n, depth);
			} else {
				reorderChild(n, -depth);
				n.setFront(depth == 0); // Show popup at front with icon,etc.
				n.stopAllActions();
				move = CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, fromX - (depth*OFFSET_PER_DEPTH), 0);
				n.runAction(move);
			}
			n = n.next();
			depth++;
		}
	}
	
	/** Switch to next notification (graphically and in internal list). Also deletes the current front notification */
	public void advance() {
		if (mPopup != null) {
			// Z-order 1 keeps the leaving popup above the remaining ones (0, -1, ...) while it
			// slides out. It stays a child of this node.
			reorderChild(mPopup, 1);
			// Move out top notification
			CCMoveTo slide = CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, mScene.getViewPortSize().width * 0.5f, HIDDEN_NOTIFICATION_Y);
			mPopup.runAction(slide);
			mPopup = mPopup.next();
			
			// Move everything lower up
			if (mPopup != null) {
				redisplayNotifications();
			}
		}
	}
	
	/** Display a notification for a received challenge win reward */
	public void showChallengeWin(Challenge challenge) {
		NotificationChallengeWin popup = new NotificationChallengeWin(mScene.notificationController, mScene);
		popup.setChallenge(challenge.getType(), challenge.getReward());
		showNotification(popup);
	}	
	
	/** Show a unique info for a received gift */
	public void showGiftReceived() {
		NotificationGiftReceived popup = new NotificationGiftReceived(mScene.notificationController);
		showNotification(popup);
	}
	
	/** Show a unique info for an unlocked shop item */
	public void showItemUnlock(int itemId) {
		ItemContainer cont = ItemContainer.getInstance();
		ShopItem item = cont.getItemById(itemId);
		NotificationItemUnlock popup = new NotificationItemUnlock(mScene.notificationController);
		// The item must be set before showNotification, because showAll reads mItem and the
		// headline through makeRewardIcon.
		popup.setItem(item);
		showNotification(popup);
	}
	
    /** Displays the premium gift in a notification */
    public void showPremiumReward() {
    	NotificationPremiumGift premGift = new NotificationPremiumGift(mScene.notificationController);
    	showNotification(premGift);
    }
}
