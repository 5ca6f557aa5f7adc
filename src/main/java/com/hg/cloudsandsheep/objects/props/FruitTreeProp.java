/*
 * Provides a tree that grows apples (type 3, 8 slots) or pears (type 4, 6 slots) as child sprites
 * and drops them when tapped. setFruitType must run first because it builds the fruit arrays that
 * every other method indexes. update counts a timer down; each expiry fades in one empty slot and
 * lengthens the next wait by the number of fruits on the tree. When every slot is full, the timer
 * becomes infinite and updates stop. A tap released within 20 units of drag restarts the timer and
 * drops 2 to 3 fruits as falling FruitProps.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FruitTreeProp extends ProtoProp {

	private static final float FRUIT_RESPAWN_TIME = 15F; // In seconds
	private static final float FRUIT_RESPAWN_VAR = 5F;
	private static final float FRUIT_RESPAWN_DELAY_FACTOR = 0.2F; // Extra delay per fruit on the tree
	
	/**
	 * One x,y pair per apple slot, read by slot index as the drop offset from the tree's left edge
	 * and as the fall height.
	 */
	private static final float[] APPLE_POINTS = {
			30, 28, 
			54, 28,
			72, 43,
			45, 40,
			27, 44,
			54, 54,
			31, 55,
			45, 69
	};
	
	/**
	 * One x,y pair per pear slot, in the same layout as the apple points.
	 */
	private static final float[] PEAR_POINTS = {
			39, 29, 
			75, 38,
			50, 43,
			32, 46,
			62, 59,
			42, 64
	};

	/**
	 * 20 units, squared so it can be compared with the squared drag distance.
	 */
	private static final float TOUCH_SQ_RADIUS = 400;
	
	protected int mFruitType;
	
	private CCSprite[] mFruits = null;
	private int mFruitCount = 0;
	private boolean[] mFruitsAvailable = null;
	/**
	 * Seconds until the next fruit; infinite means the tree is full and not updating, and the
	 * starting 0 makes the first update spawn one.
	 */
	private float mTimer = 0;
	
	/**
	 * Drag offset summed since the tap; an infinite x marks the touch as a swipe.
	 */
	private float mTouchX; 
	private float mTouchY;
	
	public FruitTreeProp(PropSprite sprite) {
		super(sprite, false);
	}

	public void setFruitType(int fruitType) {
		mFruitType = fruitType;
		
		// Any type other than 3 or 4 leaves the arrays null and the fruit count at 0.
		String frameName = null;
		
		switch(mFruitType) {
		case 3:
			frameName = "items1_appletree0";
			mFruitCount = 8;
			break;
		case 4:
			frameName = "items1_peartree0";
			mFruitCount = 6;
			break;
		}
		
		if(frameName != null) {
			CCSpriteFrameCache spriteFrameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
			CCSpriteFrame defaultFrame = spriteFrameCache.spriteFrameByName(frameName + "1.png");
			setDefaultFrame(defaultFrame);
			
			mFruits = new CCSprite[mFruitCount];
			mFruitsAvailable = new boolean[mFruitCount];
			
			for(int i = 0; i < mFruitCount; i++) {
				mFruitsAvailable[i] = false;
				// Frame 1 is the bare tree and slot i uses frame i+2, so apple slot 0 loads
				// "items1_appletree02.png".
				mFruits[i] = CCSprite.spriteWithSpriteFrameName(frameName + (i+2) + ".png");
				// Anchored at the tree's origin, so each fruit image lines up with the tree frame.
				mFruits[i].setAnchorPoint(0, 0);
				mFruits[i].setPosition(0, 0);
			}
		}
		
	}
	
	@Override
	public void onSpawn() {
		super.onSpawn();
		
		mSprite.mRadius = 5;
		mSprite.mSquareRadius = mSprite.mRadius * mSprite.mRadius;
		
		mSprite.configureBigShadow();
		mSprite.scheduleUpdate();
		mSprite.startBounce(true);
		
		for(int i = 0; i < mFruitCount; i++) {
			// Avoids adding a child twice when onSpawn runs again.
			if(mFruits[i].parent() != mSprite) {
				mSprite.addChild(mFruits[i], i+1);
			}
			// Restores visibility from the slot flags, such as those loaded by read.
			if(mFruitsAvailable[i]) {
				mFruits[i].setOpacity(255);
			} else {
				mFruits[i].setOpacity(0);
			}
		}
	}
	
	@Override
	public boolean update(float dt) {
		boolean keepUpdating = true;
		
		// Returning false ends updates until a tap reschedules them.
		if(Float.isInfinite(mTimer)) {
			keepUpdating = false;
			
		} else {
			mTimer -= dt;
			if(mTimer <= 0) {
				// Spawn a new fruit
				mTimer = FRUIT_RESPAWN_TIME + FRUIT_RESPAWN_VAR * mSprite.mScene.random.nextFloat();
	
				// Starting at a random slot and wrapping around picks a random empty slot.
				int start = mSprite.mScene.random.nextInt(mFruitCount);
				boolean done = false;
				int notDone = 0;
				for(int i = 0; i < mFruitCount; i++) {
					int num = (start + i) % mFruitCount;
					if(!mFruitsAvailable[num]) {
						if(!done) {
							done = true;
							CCActionInterval.CCFadeIn fadeIn = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f);
							// Spawn
							mFruitsAvailable[num] = true;
							mFruits[num].stopAllActions();
							mFruits[num].runAction(fadeIn);
							
						} else {
							// Counts empty slots left after this spawn.
							notDone++;
						}
					}
				}
				if(notDone > 0) {
					// Apple tree with 3 slots still empty and 5 fruits on it: the wait is
					// multiplied by 1 + 5 * 0.2 = 2.
					mTimer *= 1f + (mFruitCount - notDone) * FRUIT_RESPAWN_DELAY_FACTOR;
				} else {
					// The last empty slot was just filled, or there was none.
					mTimer = Float.POSITIVE_INFINITY;
				}
			}
		}
		return keepUpdating;
	}

	@Override
	public void rain(float timeRaining) {
		if(!Float.isInfinite(mTimer)) {
			// Rain counts double: 1 s of rain brings the next fruit 2 s closer.
			mTimer -= 2 * timeRaining;
		}
	}
	
	@Override
	public boolean onTouchTap(float x, float y) {
		// Starts a fresh drag sum; this also clears a swipe mark from an earlier touch.
		mTouchX = 0;
		mTouchY = 0;
		
		return true;
	}

	@Override
	public void onTouchDrag(float x, float y) {
		if(!Float.isInfinite(mTouchX)) {
			mTouchX += x;
			mTouchY += y;
			if(mTouchX*mTouchX + mTouchY*mTouchY > TOUCH_SQ_RADIUS) {
				// Swiped away
				mTouchX = Float.POSITIVE_INFINITY;
			}
		}
	}
	
	@Override
	public void onTouchRelease() {
		if(!Float.isInfinite(mTouchX)) {

			// A full tree was dormant, so growing resumes once fruit is taken.
			if(Float.isInfinite(mTimer)) {
				// Re-start respawning
				mTimer = FRUIT_RESPAWN_TIME + FRUIT_RESPAWN_VAR * mSprite.mScene.random.nextFloat();
				mSprite.scheduleUpdate();
			}

			mSprite.startBounce(true);
			
			ArrayList<CGGeometry.CGPoint> fruitPositions = new ArrayList<CGGeometry.CGPoint>();
			float[] points = null;
			switch(mFruitType) {
			case 3:
				points = APPLE_POINTS;
				break;

			case 4:
				points = PEAR_POINTS;
				break;
			}

			if(points != null) {
				// Capped below by the fruits present, so every pass of the loop below finds one.
				int n = mSprite.mScene.random.nextInt(2)+2; // 2-3
				int count = 0;
				for(int i = 0; i < mFruitCount; i++) {
					if(mFruitsAvailable[i]) {
						count++;
					}
				}
				n = Math.min(n, count);
				for(int i = 0; i < n; i++) {
					// Find a fruit to remove.
					int start = mSprite.mScene.random.nextInt(mFruitCount);
					for(int j = 0; j < mFruitCount; j++) {
						int num = (start + j) % mFruitCount;
						if(mFruitsAvailable[num]) {
							CCActionInterval.CCFadeOut fadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.1f);

							// Despawn the sprites
							mFruitsAvailable[num] = false;
							mFruits[num].stopAllActions();
							mFruits[num].runAction(fadeOut);

							// ... and chose the placing for this fruit
							CGGeometry.CGPoint pos = new CGGeometry.CGPoint();
							pos.set(points[2*num], points[2*num+1]);
							fruitPositions.add(pos);
							break;
						}
					}
				}

				// After removing the visual elements, spawn all the fruits
				float worldX = mSprite.getWorldPosition().x - 0.5f * mSprite.contentSize().width;
				float worldY = mSprite.getWorldPosition().y;
				float pastureHeight = mSprite.mScene.getPastureHeight();
				for(CGGeometry.CGPoint pos : fruitPositions) {
					PropSprite fruitSprite = new PropSprite(mSprite.mScene);
					FruitProp fruit = new FruitProp(fruitSprite);
					fruit.setFruitType(mFruitType);

					float fruitX = worldX + pos.x;
					// Lowers the landing y by up to 20 and adds the same amount to the fall
					// height.
					float offset = -20 * mSprite.mScene.random.nextFloat();
					float fruitY = worldY + offset; 
					fruit.setFallHeight(pos.y - offset);
					// Keeps the landing y within 0 and the pasture height.
					fruitY = Math.max(0, Math.min(fruitY, pastureHeight));
					fruitSprite.spawnAt(fruitX, fruitY, fruit);
					mSprite.mScene.addProp(fruitSprite, false);
				}

			}
		}
	}
	
	@Override
	public int getType() {
		return 12;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// Writes the fruit type, the timer, which may be infinite, and one flag per slot; read
		// takes them in the same order.
		out.writeInt(mFruitType);
		out.writeFloat(mTimer);
		for(int i = 0; i < mFruitCount; i++) {
			out.writeBoolean(mFruitsAvailable[i]);
		}
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		int fruitType = in.readInt();
		// Rebuilds the arrays first, so the number of flags read matches the type.
		setFruitType(fruitType);
		mTimer = in.readFloat();
		// A NaN timer is treated as a full tree that waits for a tap.
		if(Float.isNaN(mTimer)) {
			mTimer = Float.POSITIVE_INFINITY;
		}
		for(int i = 0; i < mFruitCount; i++) {
			mFruitsAvailable[i] = in.readBoolean();
		}
	}
}
