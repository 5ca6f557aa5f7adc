package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.achievements.NotificationPopup;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * The item shortcut bar at the bottom of the pasture: a shop button and four item slots. Slot 0
 * holds the item last chosen in the shop, the others the items used last. An item is dragged
 * from its slot onto a sheep or the ground and charged once it was used; an item of control type
 * 5 is used by a tap. The bar also applies the items' unlock rules.
 */
public class QuickBar extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	private static final int SLOT_COUNT = 4;
	private static final float BAR_Y = 30;
	private static final float SLOT_SPACING = 56;
	private static final float SLOT_SIZE = 52;
	/** Squared finger travel after which a touch on a slot counts as a drag. */
	private static final float DRAG_LIMIT = 10 * 10;

	private PastureScene mScene;
	private final ShopItem[] mItems = new ShopItem[SLOT_COUNT];
	private final CCSprite[] mSlots = new CCSprite[SLOT_COUNT];
	private final CCSprite[] mIcons = new CCSprite[SLOT_COUNT];
	private final LabelTTF[] mPrices = new LabelTTF[SLOT_COUNT];
	private final int[] mShownPrices = new int[SLOT_COUNT];
	private float mLeftX;
	private boolean mUnlocksKnown = false;

	private int mTouchSlot = -1;
	private final CGPoint mTouchStart = new CGPoint();
	private CCSprite mDragIcon;
	private ControlSchemeSheep mScheme;

	public QuickBar(PastureScene scene) {
		mScene = scene;
	}

	@Override
	public void init() {
		super.init();
		ItemContainer container = ItemContainer.getInstance();
		// The container outlives pastures: this pasture's rules decide anew; a bought unlock of all
		// items stands.
		for (ShopItem item : container.getAllItems()) {
			if (!(item instanceof ShopMarketItem)) {
				item.resetUnlock();
				item.updateUnlock(mScene);
			}
		}
		if (MainGroup.getInstance().unlockProps) container.unlockAllItems();

		CGSize size = mScene.getViewPortSize();
		mLeftX = size.width / 2 - SLOT_COUNT * SLOT_SPACING / 2;
		CCSprite shopButton = CCSprite.spriteWithSpriteFrameName("shop_button.png");
		shopButton.setPosition(mLeftX, BAR_Y);
		addChild(shopButton);

		int slot = 0;
		for (int category : container.getCategories()) {
			for (ShopItem item : container.getItems(category)) {
				if (slot < SLOT_COUNT && !(item instanceof ShopMarketItem) && item.isAvailable()) {
					mItems[slot++] = item;
				}
			}
		}
		for (int i = 0; i < SLOT_COUNT; i++) {
			mSlots[i] = CCSprite.spriteWithSpriteFrameName("shop_slot.png");
			mSlots[i].setPosition(slotX(i), BAR_Y);
			addChild(mSlots[i]);
			mIcons[i] = CCSprite.spriteWithSpriteFrameName("empty.png");
			mIcons[i].setPosition(slotX(i), BAR_Y);
			addChild(mIcons[i], 1);
			mPrices[i] = LabelTTF.labelWithString("", mScene.constants.fontRegular, 12, new CCTypes.ccColor3B(0, 0, 0));
			mPrices[i].setAnchorPoint(0.5f, 0);
			mPrices[i].setPosition(slotX(i), BAR_Y - SLOT_SIZE / 2);
			addChild(mPrices[i], 2);
			mShownPrices[i] = -1;
		}
		refreshIcons();
		selectSlot(0);
	}

	private float slotX(int slot) {
		return mLeftX + (slot + 1) * SLOT_SPACING;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -4, true);
	}

	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/** Happy points or the flock changed: prices, unlocks, affordability. Runs every frame. */
	public void onChange() {
		for (ShopItem item : ItemContainer.getInstance().getAllItems()) {
			if (item instanceof ShopMarketItem) continue;
			item.onChange(mScene);
			// Unlocks found on the first call were already there when the pasture loaded.
			if (item.updateUnlock(mScene) && mUnlocksKnown) {
				mScene.notificationController.display.showItemUnlock(item.getId());
			}
		}
		mUnlocksKnown = true;
		refresh();
	}

	public void selectSlot(int slot) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			mSlots[i].setScale(i == slot ? 1.1f : 1.0f);
		}
	}

	public ShopItem getShopAccessItem() {
		return mItems[0];
	}

	/** Puts the item into the shop slot and selects it. */
	public void showItem(int itemId) {
		ShopItem item = ItemContainer.getInstance().getItemById(itemId);
		if (item != null) {
			setShopAccessItem(item);
			selectSlot(0);
		}
	}

	void setShopAccessItem(ShopItem item) {
		for (int i = 1; i < SLOT_COUNT; i++) {
			if (mItems[i] == item) mItems[i] = mItems[0];
		}
		mItems[0] = item;
		refreshIcons();
	}

	/** A used item moves to the front of the recent slots. */
	private void remember(ShopItem item) {
		if (mItems[0] == item) return;
		int i = 1;
		while (i < SLOT_COUNT - 1 && mItems[i] != item) i++;
		for (; i > 1; i--) {
			mItems[i] = mItems[i - 1];
		}
		mItems[1] = item;
		refreshIcons();
	}

	private void refreshIcons() {
		for (int i = 0; i < SLOT_COUNT; i++) {
			mIcons[i].setVisible(mItems[i] != null);
			if (mItems[i] != null) mIcons[i].setDisplayFrame(mItems[i].getIcon());
			mShownPrices[i] = -1;
		}
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < SLOT_COUNT; i++) {
			ShopItem item = mItems[i];
			int price = item != null ? item.getPrice() : -1;
			if (price != mShownPrices[i]) {
				mShownPrices[i] = price;
				mPrices[i].setString(item != null ? String.valueOf(price) : "");
			}
			if (item != null && usable(item)) {
				mIcons[i].setColor(255, 255, 255);
			} else {
				mIcons[i].setColor(128, 128, 128);
			}
		}
	}

	private boolean usable(ShopItem item) {
		return item.isAvailable() && mScene.hud.getHappyPoints() >= item.getPrice();
	}

	private int slotAt(CGPoint p) {
		if (Math.abs(p.y - BAR_Y) > SLOT_SIZE / 2) return -2;
		for (int i = -1; i < SLOT_COUNT; i++) {
			float x = i < 0 ? mLeftX : slotX(i);
			if (Math.abs(p.x - x) <= SLOT_SIZE / 2) return i;
		}
		return -2;
	}

	private static CGPoint touchPoint(UITouch touch) {
		return CCDirector.sharedDirector().convertToGL(touch.locationInView());
	}

	public boolean ccTouchBegan(UITouch touch) {
		if (mScene.shopGui.isOpen()) return false;
		CGPoint p = touchPoint(touch);
		// The bar lies over the notifications at the bottom: a tap on the waiting one is its own.
		NotificationPopup notification = mScene.notificationController.display.getCurrentNotification();
		if (notification != null && notification.onTap(p)) return true;
		int slot = slotAt(p);
		if (slot == -2) return false;
		if (slot == -1) {
			// The shop button
			mScene.shopGui.getCategorySelect().setOldSelectedItemAny(getShopAccessItem().getId());
			mScene.shopGui.openShop();
			mScene.shopGui.startWithItem(getShopAccessItem());
			return true;
		}
		selectSlot(slot);
		ShopItem item = mItems[slot];
		if (item == null || !item.isAvailable()) return true;
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_SELECT, false, null, 1, 0, 60);
		if (mScene.hud.getHappyPoints() < item.getPrice()) {
			refuse();
			return true;
		}
		mTouchSlot = slot;
		mTouchStart.set(p);
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
		if (mTouchSlot < 0) return;
		CGPoint p = touchPoint(touch);
		ShopItem item = mItems[mTouchSlot];
		if (mDragIcon == null) {
			float dx = p.x - mTouchStart.x;
			float dy = p.y - mTouchStart.y;
			if (dx * dx + dy * dy < DRAG_LIMIT || item.getControlType() == 5) return;
			mDragIcon = CCSprite.spriteWithSpriteFrame(item.getIcon());
			addChild(mDragIcon, 10);
			if (item.getControlType() == 2) mScheme = new ControlSchemeSheep(mScene, item);
		}
		// The icon floats above the finger, so the finger does not hide it.
		mDragIcon.setPosition(p.x, p.y + 30);
		if (mScheme != null) mScheme.onDrag(p.x, p.y);
	}

	public void ccTouchEnded(UITouch touch) {
		if (mTouchSlot < 0) return;
		ShopItem item = mItems[mTouchSlot];
		mTouchSlot = -1;
		CGPoint p = touchPoint(touch);
		if (mDragIcon == null) {
			// A tap uses only items of control type 5, which act on the whole pasture.
			if (item.getControlType() == 5) charge(item, item.targetArea(mScene, mScene.mItemFrameSupply, 0, 0));
			return;
		}
		endDrag();
		if (mScheme != null) {
			boolean used = mScheme.onDrop();
			mScheme = null;
			charge(item, used);
		} else if (slotAt(p) == -2) {
			CGPoint world = new CGPoint();
			mScene.camera.sceneToWorld(p.x, p.y, world);
			boolean used = item.targetArea(mScene, mScene.mItemFrameSupply, world.x, world.y);
			if (used) Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_ON_GROUND, false, null, 1, 0, 60);
			charge(item, used);
		}
	}

	public void ccTouchCancelled(UITouch touch) {
		mTouchSlot = -1;
		if (mDragIcon != null) endDrag();
		if (mScheme != null) {
			mScheme.onDropCancelled();
			mScheme = null;
		}
	}

	private void endDrag() {
		mDragIcon.removeFromParentAndCleanup(true);
		mDragIcon = null;
	}

	/** Charges a used item; an unused one costs nothing. */
	private void charge(ShopItem item, boolean used) {
		if (!used) return;
		mScene.hud.subtractHappyPoints(item.getPrice());
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_BUY, false, null, 1, 0, 60);
		remember(item);
	}

	/** Not enough happy points. */
	private void refuse() {
		mScene.hud.startCannotBuyAnimation();
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_CANNOT_BUY, false, null, 1, 0, 60);
	}
}
