/*
 * Lays out one tab per category registered in ItemContainer and, under the chosen tab, a
 * six-column grid of that category's items; each cell holds a tag, an icon, a lock mark and a
 * price label. Changing the category rebuilds the cells and selects the first one, and every
 * selection goes to ShopGUI.showInfo. Entry i of mCellItems, mCells, mCellIcons, mCellLocks and
 * mCellPrices belongs to the same cell. touch reuses the layout functions for its hit tests. init
 * must run first, as it fixes the view size the layout uses.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * The shop's category tabs and the item grid of the chosen category, with the selected item.
 */
public class CategorySelect extends CCNode {

	private static final int COLUMNS = 6;
	private static final float CELL_WIDTH = 64;
	private static final float CELL_HEIGHT = 70;
	private static final float TAB_WIDTH = 100;
	private static final float TAB_HEIGHT = 40;

	private final PastureScene mScene;
	private final ShopGUI mShop;
	private float mWidth;
	private float mHeight;

	private final ArrayList<Integer> mTabCategories = new ArrayList<Integer>();
	private final ArrayList<CCSprite> mTabs = new ArrayList<CCSprite>();
	/**
	 * -1 means no category is shown yet; selectCategory returns early when asked for the one
	 * already shown.
	 */
	private int mCategory = -1;

	private final ArrayList<ShopItem> mCellItems = new ArrayList<ShopItem>();
	private final ArrayList<CCNode> mCells = new ArrayList<CCNode>();
	private final ArrayList<CCSprite> mCellIcons = new ArrayList<CCSprite>();
	private final ArrayList<CCSprite> mCellLocks = new ArrayList<CCSprite>();
	private final ArrayList<LabelTTF> mCellPrices = new ArrayList<LabelTTF>();
	private ShopItem mSelected;
	/**
	 * Item id set by setOldSelectedItemAny and used by startWithItem when it is called with null;
	 * -1 until then.
	 */
	private int mOldSelectedId = -1;

	CategorySelect(PastureScene scene, ShopGUI shop) {
		mScene = scene;
		mShop = shop;
	}

	@Override
	public void init() {
		super.init();
		CGSize size = mScene.getViewPortSize();
		mWidth = size.width;
		mHeight = size.height;
		rebuildTabs();
	}

	/** Builds a tab for every registered category. */
	void rebuildTabs() {
		for (CCSprite tab : mTabs) {
			tab.removeFromParentAndCleanup(true);
		}
		mTabs.clear();
		mTabCategories.clear();
		mTabCategories.addAll(ItemContainer.getInstance().getCategories());
		int n = mTabCategories.size();
		for (int i = 0; i < n; i++) {
			int category = mTabCategories.get(i);
			CCSprite tab = CCSprite.spriteWithSpriteFrameName("shop_tab_" + category + ".png");
			tab.setPosition(tabX(i), tabY());
			addChild(tab);
			LabelTTF label = LabelTTF.labelWithString(ResHandler.getString(headline(category)),
					mScene.constants.fontRegular, 12, new CCTypes.ccColor3B(0, 0, 0));
			label.setAnchorPoint(0.5f, 0.5f);
			label.setPosition(tab.contentSize().width / 2, tab.contentSize().height / 2);
			tab.addChild(label, 1);
			mTabs.add(tab);
		}
		// Keeps the shown category if it is still registered, else takes the first one, so at
		// least one category must exist. mCategory is cleared so that selectCategory does not
		// return early and the cells are rebuilt.
		int category = mTabCategories.contains(mCategory) ? mCategory : mTabCategories.get(0);
		mCategory = -1;
		selectCategory(category);
	}

	/**
	 * Categories 1 to 3 have their own headline; any other, such as the market category 4, shows
	 * T_SHOP_HAPPY_STARS.
	 */
	private static int headline(int category) {
		switch (category) {
		case 1:
			return R.string.T_SHOP_HEADLINE_01;
		case 2:
			return R.string.T_SHOP_HEADLINE_02;
		case 3:
			return R.string.T_SHOP_HEADLINE_03;
		default:
			return R.string.T_SHOP_HAPPY_STARS;
		}
	}

	private float tabX(int i) {
		// Centres the row of tabs: with three tabs and a width of 800, i = 0, 1 and 2 give x =
		// 300, 400 and 500.
		return mWidth / 2 + (i - (mTabCategories.size() - 1) / 2f) * TAB_WIDTH;
	}

	private float tabY() {
		return mHeight - 30;
	}

	private float cellX(int i) {
		// Columns are centred about mid-width. For i = 7, column 1 of row 1, x = w/2 - 96, and
		// cellY gives h - 165.
		return mWidth / 2 + (i % COLUMNS - (COLUMNS - 1) / 2f) * CELL_WIDTH;
	}

	private float cellY(int i) {
		return mHeight - 95 - (i / COLUMNS) * CELL_HEIGHT;
	}

	/** Shows the items of the category; market items only while they are offered. */
	void selectCategory(int category) {
		if (category == mCategory) return;
		mCategory = category;
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setScale(mTabCategories.get(i) == category ? 1.1f : 1.0f);
		}
		for (CCNode cell : mCells) {
			cell.removeFromParentAndCleanup(true);
		}
		mCells.clear();
		mCellItems.clear();
		mCellIcons.clear();
		mCellLocks.clear();
		mCellPrices.clear();
		for (ShopItem item : ItemContainer.getInstance().getItems(category)) {
			// Market items that are not available are left out. The cell index is the count of
			// cells added so far, so skipped items leave no gap in the grid.
			if (item instanceof ShopMarketItem && !item.isAvailable()) continue;
			int i = mCells.size();
			CCNode cell = CCNode.node(CCNode.class);
			cell.setPosition(cellX(i), cellY(i));
			addChild(cell);
			CCSprite tag = CCSprite.spriteWithSpriteFrameName("shop_icontag_white.png");
			tag.setScale(0.7f);
			cell.addChild(tag);
			CCSprite icon = CCSprite.spriteWithSpriteFrame(item.getIcon());
			cell.addChild(icon, 1);
			CCSprite lock = CCSprite.spriteWithSpriteFrameName("shop_lock.png");
			cell.addChild(lock, 2);
			LabelTTF price = LabelTTF.labelWithString("", mScene.constants.fontRegular, 12,
					new CCTypes.ccColor3B(0, 0, 0));
			price.setAnchorPoint(0.5f, 1);
			price.setPosition(0, -CELL_HEIGHT / 2 + 14);
			cell.addChild(price, 3);
			mCells.add(cell);
			mCellItems.add(item);
			mCellIcons.add(icon);
			mCellLocks.add(lock);
			mCellPrices.add(price);
		}
		refresh();
		// An empty category selects null, which clears every cell highlight and passes null to
		// showInfo.
		selectItem(mCellItems.isEmpty() ? null : mCellItems.get(0));
	}

	void selectItem(ShopItem item) {
		mSelected = item;
		for (int i = 0; i < mCells.size(); i++) {
			mCells.get(i).setScale(mCellItems.get(i) == item ? 1.15f : 1.0f);
		}
		mShop.showInfo(item);
	}

	/** Selects the item in its category; null selects the item remembered before the shop opened. */
	void startWithItem(ShopItem item) {
		if (item == null) item = ItemContainer.getInstance().getItemById(mOldSelectedId);
		if (item == null) return;
		int category = ItemContainer.getInstance().getCategoryOf(item);
		// An item in no category is ignored. selectCategory first selects the first cell, then the
		// item itself replaces that selection if it is shown.
		if (category < 0) return;
		selectCategory(category);
		if (mCellItems.contains(item)) selectItem(item);
	}

	ShopItem getSelectedItem() {
		return mSelected;
	}

	/** Redraws lock marks, prices and affordability of the shown items. */
	void refresh() {
		int points = mScene.hud.getHappyPoints();
		for (int i = 0; i < mCells.size(); i++) {
			ShopItem item = mCellItems.get(i);
			boolean market = item instanceof ShopMarketItem;
			mCellLocks.get(i).setVisible(!item.isAvailable());
			mCellPrices.get(i).setString(market ? "" : String.valueOf(item.getPrice()));
			// Market items have no price label and are dimmed only when unavailable. Other items
			// also dim when the points fall short, for example a price of 50 with 40 points.
			boolean dim = !item.isAvailable() || (!market && points < item.getPrice());
			mCellIcons.get(i).setColor(dim ? 128 : 255, dim ? 128 : 255, dim ? 128 : 255);
		}
	}

	/** After "unlock all items" was paid: shows the items as available. Called off the GL thread. */
	public void paymentUpdateDisplayable() {
		// Redrawing touches scene nodes, so the work is posted to the GL thread.
		mScene.getMain().runOnGlThread(new Runnable() {
			public void run() {
				refresh();
				mShop.showInfo(mSelected);
			}
		});
	}

	/** Remembers the item selected before the shop opened, in any category. */
	public void setOldSelectedItemAny(int itemId) {
		mOldSelectedId = itemId;
	}

	/** A touch on a tab or an item selects it. */
	void touch(CGPoint p) {
		// Tabs are tested before cells, and the first hit wins. Each hit box is centred on its
		// layout position and reaches half a tab or cell in each direction.
		for (int i = 0; i < mTabs.size(); i++) {
			if (Math.abs(p.x - tabX(i)) < TAB_WIDTH / 2 && Math.abs(p.y - tabY()) < TAB_HEIGHT / 2) {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_SELECT, false, null, 1, 0, 60);
				selectCategory(mTabCategories.get(i));
				return;
			}
		}
		for (int i = 0; i < mCells.size(); i++) {
			if (Math.abs(p.x - cellX(i)) < CELL_WIDTH / 2 && Math.abs(p.y - cellY(i)) < CELL_HEIGHT / 2) {
				Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_SELECT, false, null, 1, 0, 60);
				selectItem(mCellItems.get(i));
				return;
			}
		}
	}
}
