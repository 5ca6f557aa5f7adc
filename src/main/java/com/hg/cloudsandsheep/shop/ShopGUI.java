package com.hg.cloudsandsheep.shop;

import android.content.Intent;
import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.paymentActivity;
import com.hg.cloudsandsheep.paymentInform;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * The shop overlay over the pasture: category tabs and items, the selected item's name,
 * description and price, a buy button and a close button. Choosing a pasture item puts it into
 * the quick bar's shop slot; it is charged when it is used. Star bundles and the unlocking of
 * locked items are bought through the carrier's payment prompt.
 */
public class ShopGUI extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	private static final float BUTTON_WIDTH = 90;
	private static final float BUTTON_HEIGHT = 44;

	private final PastureScene mScene;
	private CategorySelect mCategorySelect;
	private LabelTTF mName;
	private LabelTTF mDescription;
	private LabelTTF mPrice;
	private LabelTTF mBuyLabel;
	private float mWidth;
	private float mHeight;
	private boolean mOpen = false;

	public ShopGUI(PastureScene scene) {
		mScene = scene;
	}

	@Override
	public void init() {
		super.init();
		// The star bundles are sold through the carrier, with or without store billing.
		ItemPackMoney.enable(mScene.getMain());
		CGSize size = mScene.getViewPortSize();
		mWidth = size.width;
		mHeight = size.height;

		CCSprite background = CCSprite.spriteWithSpriteFrameName("shop_background.png");
		background.setPosition(mWidth / 2, mHeight / 2);
		addChild(background, -1);

		mCategorySelect = new CategorySelect(mScene, this);
		addChild(mCategorySelect);

		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
		mName = LabelTTF.labelWithString("", mScene.constants.fontRegular, 16, black);
		mName.setAnchorPoint(0, 0);
		mName.setPosition(30, 80);
		addChild(mName);
		mDescription = LabelTTF.labelWithString(" ", mWidth - 200, Paint.Align.LEFT, mScene.constants.fontRegular, 12);
		mDescription.setAnchorPoint(0, 1);
		mDescription.setPosition(30, 76);
		addChild(mDescription);
		mPrice = LabelTTF.labelWithString("", mScene.constants.fontRegular, 16, black);
		mPrice.setAnchorPoint(1, 0.5f);
		mPrice.setPosition(buyX() - BUTTON_WIDTH / 2 - 10, buyY());
		addChild(mPrice);
		CCSprite star = CCSprite.spriteWithSpriteFrameName("shop_star.png");
		star.setAnchorPoint(0, 0.5f);
		star.setPosition(buyX() - BUTTON_WIDTH / 2 - 8, buyY());
		addChild(star);

		CCSprite buy = CCSprite.spriteWithSpriteFrameName("shop_button_buy.png");
		buy.setPosition(buyX(), buyY());
		addChild(buy);
		mBuyLabel = LabelTTF.labelWithString("", mScene.constants.fontRegular, 14, black);
		mBuyLabel.setAnchorPoint(0.5f, 0.5f);
		mBuyLabel.setPosition(buyX(), buyY());
		addChild(mBuyLabel, 1);
		CCSprite close = CCSprite.spriteWithSpriteFrameName("shop_button_close.png");
		close.setPosition(closeX(), closeY());
		addChild(close);

		// The tabs need the info labels, because selecting an item shows it there.
		mCategorySelect.init();
		setVisible(false);
	}

	private float buyX() {
		return mWidth - 70;
	}

	private float buyY() {
		return 50;
	}

	private float closeX() {
		return mWidth - 30;
	}

	private float closeY() {
		return mHeight - 30;
	}

	public CategorySelect getCategorySelect() {
		return mCategorySelect;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void openShop() {
		if (mOpen) return;
		mOpen = true;
		setVisible(true);
		mCategorySelect.refresh();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -10, true);
	}

	private void closeShop() {
		mOpen = false;
		setVisible(false);
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public void onExit() {
		super.onExit();
		if (mOpen) closeShop();
	}

	/** Selects the item and its category. */
	public void startWithItem(ShopItem item) {
		mCategorySelect.startWithItem(item);
	}

	/** A store purchase changed: market items recompute their offer. */
	public void onMarketChange() {
		for (ShopItem item : ItemContainer.getInstance().getItems(ItemContainer.CATEGORY_MARKET)) {
			item.onChange(mScene);
		}
		mCategorySelect.refresh();
		showInfo(mCategorySelect.getSelectedItem());
	}

	/** The money pack was registered: it gets its tab. */
	public void reinitTabs() {
		mCategorySelect.rebuildTabs();
	}

	void showInfo(ShopItem item) {
		if (item == null) {
			mName.setString("");
			mDescription.setString(" ");
			mPrice.setString("");
			mBuyLabel.setString("");
			return;
		}
		mName.setString(item.getName());
		mDescription.setString(item.isAvailable() ? item.getDescription() : item.getLockedText());
		boolean market = item instanceof ShopMarketItem;
		mPrice.setString(market ? "" : String.valueOf(item.getPrice()));
		if (market && MainGroup.getInstance().selectPayment) {
			mBuyLabel.setString(ResHandler.getString(R.string.T_MENU_BUY_DISABLED));
		} else if (!item.isAvailable()) {
			mBuyLabel.setString(ResHandler.getString(R.string.T_UNLOCK_TITLE));
		} else {
			mBuyLabel.setString(ResHandler.getString(R.string.T_MENU_OK));
		}
	}

	private void buy() {
		ShopItem item = mCategorySelect.getSelectedItem();
		if (item == null) return;
		if (item instanceof ShopMarketItem) {
			ShopMarketItem marketItem = (ShopMarketItem) item;
			int extra = marketItem.getExtraType();
			if (extra == 0 || extra == 1) {
				// The pack credits paymentInform.productCount[extra] happy points.
				paymentInform.paymentId = extra;
				startPayment(paymentActivity.paymentStar);
			} else {
				marketItem.requestPayment(mScene.getMain());
			}
		} else if (!item.isAvailable()) {
			// Locked items are unlocked all at once.
			startPayment(paymentActivity.paymentProp);
		} else {
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_SELECT, false, null, 1, 0, 60);
			mScene.qBar.setShopAccessItem(item);
			mScene.qBar.selectSlot(0);
			closeShop();
		}
	}

	/** Opens the carrier's payment prompt; its confirm hands on to MainGroup's billing. */
	public void startPayment(int kind) {
		MainGroup group = MainGroup.getInstance();
		if (group.selectPayment) return;
		group.selectPayment = true;
		Intent intent = new Intent(group, paymentActivity.class);
		intent.putExtra("payment", kind);
		group.startActivity(intent);
	}

	public boolean ccTouchBegan(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		if (Math.abs(p.x - closeX()) < BUTTON_HEIGHT / 2 && Math.abs(p.y - closeY()) < BUTTON_HEIGHT / 2) {
			closeShop();
		} else if (Math.abs(p.x - buyX()) < BUTTON_WIDTH / 2 && Math.abs(p.y - buyY()) < BUTTON_HEIGHT / 2) {
			buy();
		} else {
			mCategorySelect.touch(p);
		}
		// The open shop takes every touch.
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
	}

	public void ccTouchCancelled(UITouch touch) {
	}
}
