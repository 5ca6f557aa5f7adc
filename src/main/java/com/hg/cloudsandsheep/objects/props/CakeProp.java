/*
 * Provides an edible cake prop (type 9) that uses the cake bite frames and gets a looping flame
 * child when spawned. Rain adds non-negative durations to a running water total. Once that total
 * passes 1, the flame is hidden. Lightning shows the flame again, but the total is never reset, so
 * any later rain call hides it again.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

public class CakeProp extends EdibleProp {

	private ItemGraphics mFrameSupply;
	private CCSprite mFlame = null;
	private float mWater = 0;
	
	public CakeProp(ItemGraphics frameSupply, PropSprite sprite, float food) {
		super(sprite, food, frameSupply.getCakeBites());
		
		mFrameSupply = frameSupply;
		setDefaultFrame	(mFrameSupply.getCakeFull());
	}
		

	@Override
	public int getType() {
		return 9;
	}
	
	@Override
	public float getFlowerFactor() {
		return 5f;
	}
	
	
	@Override
	public void onSpawn() {
		super.onSpawn();
		createFlame();
		mSprite.setShadowScaleFactor(1f);
		mSprite.addShadow(mFrameSupply.getShadowFrame(), 0.5f, 0.4f, 255);
	}

	private void createFlame() {
		// The flame runs the cake flame animation forever, centred on the cake's content size.
		mFlame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCakeFlame());
		CCAction.CCRepeatForever anim = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, mFrameSupply.getCakeflameAnimation()));
		mFlame.setPosition(mSprite.contentSize().width/2, mSprite.contentSize().height/2);
		mSprite.addChild(mFlame);
		mFlame.runAction(anim);
	}
	
	@Override
	public void strikeWithLightning(int flashID, int flashCharge, int source) {
		// Depends on onSpawn having created mFlame.
		if(!mFlame.visible()) {
			mFlame.setVisible(true);
		}
	}	
	
	@Override
	public void rain(float timeRaining) {
		// Negative rain times add nothing but still trigger the hide check below.
		if(timeRaining >= 0) {
			mWater += timeRaining;
		}
		if(mWater > 1) {
			mFlame.setVisible(false);
		}
	}
}
