package com.hg.cloudsandsheep.objects.props;

/**
 * A tree (or a big stone or plant of the scenario): solid, with a shade under its crown.
 */
public class TreeProp extends ProtoProp {

	public TreeProp(PropSprite sprite) {
		super(sprite, true);
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mBigShadow = true;
		mSprite.configureBigShadow();
	}

	@Override
	public int getType() {
		return PropSprite.PROPTYPE_TREE;
	}
}
