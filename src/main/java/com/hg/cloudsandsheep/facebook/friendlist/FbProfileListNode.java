package com.hg.cloudsandsheep.facebook.friendlist;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.cocos2dextensions.CCFacebook;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.menu.MenuPopup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * Scrollable list of profile boxes. It claims a touch only when the touch starts on a box. A short
 * tap on an invitable box sends an invite, and dragging past TOUCH_TAP_LIMIT scrolls the list
 * instead.
 */
public class FbProfileListNode extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate 
{
	/** Scene where the friend list will be displayed in. */
	private CCScene mScene;
	/** Reference to the the MenuGraphics instance to get the images for the gui. */
	private MenuGraphics mFrameSupply;
	/** Reference to the Constants instance. */
	private Constants mConstants;
	/** Area within the parent scrollview where the list may move. */
	private float mParentHeight;
	
	// Tags
	protected static final int TAG_BUTTON_ANIM = 42;
	
	// Touch states
	protected static final int TOUCH_UNDEFINED = 0;
	/**
	 * Set once a touch on a box has moved too far to count as a tap. The list then follows the
	 * finger until release.
	 */
	protected static final int TOUCH_SCROLL = 1;
	protected static final int TOUCH_PROFILE = 2;
	
	/** Current state of the touch. see Touch*-Constants. */
	protected int mTouchState;
	/** Index of the profile that was touched on initial touch. */
	protected int mTouchedButton;
	/** Last processed position of the touch on the screen. */
	protected CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();
	/** Threshold value for the tap gesture. */
	public static final float TOUCH_TAP_LIMIT = 20*20;	
	
	/** Amount of users displayed that the app doesn't know about. These are invitable friends. */
	private static final int INVITABLE_FRIENDS_COUNT = 5;

	/** Width for this object. */
	private float mWidth;
	/** Height for this object. Grows with every profile added. */
	private float mHeight;
	/** Y position that is added/substracted by vertical touch motions. */
	private float mScrollY;
	/** Space left between the profiles to visually separate them. */
	private static final float HEIGHT_BETWEEN_PROFILES = 3.0f;
	/** Pointer to the FbFriendListNode that contains the scrollbar. */
	private FbFriendListNode mParentListNode;
	/** List with all profiles in this node. */
	private ArrayList<CCNode> mProfiles;
	
	/**
	 * Constructor
	 * @param s Scene the friend list may be integrated in.
	 * @param gfx Reference to MenuGraphics instance to get the Images.
	 * @param c Constants.
	 * @param parentHeight Area within the parent scrollview where the list may move.
	 * @param parentListNode Pointer to the FbFriendListNode that contains the scrollbar.
	 */
	public FbProfileListNode(CCScene s, MenuGraphics gfx, Constants c, float parentHeight, FbFriendListNode parentListNode)
	{
		// Width matches FbSingleProfile.GFX_WIDTH_BACKGROUND. The height starts with a 3-unit
		// margin and grows in initFriendProfiles.
		super();
		mWidth = 154;
		mHeight = 3;
		mProfiles = new ArrayList<CCNode>();
		
		mScene = s;
		mFrameSupply = gfx;
		mConstants = c;
		mParentHeight = parentHeight;
		mParentListNode = parentListNode;
	}
			
	/** Creates the profiles and sets the content size. */
	public void init() 
	{
		super.init();
		initFriendProfiles();
		// Must run after initFriendProfiles, because mHeight is only final once every box has been
		// added.
		setContentSize(mWidth, mHeight);
	}
	
	/**
	 * This function will get the correct Main instance depending on the scene it has been scheduled by.
	 * @return Returns the correct Main instance depending on the scene
	 */
	private Main getCorrectMain()
	{
		Main main;
		if(mScene instanceof PastureScene)
			main = ((PastureScene)mScene).getMain();
		else if(mScene instanceof MenuPopup)
			main = ((MenuPopup)mScene).getMain();
		else if(mScene instanceof MainMenuScene)
			main = ((MainMenuScene)mScene).getMainActivity();
		else if(mScene instanceof LoadingScreen)
			main = ((LoadingScreen)mScene).getMain();
		else //unknown scene type
		{
			Log.e("C&S", "FbProfileListNode#getCorrectMain() - called for wrong specialization of CCScene");
			// With no match the profiles are built with a null Main.
			main = null;
		}
		return main;
	}
	
	/**
	 * Creates profiles for up to five randomly chosen invitable friends, followed by all
	 * users from the score list.
	 */
	private void initFriendProfiles()
	{
		// Centre of the first box. Boxes are 45 high and anchored at their centre, so this box
		// spans y 1.5 to 46.5.
		float y = 24;		
		Main curMain = getCorrectMain();		
		ArrayList<FbController.FbUserInfo> invitables;
		
		int rdmIndex;
		FbController.FbUserInfo rdmUser;
		FbController.FbUserInfo user;
		
		//get the invitable friends. We choose some of them randomly and display them in our list
		FbController fController = FbController.getInstance();
		invitables = fController.getInviteList();
		ArrayList<FbController.FbUserInfo> rdmInvites = new ArrayList<FbController.FbUserInfo>();
		int addedInvitables = 0;
		int i;
		int listSize = invitables.size();
		// Picks random entries and retries on repeats until five distinct users are chosen.
		if(listSize >= INVITABLE_FRIENDS_COUNT)
		{	
			while(addedInvitables < INVITABLE_FRIENDS_COUNT)
			{
				// Math.random() is in [0,1), so the index is always between 0 and listSize-1.
				rdmIndex = (int) Math.floor(Math.random()*listSize);
				rdmUser = invitables.get(rdmIndex);
				if(!rdmInvites.contains(rdmUser))
				{
					rdmInvites.add(rdmUser);
					addedInvitables++;
				}
			}
		}
		else //if we don't have enough random friends to choose from, just put the remaining unknown ones in our list
		{
			// Takes every invitable user in reverse order. An empty list adds nothing.
			int size = listSize-1;
			for(i=size; i>=0; i--)
			{		
				user = invitables.get(i);
				rdmInvites.add(user);
			}
		}
		// Walks the list backwards, so the last entry gets the lowest y. Each invitable box adds
		// 45 + 3 = 48 to both y and the height.
		for(i=rdmInvites.size()-1; i>=0; i--)
		{
			createProfile(curMain, i, rdmInvites, y);
			mHeight += FbSingleProfile.GFX_HEIGHT_BACKGROUND + HEIGHT_BETWEEN_PROFILES;
			y += FbSingleProfile.GFX_HEIGHT_BACKGROUND + HEIGHT_BETWEEN_PROFILES;
		}
		/*
		 * now we have the invitable friends at the top of the list, next, we take the
		 * friends from the score list and integrate them the same way like before
		 */
		ArrayList<FbController.FbUserInfo> scores = fController.getScoreList();
		// Score entries continue upward from where the invitables ended.
		int size = scores.size()-1;
		for(i=size; i >= 0; i--)
		{
			createProfile(curMain, i, scores, y);
			mHeight += FbSingleProfile.GFX_HEIGHT_BACKGROUND;
			// No gap is added after index 0, the topmost box. For example, 5 invitables and 3
			// scores give 3 + 5*48 + 3*45 + 2*3 = 384.
			if(i!=0)
				mHeight += HEIGHT_BETWEEN_PROFILES;			
			y += FbSingleProfile.GFX_HEIGHT_BACKGROUND + HEIGHT_BETWEEN_PROFILES;				
		}
	}
	
	/**
	 * Inits one box for one friend.
	 * @param main Main instance.
	 * @param userIndex Index of the user in the list to get the data.
	 * @param list List that the user is in.
	 * @param y Y position within the node.
	 */
	private void createProfile(Main main, int userIndex, ArrayList<FbController.FbUserInfo> list, float y)
	{
		FbController.FbUserInfo info = list.get(userIndex);
		FbSingleProfile curProfile = new FbSingleProfile(main, mFrameSupply, mConstants);
		// The score is stored as the level number. A level of -1 makes the box invitable in
		// FbSingleProfile.changeVisibilities.
		curProfile.setData(info.getUserId(), info.getName(), info.getScore(), info.getPic(), info.getRank());
		curProfile.init();
		// setSelf swaps the background sprite that init creates, so it has to follow init.
		if(info.isSelf())
			curProfile.setSelf();
		// Boxes are anchored at their centre, so half the width centres them horizontally.
		curProfile.setPosition(0.5f*mWidth, y);
		
		addChild(curProfile);
		mProfiles.add(curProfile);
	}
	
    /**
     * Checks which of the buttons has been touched. Returns -1 if none of them.
     * 
     * @param buttons contains all the nodes to be checked
     * @param position to be checked
     * @return int, index of touched button
     */
    protected int getTouchedButton(ArrayList<CCNode> buttons, CGGeometry.CGPoint position)
    {
        for(CCNode button : buttons) 
        {
        	// Returns the first hit, in the order the boxes were added.
        	if( onPress(button, position))
        		return buttons.indexOf(button);        			           		  
        }        
        return -1;
    }
	  
	/*
	 * Checks if a touch position is within the bounds of a button.
	 * @param button node to be checked
	 * @param touchPos position of the touch, in the same space as the button position
	 * @return true if touch is within button
	 */
	protected boolean onPress(CCNode button, CGGeometry.CGPoint touchPos)
	{
	  float width= button.contentSize().width;
	  float height = button.contentSize().height;
	  // Edges are exclusive and the node's scale is ignored. touchPos must be in the space the
	  // button is positioned in, which is this node's space.
	  return ( (( touchPos.x > (button.position.x - (button.anchorPoint().x * width))) 
		&& ( touchPos.x < (button.position.x + (1 - button.anchorPoint().x) * width )))
		&&( ( touchPos.y > (button.position.y - (button.anchorPoint().y * height))) 
		&& (touchPos.y < (button.position.y + (1 - button.anchorPoint().y) * height )))) ;
	}
	
	/**
	 * Processes the first touch being pressed.
	 * @param touch The touch or first touch as UITouch
	 */
	public boolean ccTouchBegan(UITouch touch) 
	{
		// A touch already being tracked blocks a second one from starting.
		if (mTouchState == TOUCH_UNDEFINED)
		{
			CGGeometry.CGPoint loc = touch.locationInView();
			CGGeometry.CGPoint glLoc = CCDirector.sharedDirector().convertToGL(loc);
			CGGeometry.CGPoint nodeRelatedLoc = convertToNodeSpace(glLoc);
			
			// The start point is kept in GL space because scrolling moves this node, which would
			// shift node-space coordinates between events.
			mTouchStart.set(glLoc);
			
			// The hit test uses node space because the profiles are children positioned in this
			// node.
			mTouchedButton = getTouchedButton(mProfiles, nodeRelatedLoc);
			if(mTouchedButton != -1)
			{
				mTouchState = TOUCH_PROFILE;
				scaleButtonUp(mProfiles.get(mTouchedButton));
				return true;
			}
			else 
			{
				mTouchState = TOUCH_UNDEFINED;
				// Returning false leaves the touch unclaimed, so touches outside any box reach
				// other delegates.
				return false; 
			}
		}			
		return false;
	}

	/**
	 * Processes the touch being moved.
	 * @param touch The touch or first touch as UITouch
	 */
	public void ccTouchMoved(UITouch touch) 
	{
		if (mTouchState != TOUCH_UNDEFINED)
		{
			CGGeometry.CGPoint loc = touch.locationInView();
			CGGeometry.CGPoint glLoc = CCDirector.sharedDirector().convertToGL(loc);		
			// The squared distance is compared with TOUCH_TAP_LIMIT (20 squared), which avoids a
			// square root. A move of (12, 16) gives 144 + 256 = 400, which is not above the limit,
			// so it is still a tap.
			float diffX = glLoc.x - mTouchStart.x;
			float diffY = glLoc.y - mTouchStart.y;
			
			if (mTouchState == TOUCH_PROFILE)
			{
				//if threashold is reached, we'll scroll instead of keeping the profile selected
				if( ((diffX*diffX) + (diffY*diffY)) > TOUCH_TAP_LIMIT)
				{
					// Resetting the start point makes scrolling begin from where the threshold was
					// crossed instead of jumping by the distance already moved.
					mTouchStart = glLoc;
					endScaleOnButtons(mProfiles);
					mScrollY = 0f;
					mTouchState = TOUCH_SCROLL;
				}
			}
			else if(mTouchState == TOUCH_SCROLL)
			{
				// Deltas accumulate until the next update() consumes them.
				mScrollY += diffY;
				mTouchStart = glLoc;
			}
		}
	}

	/**
	 * Processes the touch being released and stopped being processed by this class.
	 * @param touch The touch or first touch as UITouch
	 */
	public void ccTouchEnded(UITouch touch) 
	{
		if (mTouchState != TOUCH_UNDEFINED)
		{
			endScaleOnButtons(mProfiles);
			// Only a touch that never passed the tap threshold sends an invite. mTouchedButton is
			// valid here because TOUCH_PROFILE is only set after a hit.
			if(mTouchState == TOUCH_PROFILE)
			{
				//user has clicked an invitable friend -> send an invite to this friend
				FbSingleProfile touchedProfile = (FbSingleProfile)mProfiles.get(mTouchedButton);
				if(touchedProfile.isInvitable())
				{
					String friendId = touchedProfile.getUserId();
					String inviteText = ResHandler.getString(R.string.T_FB_INVITE_DESC);
					CCFacebook.requestFriendInvite(inviteText, friendId);
				}
			}
			mScrollY = 0f;
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	/**
	 * Processes a touch being cancelled.
	 * @param touch The touch or first touch as UITouch
	 */
	public void ccTouchCancelled(UITouch touch) 
	{
		// A cancelled touch on a profile sends no invite.
		if (mTouchState == TOUCH_PROFILE)
		{
			mTouchState = TOUCH_UNDEFINED;
			endScaleOnButtons(mProfiles);
		}
		ccTouchEnded(touch);
	}
	
    /**
     * Sets all buttons handled by the calling instance back to initial size.
     * 
     * @param buttons array of buttons handled by the caller
     */
    public void endScaleOnButtons(ArrayList<CCNode> buttons)
    {
		for (CCNode btn : buttons)
		{
			// Stops the tagged scale-up first so it cannot keep growing while the scale-down runs.
			btn.stopActionByTag(TAG_BUTTON_ANIM);
			scaleButtonDown(btn);
		}
    }	
	
	/**
	 * Scale the button that has been clicked on, to a size 4% bigger.
	 * @param btn Node to be changed.
	 */
	public void scaleButtonUp(CCNode btn)
	{
		// Skips the call if a scale-up is already running, so repeated presses don't restart it.
		if (btn.getActionByTag(TAG_BUTTON_ANIM) == null)
		{
			CCActionInterval.CCScaleTo buttonScale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f,  1.04f);
		    buttonScale.setTag(TAG_BUTTON_ANIM);
		    btn.runAction(buttonScale);
		}
	}
	
	/**
	 * Scale button back to its initial size.
	 * @param btn
	 */
	public void scaleButtonDown(CCNode btn)
	{
		CCActionInterval.CCScaleTo buttonScale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f,  1.0f);
	    btn.runAction(buttonScale);	
	}
	
	/** Method called when this node gets scheduled and set into the currently active CCScene by 
	 * the CCDirector. */
	public void onEnter()
	{
		super.onEnter();
	    scheduleUpdate();
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		// Priority 0. Swallowing means a claimed touch isn't passed on to other targeted
		// delegates.
		dispatcher.addTargetedDelegate(this, 0, true);
	}
	
	/** Method called when this node is about to be removed from the CCDirector. */
	public void onExit()
	{
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		// The delegate is removed on exit so the dispatcher stops calling a node that has left the
		// scene.
		dispatcher.removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
	}
	
	/**
	 * Makes the item move to its new position. CCScheduler calls this method automatically with
	 * the amount of given seconds between calls.
	 * @param delta Float that holds the last changes in the CCScheduler
	 */
	public void update(float delta)
	{
		if(mTouchState == TOUCH_SCROLL)
		{
			float curPosX = position.x;
			float curPosY = position.y;
			float nextY = curPosY + mScrollY;
			// Keeps the position between mParentHeight and mHeight.
			if(nextY >= mParentHeight && nextY <= mHeight)
				setPosition(curPosX, nextY);
			else if(nextY < mParentHeight)
				setPosition(curPosX, mParentHeight);
			else if(nextY > mHeight)
				setPosition(curPosX, mHeight);
			
			float scrollSpace = mHeight-mParentHeight;
			// Skipped when the list is no taller than its view, which also avoids dividing by
			// zero. For example, with mParentHeight 200, mHeight 384 and nextY 292 the ratio is
			// 0.5, so the bar gets 0.5.
			if(scrollSpace > 0)
			{
				float heightPercentage = (Math.max(mParentHeight, Math.min(nextY, mHeight)) - mParentHeight) / scrollSpace;
				mParentListNode.updateBarPosition(1-heightPercentage);		
			}
			// Each frame applies the accumulated drag exactly once.
			mScrollY = 0f;
		}		
	}
}
