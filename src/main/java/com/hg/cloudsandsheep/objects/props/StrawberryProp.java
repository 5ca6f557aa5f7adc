package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * A strawberry plant; eaten like any edible prop. MapGenerator rebuilds its look from the random
 * value on load.
 */
public class StrawberryProp extends EdibleProp {

	public StrawberryProp(PropSprite sprite, float food, CCSpriteFrame[] eatenFrames) {
		super(sprite, food, eatenFrames);
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_STRAWBERRY;
	}
}
