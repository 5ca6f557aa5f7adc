/*
 * Builds the popup announcing an unlocked shop item, showing the item's name and its icon on a
 * white tag. setItem fills in the text and must run before the popup first comes to the front,
 * because showAll and makeRewardIcon read mItem and the label text at that point. As with the gift
 * popup, the full sprite set is built once in showAll on the first setFront(true), and later flips
 * only swap the left frame and toggle the right part. store and read save the item as its id, and
 * onRemove asks the scene's qBar to show that item.
 */
package com.hg.cloudsandsheep.player.achievements;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotificationItemUnlock extends NotificationPopup {
	/**
	 * Stays null until setItem gets a non-null item; with no item the popup keeps its earlier text
	 * and draws an empty tag.
	 */
	private ShopItem mItem;
	
	/**
	 * Sizes for makeRewardIcon: the tag is scaled from 92 down to 64 high, and because ICON_WIDTH
	 * equals ICON_BACKGROUND_WIDTH the inner icon keeps scale 1.
	 */
	private static final float ICON_BACKGROUND_WIDTH = 46;
	private static final float ICON_BG_HEIGHT = 92;
	private static final float ICON_WIDTH = ICON_BACKGROUND_WIDTH;
	private static final float ICON_GOAL_HEIGHT = 64;

	NotificationItemUnlock(NotificationController controller) {
		super(controller);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem04.png");
		mLeftPart.setDisplayFrame(periodLeft);
	}
	
	@Override
	public void onRemove() {
		// Show this item in the shop
		if (mItem != null) {
			// Skipped when no item was set, e.g. after read found the -1 marker.
			mController.mScene.qBar.showItem(mItem.getId());
		}
	}

	@Override
	protected void showAll()
	{
		CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem01.png");
		mLeftPart.setDisplayFrame(periodLeft);
		
		mMiddlePart = CCSprite.spriteWithSpriteFrameName("notification_newitem02.png");
		mMiddlePart.setAnchorPoint(0.5f, 0);
		float iconX, iconY;
		iconX = -140;
		iconY = 3;
		float strech = 150;
		mMiddlePart.setPosition(0, 0);
		mMiddlePart.setScaleX(8.933333f);
		addChild(mMiddlePart, -1);

		mRightPart = CCSprite.spriteWithSpriteFrameName("notification_newitem03.png");
		mRightPart.setPosition(strech + 15.5f, 0);
		mRightPart.setAnchorPoint(1, 0);
		addChild(mRightPart);
		
		
		mIcon = CCSprite.spriteWithSpriteFrameName(mIconFrameName);
		mIcon.setPosition(iconX , iconY);
		mIcon.setAnchorPoint(0, 0);
		addChild(mIcon, 1);
		
		// Drawn at the same spot as mIcon, whose frame setItem set to "empty.png", so the tag with
		// the item icon is what shows.
		mPoints = makeRewardIcon();
		mPoints.setAnchorPoint(0, 0);
		mPoints.setPosition(iconX, iconY);
		addChild(mPoints, 1);
		
		float maxWidth = 2 * strech;
		
		float maxTextWidth = maxWidth - 30;
		// Text starts 37 right of the icon's left edge (-140 + 32 + 5 = -103) to clear the tag,
		// unlike the gift popup's -135.
		float textX = iconX + 32 + 5;
		
		Typeface typeTitle = mController.mScene.constants.fontNotifcationsItemHeadline;
		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
		mTitleLabel = LabelTTF.labelWithString(mHeadline, maxTextWidth, Paint.Align.LEFT, typeTitle, 12, black);
		mTitleLabel.setAnchorPoint(0, 0);
		mTitleLabel.setPosition(textX, 20);
		mTitleLabel.setColor(255, 255, 255);
		float titleWidth = mTitleLabel.contentSize().width;
		LabelTTF title2 = LabelTTF.labelWithString(mHeadline, maxTextWidth, Paint.Align.LEFT, typeTitle, 12);
		title2.setAnchorPoint(0, 0);
		title2.setPosition(textX+1, 19);
		title2.setColor(0, 0, 0);
		title2.setOpacity(128);
		
		// Same widening as the gift popup: a 130-wide title gets scale 1.7, and its shadow the
		// same.
		if (221 > titleWidth) {
			float scale = 221 / titleWidth;
			mTitleLabel.setScale(scale);
			title2.setScale(scale);
		}
		Typeface typeDescription = mController.mScene.constants.fontNotifactionItemDesc;
		mDescLabel = LabelTTF.labelWithString(mDescription, maxTextWidth, Paint.Align.LEFT, typeDescription, 14, black);
		mDescLabel.setAnchorPoint(0, 0);
		mDescLabel.setPosition(textX, 4);
		mDescLabel.setColor(255, 255, 255);
		LabelTTF desc2 = LabelTTF.labelWithString(mDescription, maxTextWidth, Paint.Align.LEFT, typeDescription, 14);
		desc2.setAnchorPoint(0, 0);
		desc2.setPosition(textX+1, 3);
		desc2.setColor(0, 0, 0);

		addChild(title2, 1);
		addChild(desc2, 1);
		addChild(mTitleLabel, 2);
		addChild(mDescLabel, 2);
	}
	
	@Override
	public void setFront(boolean front) {
		// Same front/back logic as the gift popup, with the new-item frames: 01 in front, 04
		// behind.
		if (front != mFront) {
			if (front) {
				if (mRightPart == null) { // Not yet added children
					showAll();
				} else { // Update texture
					mRightPart.setVisible(true);
					CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem01.png");
					mLeftPart.setDisplayFrame(periodLeft);
				}
			} else {
				CCSpriteFrame periodLeft = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem04.png");
				mLeftPart.setDisplayFrame(periodLeft);
				if (mRightPart!=null) mRightPart.setVisible(false);
			}
		}
		mFront = front;
	}
	
	public void setItem(ShopItem item) {
		mItem = item;
		if (item != null) {
			String newItem = ResHandler.getString(R.string.T_NOTIFICATION_NEW_ITEM);
			// The headline is the resource text plus a colon and the description is the item name;
			// points are 0 and the icon frame is empty because makeRewardIcon draws the item.
			setData(newItem+":", item.getName(), 0, "empty.png");
		}
	}
	
	@Override
	protected CCSprite makeRewardIcon() {
		CCSprite outer = CCSprite.spriteWithSpriteFrameName("shop_icontag_white.png");
		// 64 / 92 is about 0.696, so the 92-high tag ends up 64 high.
		float scale = ICON_GOAL_HEIGHT / ICON_BG_HEIGHT;
		outer.setScale(scale);
		if (mItem != null) {
			CCSprite inner = CCSprite.spriteWithSpriteFrame(mItem.getIcon());
			inner.setScale(ICON_WIDTH / ICON_BACKGROUND_WIDTH);
			inner.setAnchorPoint(0, 0);
			outer.addChild(inner, 1);
		}
		return outer;
	}
	
	@Override
	public void store(DataOutputStream out) throws IOException {
		// Writes exactly one int, the item id or -1 for no item; read depends on this layout.
		if (mItem != null) {
			out.writeInt(mItem.getId());
		} else {
			out.writeInt(-1);
		}
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		int itemId = in.readInt();
		// -1 leaves mItem null. Any other id is looked up and passed through setItem, so the
		// headline and name are rebuilt as well.
		if (itemId != -1) {
			ItemContainer cont = ItemContainer.getInstance();
			ShopItem item = cont.getItemById(itemId);
			setItem(item);
		}
	}

	@Override
	public short getType() {
		return NotificationDisplay.TYPE_ITEM_UNLOCK;
	}
}
