/*
 * Builds one horizontal row of background scenery as a layer of sprites, each optionally followed
 * by a darkened, vertically mirrored shadow copy. spawnType picks the row's frame list, special
 * sprites and spacing for the row type and scenario, and works out the world span. It then hands
 * off to spawnAt, or to spawnSpecialsAt for the first two rows of scenario 12. The chosen frame
 * indices are kept in mBackgroundIndices, so write can store them and read can feed them back
 * through spawnType to rebuild the same row. forcePositionUpdate maps the layer's world position
 * to a screen x through the scene camera, while the screen y stays at mDrawingY.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/** Layers of the Background.
 */
@SuppressWarnings("serial")
public class BackgroundLayer extends CCLayer implements IPastureObject {

	/**
	 * mBorderFactor keeps special sprites out of the outer 30% of the row's frame slots on each
	 * side.
	 */
	private float mDrawingY = 0, mBorderFactor = 0.3f;
	/**
	 * Only stored so write can save it; spawnType uses the value to push the row's left start
	 * further out.
	 */
	private float mRandomOffsetValue;
	/**
	 * Seeds both the placement of special sprites and mRandom, and is saved so a loaded row gets
	 * the same specials and spacing.
	 */
	private int mRandomSeed;
	/**
	 * Row type 0, 1 or 2, and -1 until spawnType runs; read also uses it to choose the z order.
	 */
	private int mType;
	private int mScenario;
	private PastureScene mScene;
	CCTypes.ccColor3B mShadowColor;
	/**
	 * Holds the last shadow sprite created; every shadow is also added as a child of this layer.
	 */
	CCSprite mShadow;
	/**
	 * Set only by spawnAt, to mSpriteScale times the shadow scale passed in.
	 */
	private float mShadowScale;
	/**
	 * Frame indices of the ordinary, non-special sprites in placement order; special sprites add
	 * nothing here.
	 */
	private ArrayList<Integer> mBackgroundIndices;
	/**
	 * Gap added after each sprite, where negative values make neighbours overlap; the row init
	 * methods may overwrite it before spawning, and rows they leave alone keep -1.5.
	 */
	private float mOffsetWidth = -1.5f;
	/**
	 * Upper bound of an extra random gap drawn from mRandom for each sprite.
	 */
	private float mOffsetWidthVariation = 0f;
	private float mSpriteScale = 1f;
	private Random mRandom;
	/**
	 * World position of the row's left start, which forcePositionUpdate projects to the screen.
	 */
	public CGGeometry.CGPoint mPosition = new CGGeometry.CGPoint();
	public CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();

	/**
	 * Y offset for shadows in spawnSpecialsAt, where spawnAt uses 1 instead.
	 */
	private static final float SHADOW_OFFSET_SCENARIO_EM = 3f;

	public BackgroundLayer(PastureScene scene, CCTypes.ccColor3B shadowColor) {
		mType = -1;
		mScene = scene;
		mShadowColor = new CCTypes.ccColor3B(shadowColor);
	}

	/** Set default y value for drawing.
	 * @param y
	 */
	public void setDrawingY(float y) {
		mDrawingY = y;
	}

	/** Spawns a background at certain coordinates.
	 * @param frames The sprite frames to use.
	 * @param specialsArray Special Sprites to be placed in the line randomly. Must contain [Shadow0, Sprite0, Shadow1, Sprite1, ...]
	 * @param y Vertical world value of the layer.
	 * @param shadowScale Vertical scale of the shadows; no shadows are created if it is not positive.
	 * @param mStartX Positioning to the left
	 * @param xEnd Stop adding sprites when x is reached.
	 * @param alpha Alpha value for this layer.
	 * @param predefinedIndices Passed by savegame data to recreate level.
	 */
	public void spawnAt(CCSpriteFrame[] frames, CCSprite[] specialsArray, float y, float shadowScale,
			float mStartX, float xEnd, int alpha, int[] predefinedIndices) {
		// Special slots come from a fresh Random seeded with mRandomSeed, so the same seed gives
		// the same slots. Ordinary frames are drawn from the scene's shared random, so to repeat a
		// row they must come from predefinedIndices. mSpriteScale and mOffsetWidth must already be
		// set by the row init method.
		Random rnd = new Random(mRandomSeed);
		init();
		setAnchorPoint(0, 0);
		mBackgroundIndices = new ArrayList<Integer>();
		mShadowScale = mSpriteScale * shadowScale;
		int[] specialFramesPosition = new int[0];
		if (specialsArray != null) {
			// One slot for each shadow/sprite pair.
			specialFramesPosition = new int[specialsArray.length/2]; // We need positions.
			float frameWidth = 0;
			int i;
			for(i = 0; i< frames.length; i++) {
				frameWidth += frames[i].rect().size.width;
			}
			frameWidth /= frames.length;
			// Estimated number of frame slots in the span, based on the mean frame width.
			int count = (int) ((xEnd - mStartX)/frameWidth);
			int lastId = count;
			for(i = 1; i< specialsArray.length; i+=2) {
				// Picks a slot in the middle band: with count 20 this is round(6) +
				// nextInt(round(8)), giving slots 6 to 13. nextInt needs a positive bound, so
				// round(count*0.4) must stay above zero for every pair.
				int id = Math.round(count*mBorderFactor) + rnd.nextInt(Math.round(count*(1f-2f*mBorderFactor)));
				if (id >= lastId) {
					id++;
				}
				// Narrows the band slightly for each following pair.
				count--;
				specialFramesPosition[(i-1)/2] = id;
			}
		}

		float currentX = mStartX;
		mPosition.y = y;
		mPosition.x = currentX;
		int lastIndex = frames.length;
		int index;
		int position = 0;
		int indexCount = 0;

		// Special slots count sprites, not distance, so a special lands at the id-th sprite of the
		// row rather than at a fixed x.
		while(currentX < xEnd) {
			CCSprite currentSprite = null, shadowSprite = null;
			if (specialsArray != null) {
				// If two pairs drew the same slot, the later pair in the array is the one used.
				for(int i = 0; i< specialFramesPosition.length; i++) {
					if (specialFramesPosition[i] == position) {
						currentSprite = specialsArray[i*2+1];
						shadowSprite = specialsArray[i*2];
					}
				}
			}
			if (currentSprite != null) {
				// A special only gets a shadow when its even array slot holds a sprite.
				if (shadowScale > 0f) {
					mShadow = shadowSprite;
					if (mShadow != null) {
						mShadow.setAnchorPoint(0f, 1f);
						mShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
						mShadow.setOpacity(50);
						addChild(mShadow, -1);
						// The shadow's y is offset by the sprite height times the shadow scale and
						// the shadow's y scale, read before that scale is negated; the negative y
						// scale then mirrors it vertically.
						mShadow.setPosition(currentX, 1f-currentSprite.contentSize().height*shadowScale*mShadow.scaleY());
						mShadow.setScaleX(mShadow.scaleX()*mSpriteScale);
						mShadow.setScaleY(mShadow.scaleY()* -shadowScale);
					}
				}
			}
			else {
				// Saved indices are consumed in order, one for each ordinary sprite; once they run
				// out, new indices are drawn at random.
				if (predefinedIndices != null && indexCount < predefinedIndices.length) {
					index = predefinedIndices[indexCount];
					indexCount++;
				}
				else if (lastIndex < frames.length && frames.length > 2) {
					index = mScene.random.nextInt(frames.length-1);
					if (index >= lastIndex) {
						index ++; // Collision prevention.
					}
				}
				else {
					index = mScene.random.nextInt(frames.length);
				}

				CCSpriteFrame spriteFrame = frames[index];
				// Specials leave lastIndex unchanged, so the exclusion still applies across a
				// special sprite.
				lastIndex = index;
				mBackgroundIndices.add(index);
				currentSprite = new CCSprite();
				currentSprite.initWithSpriteFrame(spriteFrame);

				// An ordinary shadow reuses the same frame, tinted black at opacity 50 and drawn
				// at z -1, behind the row.
				if (shadowScale > 0f) {
					mShadow = CCSprite.spriteWithSpriteFrame(spriteFrame);
					mShadow.setAnchorPoint(0f, 1f);
					mShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
					mShadow.setOpacity(50);
					addChild(mShadow, -1);
					mShadow.setPosition(currentX, 1f-currentSprite.contentSize().height*shadowScale*mShadow.scaleY());
					mShadow.setScaleX(mShadow.scaleX()*mSpriteScale);
					mShadow.setScaleY(mShadow.scaleY()* -shadowScale);
				}
			}

			currentSprite.setAnchorPoint(0f, 0f);
			currentSprite.setOpacity(alpha);
			currentSprite.setScale(currentSprite.scale()*mSpriteScale);
			addChild(currentSprite);
			currentSprite.setPosition(currentX, 0);

			// Advances by the sprite's content width plus the row gap and a random extra from
			// mRandom, so spacing repeats for the same seed and the same number of draws.
			currentX += currentSprite.contentSize().width + mOffsetWidth + mOffsetWidthVariation*mRandom.nextFloat();
			position++;
		}

		// Places the layer on screen immediately after building it.
		forcePositionUpdate();
	}

	/** create backgrounds row
	 * */
	public void spawnSpecialsAt(int scenario, int backgroundLayerIndex, float y, float shadowScale, float mStartX, float xEnd) {
		// Unlike spawnAt, every slot here is a purpose-built sprite from createSpecialSprite and
		// no indices are recorded, so a saved row of this kind stores an empty index list.
		init();
		setAnchorPoint(0, 0);
		mBackgroundIndices = new ArrayList<Integer>();

		float currentX = mStartX;
		mPosition.y = y;
		mPosition.x = currentX;

		float frameWidth = getBgFrameWidth(scenario, backgroundLayerIndex);;
		// One extra slot covers the remainder: a span of 1800 with a width of 134 gives 13 + 1 =
		// 14 sprites.
		int count = (int) ((xEnd - mStartX)/frameWidth) + 1;
		CCSprite currentSprite;

		for(int i = 0; i< count; i++) {
			currentSprite = createSpecialSprite(scenario, backgroundLayerIndex, i, false);
			// Slots where createSpecialSprite returns null are skipped without advancing x.
			if (currentSprite != null) {
				currentSprite.setPosition(currentX, 0);
				currentSprite.setAnchorPoint(0f, 0f);
				currentSprite.setScale(currentSprite.scale()*mSpriteScale);

				// Keeps the sprite's x so its shadow lines up after currentX has moved on.
				float spriteX = currentX;
				currentX += currentSprite.contentSize().width + mOffsetWidth + mOffsetWidthVariation*mRandom.nextFloat();
				addChild(currentSprite);

				if (shadowScale > 0f) {
					// The shadow is a second instance built with isShadow true, and its own
					// height, not the sprite's, sets its y.
					currentSprite = createSpecialSprite(scenario, backgroundLayerIndex, i, true);
					mShadow = currentSprite;
					if (mShadow != null) {
						mShadow.setAnchorPoint(0f, 1f);
						mShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
						mShadow.setOpacity(50);
						addChild(mShadow, -1);
						mShadow.setPosition(spriteX, SHADOW_OFFSET_SCENARIO_EM - currentSprite.contentSize().height*shadowScale*mShadow.scaleY());
						mShadow.setScaleX(mShadow.scaleX()*mSpriteScale);
						mShadow.setScaleY(mShadow.scaleY()* -shadowScale);
					}
				}
			}
		}

		forcePositionUpdate();
	}

	/** Create the special sprite for the given scenario and background layer.
	 * @param scenario
	 * @param backgroundLayerIndex
	 * @param index position index in the origin background layer
	 * @param isShadow
	 * */
	private CCSprite createSpecialSprite(int scenario, int backgroundLayerIndex, int index, boolean isShadow) {
		// Only scenario 12 yields sprites here: layer 0 passes index % 4, cycling through 0 to 3,
		// layer 1 builds SoccerRowHgBanner, and every other case returns null.
		CCSprite sprite = null;
		switch (scenario) {
		case 12:
			if (backgroundLayerIndex == 0) {
				sprite = new SoccerRowBoards(mScene, index % 4, isShadow);
			} else if (backgroundLayerIndex == 1) {
				sprite = new SoccerRowHgBanner(mScene, isShadow);
			}
			break;
		}

		return sprite;
	}

	/** get a average frame width
	 * @param scenario
	 * @param backgroundLayerIndex
	 * @return 0, if something went wrong.
	 * */
	private float getBgFrameWidth(int scenario, int backgroundLayerIndex) {
		// Fixed mean slot widths for the special rows of scenario 12, used by spawnSpecialsAt to
		// size the loop.
		float ret = 0;
		switch (scenario) {
		case 12:
			if (backgroundLayerIndex == 0) {
				ret = 134f;
			} else if (backgroundLayerIndex == 1) {
				ret = 227f;
			}
			break;
		}
		return ret;
	}

	@Override
	public void forcePositionUpdate() {
		// Only the projected x is used; the layer's screen y always stays at mDrawingY.
		mScene.camera.worldToScene(mPosition.x, mPosition.y, mScreenPos);
		setPosition(mScreenPos.x, this.mDrawingY);
	}


	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		// Returns the node's own position, as set by forcePositionUpdate.
		return position;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return contentSize();
	}

	public float getShadowScale() {
		return mShadowScale;
	}

	/** Create sprite frames from frame names.
	 * @param fileNames Frame names.
	 * @return CCSpriteFrame array.
	 */
	private CCSpriteFrame[] createSpriteFrames(String[] fileNames) {
		// Frames are looked up by name in the shared sprite frame cache, so they must already be
		// in that cache.
		CCSpriteFrame[] ret = new CCSpriteFrame[fileNames.length];
		for(int i = 0; i<fileNames.length; i++) {
			ret[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileNames[i]);
		}
		return ret;
	}

	private CCSpriteFrame[] getFirstRow(int scenario) {
		CCSpriteFrame[] ret;
		switch(scenario) {
		// Repeated names count as separate indices and so raise a frame's odds; in scenarios 8 and
		// 10, each grass frame appears twice among the 24 entries.
		case 0: case 6: case 7: case 9:
			ret = createSpriteFrames(new String[]{"bg1_l1_1.png", "bg1_l1_2.png"});
			break;
		case 1:
		case 4:
			ret = createSpriteFrames(new String[]{"bg3_l1_1.png", "bg3_l1_2.png", "bg3_l1_3.png", "bg3_l1_4.png"});
			break;
		case 2:
		case 3:
		case 5:
			ret = createSpriteFrames(new String[]{"bg2_l1_1.png", "bg2_l1_2.png", "bg2_l1_3.png", "bg2_l1_4.png",
					"bg2_l1_5.png"});
			break;
		case 8:
		case 10:
			ret = createSpriteFrames(new String[]{"bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png",
					"bg4_plant04.png", "bg4_plant05.png", "bg4_plant06.png", "bg4_plant07.png", "bg4_plant08.png",
					"bg4_plant09.png", "bg4_plant10.png", "bg4_plant11.png", "bg4_plant12.png", "bg4_grass01.png", "bg4_grass02.png",
					"bg4_grass03.png", "bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png",
					"bg4_grass01.png", "bg4_grass02.png",
					"bg4_grass03.png", "bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png"});
			break;
		case 11:
			ret = createSpriteFrames(new String[]{"bg5_l1_01.png", "bg5_l1_02.png", "bg5_l1_03.png",
					"bg5_l1_04.png", "bg5_l1_05.png", "bg5_l1_06.png", "bg5_l1_07.png",
					"bg5_l1_08.png", "bg5_l1_09.png", "bg5_l1_10.png"});
			break;
		default:
			ret = null;
			break;
		}
		return ret; 
	}

	/**
	 * Specials come as [shadow, sprite] pairs. Scenario 6 gives one hut pair, 7 gives five ruin
	 * pairs and 9 gives one windmill pair; each hut and ruin sprite is scaled to 0.69.
	 */
	private CCSprite[] getFirstRowSpecials(int scenario) {
		CCSprite[] ret;
		int i;
		switch(scenario) {
		case 6:
			ret = new CCSprite[] {CCSprite.spriteWithSpriteFrameName("hut_2.png"), CCSprite.spriteWithSpriteFrameName("hut_2.png")};
			for(i = 0; i< ret.length; i++) {
				ret[i].setScale(0.69f);
			}
			break;
		case 0:
			ret = null;
			break;
		case 7:
			ret = new CCSprite[] {CCSprite.spriteWithSpriteFrameName("ruin01.png"), CCSprite.spriteWithSpriteFrameName("ruin01.png"),
					CCSprite.spriteWithSpriteFrameName("ruin02.png"), CCSprite.spriteWithSpriteFrameName("ruin02.png"),
					CCSprite.spriteWithSpriteFrameName("ruin03.png"), CCSprite.spriteWithSpriteFrameName("ruin03.png"),
					CCSprite.spriteWithSpriteFrameName("ruin04.png"), CCSprite.spriteWithSpriteFrameName("ruin04.png"),
					CCSprite.spriteWithSpriteFrameName("ruin05.png"), CCSprite.spriteWithSpriteFrameName("ruin05.png")};
			for(i = 0; i< ret.length; i++) {
				ret[i].setScale(0.69f);
			}
			break;
		case 9:
			ret = new CCSprite[] {
					new WindMill(mScene, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png"), true),
					new WindMill(mScene, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png"), false)};
			break;
		default:
			ret = null;
			break;

		}
		return ret;
	}

	private CCSpriteFrame[] getSecondRow(int scenario) {
		CCSpriteFrame[] ret;
		switch(scenario) {
		case 0: case 6: case 7: case 9:
			ret = createSpriteFrames(new String[]{"bg1_l2_1.png", "bg1_l2_2.png"});
			break;
		case 1:
		case 4:
			ret = createSpriteFrames(new String[]{"bg3_l2_1.png", "bg3_l2_2.png", "bg3_l2_3.png"});
			break;
		case 2:
		case 3:
		case 5:
			ret = createSpriteFrames(new String[]{"bg2_l2_1.png", "bg2_l2_2.png"});
			break;
		case 8:
		case 10:
			ret = createSpriteFrames(new String[]{"bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png",
					"bg4_plant04.png", "bg4_plant05.png", "bg4_plant06.png", "bg4_plant08.png",
					"bg4_grass01.png", "bg4_grass02.png", "bg4_grass03.png", "bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png",
					"bg4_plant07.png", "bg4_plant09.png", "bg4_plant10.png", "bg4_plant11.png", "bg4_plant12.png"});
			break;
		case 11:
			ret = createSpriteFrames(new String[]{"bg5_l2_1.png", "bg5_l2_2.png", "bg5_l2_3.png"});
			break;
		default:
			ret = null;
			break;
		}
		return ret; 
	}

	private CCSprite[] getSecondRowSpecials(int scenario) {
		CCSprite[] ret;
		switch(scenario) {
		default:
			// No scenario has second-row specials.
			ret = null;
			break;
		}
		return ret;
	}

	private CCSpriteFrame[] getThirdRow(int scenario) {
		CCSpriteFrame[] ret;
		switch(scenario) {
		case 0: case 6: case 7: case 9:
			ret = createSpriteFrames(new String[]{"bg1_l3_2.png", "bg1_l3_3.png", "bg1_l3_4.png", "bg1_l3_5.png",
					"bg1_l3_6.png", "bg1_l3_7.png"});
			break;
		case 1:
		case 4:
			ret = createSpriteFrames(new String[]{"bg3_l3_1.png", "bg3_l3_2.png", "bg3_l3_3.png", "bg3_l3_4.png"});
			break;
		case 2:
		case 3:
		case 5:
			ret = createSpriteFrames(new String[]{"bg2_l3_1.png", "bg2_l3_3.png", "bg2_l3_4.png"});
			break;
		case 8:
		case 10:
			ret = createSpriteFrames(new String[]{"bg4_l3_1.png", "bg4_l3_2.png", "bg4_l3_3.png"});
			break;
		case 11:
			ret = createSpriteFrames(new String[]{"bg5_l3_1.png", "bg5_l3_2.png"});
			break;
		case 12:
			ret = createSpriteFrames(new String[]{"bg_soccer_l3a.png", "bg_soccer_l3b.png", "bg_soccer_l3a.png", "bg_soccer_l3b.png", "bg_soccer_l3a.png", "bg_soccer_l3b.png", "bg_soccer_l3a.png", "bg_soccer_l3b.png", "bg_soccer_l3a.png", "bg_soccer_l3b.png"});
			break;
		default:
			ret = null;
			break;
		}
		return ret; 
	}

	private CCSprite[] getThirdRowSpecials(int scenario) {
		CCSprite[] ret;
		// The shadow slots stay null here, so third-row specials never get shadows. Scenarios 0, 6
		// and 9 get two specials; 2, 3, 5, 7, 10 and 11 get one.
		switch(scenario) {
		default:
			ret = null;
			break;
		case 0:
		case 6:
		case 9:
			ret = new CCSprite[4];
			ret[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_1.png"));
			ret[3] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_8.png"));
			break;
		case 2:
		case 3:
		case 5:
			ret = new CCSprite[2];
			ret[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg2_l3_2.png"));
			break;
		case 7:
			ret = new CCSprite[2];
			ret[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_1.png"));
			break;
		case 10:
			ret = new CCSprite[2];
			ret[1] = new Vulcano(mScene);
			break;
		case 11:
			ret = new CCSprite[2];
			ret[1] = new Rainbow(mScene);
			break;
		}
		return ret;
	}

	private void initFirstRowValues(int scenario) {
		// Must run before spawning, since spawnAt and spawnSpecialsAt read mOffsetWidth and
		// mSpriteScale; scenarios 8 and 10 also shrink sprites and shadows to 0.69.
		switch(scenario) {
		default:
			mOffsetWidth = 50f;
			break;
		case 10:
		case 8:
			mOffsetWidth = 15;
			mSpriteScale = 0.69f;
			break;
		case 11:
			mOffsetWidth = 5;
			mOffsetWidthVariation = 10;
			break;
		case 12:
			mOffsetWidth = 0.5f;
			break;
		}
	}

	private void initSecondRowValues(int scenario) {
		// The default case leaves the fields as they are, so other scenarios keep the -1.5
		// overlap.
		switch(scenario) {
		default:
			break;
		case 10:
		case 8:
			mOffsetWidth = -25f;
			mSpriteScale = 0.69f;
			break;
		case 11:
			mOffsetWidth = 10;
			break;
		case 12:
			mOffsetWidth = -9f;
			break;
		}
	}

	private void initThirdRowValues(int scenario) {
	}

	/** Spawns the background row of the given type.
	 * @param type 0, 1 or 2 for the first, second or third row.
	 */
	public void spawnType(int type, int scenario, float randomValue, int[] predefinedIndices, int randomSeed) {
		// Runs both for a new row and from read, and builds mRandom before spawning because both
		// spawn paths draw spacing from it.
		mType = type;
		mRandomOffsetValue = randomValue;
		mRandomSeed = randomSeed;
		mRandom = new Random(mRandomSeed);
		mScenario = scenario;
		float startX;
		float endX;
		final float bufferWidth = 60f;
		switch(type) {
		case 0:
			CCSpriteFrame[] frames = getFirstRow(scenario);
			CCSprite[] specialsArray = getFirstRowSpecials(scenario);
			initFirstRowValues(scenario);
			// Each row starts left of the view by a random amount plus a 60-unit buffer: a
			// viewport width of 800 and randomValue 0.5 give -300 - 50 - 60 = -410, and with a
			// pasture width of 2000, endX is 1520 + 410 + 120 = 2050.
			startX = - 0.75f*mScene.getViewPortSize().width/2f-100f*randomValue-bufferWidth;
			endX = 0.76f* mScene.getPastureWidth() - startX + 2*bufferWidth;
			
			// scenario 12 builds its row from special sprites only
			if (scenario == 12) {
				// The first row of scenario 12 ignores frames, specials and saved indices, and
				// builds its sprites through createSpecialSprite.
				spawnSpecialsAt(scenario, 0, 1.6f * mScene.getPastureHeight(), 0.3f, startX, endX);
			} else {
				spawnAt(frames, specialsArray, 1.6f*mScene.getPastureHeight(), 0.3f, startX, endX, 255, predefinedIndices);
			}
			break;
		case 1:
			frames = getSecondRow(scenario);
			specialsArray = getSecondRowSpecials(scenario);
			initSecondRowValues(scenario);
			startX = -0.65f*mScene.getViewPortSize().width/2f-150f*randomValue-bufferWidth;
			endX = 0.9f*mScene.getPastureWidth() - startX + 2*bufferWidth;

			if (scenario == 12) {
				// A shadow scale of zero, so this row gets no shadows.
				spawnSpecialsAt(scenario, 1, mScene.getPastureHeight() * 2f, 0f, startX, endX);
			} else {
				spawnAt(frames, specialsArray, 2f*mScene.getPastureHeight(), 0.15f, startX, endX, 255, predefinedIndices);
			}

			break;
		case 2:
			frames = getThirdRow(scenario);
			specialsArray = getThirdRowSpecials(scenario);
			initThirdRowValues(scenario);
			startX = -0.6f*mScene.getViewPortSize().width/2f-70f*randomValue-bufferWidth;
			endX = mScene.getPastureWidth()*0.6f - startX + 2*bufferWidth;
			// The third row always goes through spawnAt, gets no shadows and is drawn at alpha
			// 235.
			spawnAt(frames, specialsArray, 2.5f*mScene.getPastureHeight(), 0f, startX, endX, 235, predefinedIndices);
			break;
		default:
			break;
		}
	}

	@Override
	public int getSaveKey() {
		return 5;
	}
	@Override
	public void write(DataOutputStream out) throws IOException {
		// The field order must match read exactly: drawing y, type as a byte, random offset, seed,
		// index count and indices, then scenario.
		out.writeFloat(mDrawingY);
		out.writeByte(mType);
		out.writeFloat(mRandomOffsetValue);
		out.writeInt(mRandomSeed);
		out.writeInt(mBackgroundIndices.size());
		for(int i : mBackgroundIndices) {
			out.writeInt(i);
		}
		out.writeInt(mScenario);
	}

	@Override
	public boolean read(DataInputStream in) throws IOException {
		mDrawingY = in.readFloat();
		// The stored values are passed back through spawnType, which rebuilds the sprites from the
		// saved indices and seed.
		int type = in.readByte();
		float randomOffsetValue = in.readFloat();
		mRandomSeed = in.readInt();
		int size = in.readInt();
		int[] predefinedIndices = new int[size];
		for (int i = 0; i< size; i++) {
			predefinedIndices[i] = in.readInt();
		}
		int scenario = in.readInt();

		spawnType(type, scenario, randomOffsetValue, predefinedIndices, mRandomSeed);

		// Type 0 goes one below the shadow layer's z, type 1 two below and type 2 three below.
		mScene.addChild(this, mScene.getShadowLayerZ()-1-type);
		mScene.onBackgroundRead(this);
		// Always returns true; stream errors surface as IOException.
		return true;
	}
}
