package com.hg.cloudsandsheep.player.achievements;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;

/**
 * The premium gift popup: the gift popup's layout with the premium texts.
 */
public class NotificationPremiumGift extends NotificationGiftReceived {

	NotificationPremiumGift(NotificationController controller) {
		super(controller);
	}

	@Override
	public void init() {
		super.init();
		setData(ResHandler.getString(R.string.T_PREMIUM_NOTIFICATION),
				ResHandler.getString(R.string.T_PREMIUM_NOTIFICATION_DESC), 0, "empty.png");
	}

	@Override
	public short getType() {
		return NotificationDisplay.TYPE_PREMIUM_GIFT;
	}
}
