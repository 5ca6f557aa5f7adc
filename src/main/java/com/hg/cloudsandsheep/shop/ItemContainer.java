package com.hg.cloudsandsheep.shop;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide registry of the shop items: one list per category, kept sorted by the order number
 * given at registration, plus a lookup by id. Category 4 holds the market items.
 */
public class ItemContainer {

	public static final int CATEGORY_MARKET = 4;

	private static ItemContainer sInstance;

	private final ArrayList<Integer> mCategories = new ArrayList<Integer>();
	private final HashMap<Integer, ArrayList<ShopItem>> mItems = new HashMap<Integer, ArrayList<ShopItem>>();
	private final HashMap<ShopItem, Integer> mOrder = new HashMap<ShopItem, Integer>();
	private final HashMap<Integer, ShopItem> mById = new HashMap<Integer, ShopItem>();

	/** The pasture item packs register on first use, so every caller finds their items. */
	public static ItemContainer getInstance() {
		if (sInstance == null) {
			sInstance = new ItemContainer();
			ItemPack0.enable();
			ItemPack2.enable();
		}
		return sInstance;
	}

	/** An id already held is ignored, so a pack registered twice adds its items once. */
	public void addItem(ShopItem item, int category, int order) {
		if (mById.containsKey(item.getId())) return;
		ArrayList<ShopItem> list = mItems.get(category);
		if (list == null) {
			list = new ArrayList<ShopItem>();
			mItems.put(category, list);
			int i = 0;
			while (i < mCategories.size() && mCategories.get(i) < category) i++;
			mCategories.add(i, category);
		}
		int i = list.size();
		while (i > 0 && mOrder.get(list.get(i - 1)) > order) i--;
		list.add(i, item);
		mOrder.put(item, order);
		mById.put(item.getId(), item);
	}

	public ShopItem getItemById(int id) {
		return mById.get(id);
	}

	public ShopMarketItem getMarketItemFor(String marketCode) {
		for (ShopItem item : mById.values()) {
			if (item instanceof ShopMarketItem && ((ShopMarketItem) item).mMarketCode.equals(marketCode)) {
				return (ShopMarketItem) item;
			}
		}
		return null;
	}

	public void unlockAllItems() {
		for (ShopItem item : mById.values()) {
			if (!(item instanceof ShopMarketItem)) item.setAvailable(true);
		}
	}

	/** The registered categories in ascending order. */
	ArrayList<Integer> getCategories() {
		return mCategories;
	}

	ArrayList<ShopItem> getItems(int category) {
		ArrayList<ShopItem> list = mItems.get(category);
		return list != null ? list : new ArrayList<ShopItem>();
	}

	int getCategoryOf(ShopItem item) {
		for (Integer c : mCategories) {
			if (mItems.get(c).contains(item)) return c;
		}
		return -1;
	}

	/** Every registered item. */
	ArrayList<ShopItem> getAllItems() {
		ArrayList<ShopItem> all = new ArrayList<ShopItem>();
		for (Integer c : mCategories) {
			all.addAll(mItems.get(c));
		}
		return all;
	}
}
