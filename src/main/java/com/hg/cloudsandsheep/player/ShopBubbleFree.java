package com.hg.cloudsandsheep.player;

import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemPackMoney;

/**
 * The white bubble for freebies: it leads to the free offer wall instead of the star bundles.
 */
public class ShopBubbleFree extends ShopBubble {

	public ShopBubbleFree(PastureScene scene) {
		super(scene);
	}

	@Override
	protected String getFrameName() {
		return "shop_bubble_free.png";
	}

	@Override
	protected int getItemId() {
		return ItemPackMoney.PRESELECTED_PACKAGE_FREE;
	}
}
