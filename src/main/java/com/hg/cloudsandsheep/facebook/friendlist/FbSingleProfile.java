package com.hg.cloudsandsheep.facebook.friendlist;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.facebook.FbController;
import com.hg.cloudsandsheep.facebook.FbUserPicture;
import com.hg.cloudsandsheep.menu.MenuGraphics;

/**
 * One 154x45 box anchored at its centre. All visuals hang off mBackground, whose origin is the
 * box's bottom-left corner.
 */
public class FbSingleProfile extends CCNode
{
	/** Label with the user name. */
	private LabelTTF mLabelName;
	/** Box for the users current in game level. */
	private LabelTTF mLabelLevel;
	/** Box for the rank of this user. */
	private LabelTTF mLabelRank;
	/** Text of the button for inviting friends. */
	private LabelTTF mActionText;
	/** Background picture for the current profile. Displays a green border if this is the callers own profile. */
	private CCSprite mBackground;
	/** Background for the invite button. */
	private CCSprite mBackgroundButton;
	/** Background for the rank box. */
	private CCSprite mBackgroundRank;
	/** Picture for the users Facebook picture. */
	private FbUserPicture mPicture;
	
	/**
	 * Current color for the fonts in rgb. You need to change this if you want to manipulate the labels
	 * color
	 */
	private CCTypes.ccColor3B mCurrentColor = new CCTypes.ccColor3B();
	/**
	 * Current color for the fonts outline in rgb. You need to change this if you want to manipulate the 
	 * labels color
	 */
	private CCTypes.ccColor3B mCurrentColorOutline = new CCTypes.ccColor3B();
	
	/** Name of the current profile. This is the name the user has on facebook. */
	private String mUserName = "";
	/** Level that the user is currently playing. */
	private int mUserLevelNumber;
	/** Rank of this user. */
	private int mUserRank;
	/** Unique Facebook id of this user. */
	private String mUid;
	/** URL for the facebook profile picture. */
	private String mPicUrl;
	/** Pointer to the main instance, needed to load the profile picture. */
	private Main mMain;
	
	/** True, if this user can be invited via facebook. */
	private boolean mInvitable;
	
	
	private static final int FONT_SIZE = 14;
	
	/** Reference to the the MenuGraphics instance to get the images for the gui */
	private MenuGraphics mFrameSupply;
	/** Reference to the Constants instance */
	private Constants mConstants;
	
	public static final float GFX_WIDTH_BACKGROUND = 154.0f;
	public static final float GFX_HEIGHT_BACKGROUND = 45.0f;
	
	private static final float TEXT_HEIGHT_NAME	 	= 17.0f;
	private static final float TEXT_WIDTH_NAME 		= 80.0f;
	
	private static final float TEXT_HEIGHT_LEVEL	= 17.0f;
	private static final float TEXT_WIDTH_LEVEL 	= 60.0f;
	
	private static final float TEXT_HEIGHT_ACTION = 16.0f;
	private static final float TEXT_WIDTH_ACTION = 52.0f;
	
	private static final float TEXT_HEIGHT_RANK	 = 15.0f;
	private static final float TEXT_WIDTH_RANK = 20.0f;
			
	private static final float POS_PICTURE_X = 8.5f;
	private static final float POS_PICTURE_Y = 11.5f;
	
	private static final float POS_BUTTON_X = 7.0f;
	private static final float POS_BUTTON_Y = 6.0f;
	
	private static final float POS_BGRANK_X = 39.0f;
	private static final float POS_BGRANK_Y = 4.0f;
	
	private static final float POS_LABELNAME_X = 44.0f;
	private static final float POS_LABELNAME_Y = 27.0f;
	
	private static final float POS_LABELLEVEL_X = 90.0f;
	private static final float POS_LABELLEVEL_Y = 8.0f;
	
	private static final float POS_LABELACTION_X = 34.0f;
	private static final float POS_LABELACTION_Y = 3.0f;
	
	private static final float POS_LABELRANK_X1 = 9.5f;
	private static final float POS_LABELRANK_X2 = 12.0f;
	private static final float POS_LABELRANK_X3 = 15.0f;
	private static final float POS_LABELRANK_Y = 4.5f;
	
	/**
	 * No children exist yet. setData must come before init, since init builds the labels from the
	 * stored data.
	 */
	public FbSingleProfile(Main main, MenuGraphics gfx, Constants c) 
	{
		mFrameSupply = gfx;
		mConstants = c;
		mMain = main;
		mInvitable = false;
	}
	
	public void init()
	{
		super.init();
		setAnchorPoint(0.5f, 0.5f);
		// Placeholder position. FbProfileListNode.createProfile sets the real one after init.
		setPosition(0.0f, 22.5f);
		setContentSize(GFX_WIDTH_BACKGROUND, GFX_HEIGHT_BACKGROUND);
		
		CCSpriteFrame bgFrame = mFrameSupply.getFacebookFrameButtonProfile();
		mBackground = CCSprite.spriteWithSpriteFrame(bgFrame);
		mBackground.setAnchorPoint(0, 0);
		mBackground.setPosition(0, 0);
		addChild(mBackground);
		
		//init all the child nodes of this node
		initPicture();
		initName();
		initRank();
		initLevelNumber();
		initButton();
		
		// Must run last, since it needs mBackgroundRank and mBackgroundButton from initRank and
		// initButton.
		changeVisibilities();
	}
	
	/**
	 * Marks the user as invitable if he has no level yet, hides the rank and shows the invite button.
	 */
	private void changeVisibilities()
	{
		// -1 means no level data. Only the rank is hidden. The level label is still built from the
		// value.
		if(mUserLevelNumber == -1)
		{
			mInvitable = true;
			//if userlevelnumber == -1, the user has no data yet, so we won't show his rank etc.
			mBackgroundRank.setVisible(false);
			mBackgroundButton.setVisible(true);
		}
	}
	
	/**
	 * Returns true, if this user can be invited via Facebook.
	 * @return Returns mInvitable, indication if this someone can be invited
	 */
	public boolean isInvitable()
	{
		return mInvitable;
	}
	
	/**
	 * Init the invite button. Will be visible if this user can be invited.
	 */
	private void initButton()
	{
		CCSpriteFrame button = mFrameSupply.getFacebookFrameInviteBackground();
		mBackgroundButton = CCSprite.spriteWithSpriteFrame(button);
		// The right-bottom anchor at x 147 keeps the button's right edge 7 units inside the
		// 154-wide box.
		mBackgroundButton.setAnchorPoint(1.0f, 0);
		mBackgroundButton.setPosition(147.0f, POS_BUTTON_Y);
		mBackground.addChild(mBackgroundButton);
		
		String actionText = ResHandler.getString(R.string.T_FB_INVITE);		
		mCurrentColor.set(255, 255, 255);
		mCurrentColorOutline.set(59, 91, 153); 	
		
		// Anchor 0.5 centres the label on its x position inside the button.
		mActionText = createText(actionText, FONT_SIZE, TEXT_WIDTH_ACTION, TEXT_HEIGHT_ACTION, 0.5f, Paint.Align.CENTER);
		mActionText.setPosition(POS_LABELACTION_X, POS_LABELACTION_Y);
		mBackgroundButton.addChild(mActionText);
		
		//button stays invisible until actually needed
		mBackgroundButton.setVisible(false);
	}

	/** Call to init label for level*/
	private void initLevelNumber()
	{
		String level = ResHandler.getString(R.string.T_STATISTICS_HEADLINE);
		String desiredString = level + " " + mUserLevelNumber;
		
		mCurrentColor.set(255, 255, 255);
		mCurrentColorOutline.set(93, 93, 93); 	
		
		mLabelLevel = createText(desiredString, FONT_SIZE, TEXT_WIDTH_LEVEL, TEXT_HEIGHT_LEVEL, 0, Paint.Align.LEFT);
		mLabelLevel.setPosition(POS_LABELLEVEL_X, POS_LABELLEVEL_Y);
		mBackground.addChild(mLabelLevel);
		
		createTextShadow(desiredString, FONT_SIZE, TEXT_WIDTH_LEVEL, TEXT_HEIGHT_LEVEL, 0, Paint.Align.LEFT, mLabelLevel);
	}
	
	/** Will init a label for the rank of this user.*/
	private void initRank()
	{		
		CCSpriteFrame bgRank = chooseRankBackground(mUserRank);
		mBackgroundRank = CCSprite.spriteWithSpriteFrame(bgRank);
		mBackgroundRank.setAnchorPoint(0, 0);
		mBackgroundRank.setPosition(POS_BGRANK_X, POS_BGRANK_Y);
		mBackground.addChild(mBackgroundRank);
		
		
		mCurrentColor.set(255, 255, 255);
		mCurrentColorOutline.set(115, 162, 234); 	

		String rank = Integer.toString(mUserRank);		
		mLabelRank = createText(rank, FONT_SIZE, TEXT_WIDTH_RANK, TEXT_HEIGHT_RANK, 0.0f, Paint.Align.CENTER);
		// Centre anchor, so x below is the label's centre inside the rank background.
		mLabelRank.setAnchorPoint(0.5f, 0);
		mBackgroundRank.addChild(mLabelRank);
		
		// These thresholds match chooseRankBackground, so the centre follows the background width.
		// Rank 7 gives 9.5, rank 42 gives 12, and rank 150 gives 15.
		float x = 15;
		if(mUserRank < 10)
			x = POS_LABELRANK_X1;
		else if(mUserRank >= 10 && mUserRank < 100)
			x = POS_LABELRANK_X2;
		mLabelRank.setPosition(x, POS_LABELRANK_Y);
	}
	
	/** Will init the profile picture and request loading it from its URL.*/
	private void initPicture()
	{		
		CCSpriteFrame frame = mFrameSupply.getFacebookFrameDefaultPicture();
		mPicture = new FbUserPicture();
		// The default frame stays on screen until a picture is delivered for this sprite.
		mPicture.init();
		mPicture.setDisplayFrame(frame);
		mPicture.setAnchorPoint(0, 0);
		mPicture.setPosition(POS_PICTURE_X, POS_PICTURE_Y);
		mBackground.addChild(mPicture);
			
		// The URL is attached as the string tag before the sprite is handed to FbController.
		mPicture.setStringTag(mPicUrl);
		FbController.getInstance().createPictureFromUrlString(mMain, mPicture);
	}
	
	public FbUserPicture getUserPicture()
	{
		return mPicture;
	}
	
	/** Inits the label for the user name.*/
	private void initName()
	{
		mCurrentColor.set(255, 255, 255);
		mCurrentColorOutline.set(54, 82, 135); 	
		
		mLabelName = createText(mUserName, FONT_SIZE, TEXT_WIDTH_NAME, TEXT_HEIGHT_NAME, 0, Paint.Align.LEFT);
		mLabelName.setPosition(POS_LABELNAME_X, POS_LABELNAME_Y);
		mBackground.addChild(mLabelName);
		
		createTextShadow(mUserName, FONT_SIZE, TEXT_WIDTH_NAME, TEXT_HEIGHT_NAME, 0, Paint.Align.LEFT, mLabelName);
	}
	
    /** Creates the desired text and returns it. Uses mCurrentColor as text color and
     * mCurrentColorOutline as outline color.
     * @param text String to be shown
     * @param fontSize Size of the font
     * @param textWidth Width that the label needs in pixels
     * @param textHeight Height that the label needs in pixels
     * @param anchorX Anchor of the label on the x Axis
     * @param align Where to align the text in the label
     * @return LabelTTF object that contains the desired text
     */
    private LabelTTF createText(String text, int fontSize, float textWidth, float textHeight, float anchorX, Paint.Align align) 
    {
    	LabelTTF result = LabelTTF.labelRect(text, textWidth, textHeight, align, mConstants.fontRegular, fontSize, mCurrentColorOutline);
    	result.setAnchorPoint(anchorX, 0.0f);
    	// Fill colour. The outline colour was already given to labelRect.
    	result.setColor(mCurrentColor);
    	return result;
    }
    
    /** Adds a shadow behind a label. The shadow is 1.5 pixels displaced, black and has an
     * opacity of about 25%.
     * @param text String to be shown
     * @param fontSize Size of the font
     * @param textWidth Width that the label needs in pixels
     * @param textHeight Height that the label needs in pixels
     * @param anchorX Anchor of the label on the x Axis
     * @param align Where to align the text in the label
     * @param parentText LabelTTF that the shadowtext will be added to
     * @return LabelTTF object that contains the the text
     */
    private LabelTTF createTextShadow(String text, int fontSize, float textWidth, float textHeight, float anchorX, Paint.Align align, LabelTTF parentText)
    {
    	LabelTTF result = LabelTTF.labelRect(text, textWidth, textHeight, align, mConstants.fontRegular, fontSize);
    	result.setAnchorPoint(anchorX, 0.0f);
    	// The offset is relative to the parent label, 1.5 right and 1.5 down.
    	result.setPosition(1.5f, -1.5f);
    	result.setColor(0,0,0);
    	// 64 of 255 is about 25% opacity.
    	result.setOpacity(64);
    	// z -1 draws the shadow behind its parent label.
    	parentText.addChild(result, -1);
    	
    	return result;
    }
    
    /**
     * Will turn the displayed background into a green bordered one.
     */
    public void setSelf()
    {
    	// mBackground exists only after init, so this must be called after init.
    	CCSpriteFrame backgroundFrame = mFrameSupply.getFacebookFrameButtonProfileGreen();
    	mBackground.setDisplayFrame(backgroundFrame);
    }

    /**
     * This will return the facebook id of the user you display in this box.
     * @return Returns the mUid of this user.
     */
    public String getUserId()
    {
    	return mUid;
    }
    
    /**
     * Save data for this single profile. Data will not get displayed until init() has been called!
     * @param uid String that contains the unique Facebook Id of this user
     * @param name String that contains the username
     * @param levelNumber Int that contains the level of this user, -1 if the user can be invited
     * @param picUrl String that contains a path to the profile picture URL
     * @param rank Int that contains the rank of this user
     */
    public void setData(String uid, String name, int levelNumber, String picUrl, int rank)
    {
    	// Only stores the values. Nothing on screen changes until init runs.
    	mUid = uid;
    	mUserName = name;
    	mUserLevelNumber = levelNumber;
    	mUserRank = rank;
    	mPicUrl = picUrl;
    }
    
	/** Choose the correct background for the desired rank.
	 * @param rank Rank for which the background needs to be chosen
	 * @return CCSpriteFrame as background for the desired rank
	 */
	public CCSpriteFrame chooseRankBackground(int rank)
	{		
		CCSpriteFrame desiredFrame;
		// Zero and negative ranks also fall into the first background.
		if(rank < 10)
			desiredFrame = mFrameSupply.getFacebookFrameRankBg1();
		else if(rank >= 10 && rank < 100)
			desiredFrame = mFrameSupply.getFacebookFrameRankBg2();
		else
			desiredFrame = mFrameSupply.getFacebookFrameRankBg3();
		return desiredFrame;
	}	
}
