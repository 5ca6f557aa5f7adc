package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/**
 * A bouquet of roses: eaten like a flower, with a strong pull on a sheep's love.
 */
public class RoseBouquetProp extends EdibleProp {

	private static final float FOOD = 100;

	public RoseBouquetProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, FOOD, frameSupply.getRoseBouquetBites());
		setDefaultFrame(frameSupply.getRoseBouquet());
	}

	@Override
	public float getFlowerFactor() {
		return 10f;
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_ROSE_BOUQUET;
	}
}
