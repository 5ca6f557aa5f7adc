/*
 * Populates a pasture scene with three background layers, border markers, large solid props and
 * small edible props. Solid props get a spot from a search over collision chunks: find the
 * emptiest chunk, score a 5×5 sample field, then fall back to random tries, each checked with
 * canBePlaced. Small props get a spot from a local grid kept in mPropDistributionList.
 * fillDistributionList marks occupied cells, spreadDistributionList turns them into falling
 * gradients, and makeBestPropPoint or spreadSeeds then pick zero-valued cells. setupProps runs the
 * whole sequence, and places solids and the border only while the scene has no props yet.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.objects.ItemCornerFlag;
import com.hg.cloudsandsheep.objects.ItemGoal;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.PropFrameSupply;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.objects.props.StrawberryProp;
import com.hg.cloudsandsheep.objects.props.TreeProp;
import com.hg.cloudsandsheep.scenes.LevelController.LevelInfo;

import java.util.ArrayList;
import java.util.Random;

public class MapGenerator {
	/**
	 * Minimum clearance used by getFreePositionForSolidProp. canBePlaced rejects any spot closer
	 * than 120 units to a nearby collision object or to the left or right pasture edge.
	 */
	public static final float SOLID_PROP_MIN_RADIUS = 120.0f;
	
	/**
	 * Cell size of the distribution grid in world units. Columns are twice as wide as rows are
	 * tall, so a grid with xC columns and about xC/2 rows spans xC·20 units across and only about
	 * xC·5 units down.
	 */
	private final static float DISTRIB_COL_WIDTH = 20.0f;
	private final static float DISTRIB_ROW_HEIGHT = 10.0f;
	/**
	 * Value written into cells covered by an existing object. makeBestPropPoint also starts its
	 * search with this as the bar to beat, so only lower cells, or equal cells closer to the
	 * center, can be picked.
	 */
	private final static int DISTRIB_BASE_VALUE = 3; 
	/**
	 * Edge cells start at 1 rather than 0, so a prop is placed on a grid edge only through a
	 * clamped, non-success result.
	 */
	private final static int DISTRIB_BORDER_VALUE = 1;
	/**
	 * One flag per pasture corner in scenario 12.
	 */
	private final static int CORNER_COUNT = 4;

	
	/**
	 * Category ids used inside the choices arrays of createPropOdds. Repeating an id in a choices
	 * array raises its odds.
	 */
	private final static int LIST_STUMPS=0, LIST_STONES=1, LIST_LOGS=2, LIST_STONES_SMALL=3, LIST_ODDS_FIELD=4, LIST_ODDS_NATIVE_AMERICAN=5, LIST_ODDS_WOODS=6, LIST_ODDS_ROCK=7,LIST_ODDS_FARM=8, LIST_ODDS_PLAINS=9, LIST_ODDS_JUNGLE=10,LIST_ODDS_CASTLE=11,LIST_ODDS_PLAINS_STONES=12;
	/**
	 * Entries of TREES_PLAINS at this index or later are stone images, and createPropTree marks
	 * them as rocks.
	 */
	private final static int TREES_PLAINS_INDEX_FIRST_STONE = 6;
	
	private PastureScene mScene;
	private PropFrameSupply mPropFrameSource;
	private ItemGraphics mItemFrameSupply;
	
	/**
	 * Shared scratch grid, indexed row-major as j * xC + i. Each fillDistributionList call clears
	 * only the first xC * yC cells, so callers must read cells in that range only. Capacity is
	 * 1000 cells.
	 */
	private int[] mPropDistributionList = new int[1000];
	
	/**
	 * Holds the last ProtoProp returned by createProp.
	 */
	ProtoProp prop = null;

	/**
	 * Builds its own PropFrameSupply for odds and border frames. Item graphics come from the
	 * caller and are used for goals and corner flags.
	 */
	public MapGenerator(PastureScene scene, ItemGraphics itemSupply) {
		mScene = scene;
		mPropFrameSource = new PropFrameSupply();
		mItemFrameSupply = itemSupply;
	}
	
	
	


	
	/**
	 * Adds three layers at 0.88, 0.92 and 0.96 of a virtual height and passes layer types 0, 1 and
	 * 2. Each step up in height gets a z order one lower, so higher layers draw behind lower ones.
	 * A null levelInfo is replaced with a default LevelInfo. Example: pasture height 400 gives a
	 * virtual height of 500, and the layers sit at 440, 460 and 480.
	 */
	public void setupBackground(LevelInfo levelInfo, int zOrder) {
		if (levelInfo == null) {
			levelInfo = new LevelInfo();
		}
		
		final ccColor3B bckgroundColor = new ccColor3B(145, 197, 0);
		final float virtualPastureHeight = mScene.getPastureHeight() / 0.8f; // at scale of background
		BackgroundLayer bg;
		
		bg = new BackgroundLayer(mScene, bckgroundColor);
		bg.setDrawingY(0.88f * virtualPastureHeight);
		bg.spawnType(0, levelInfo.scenario, mScene.random.nextFloat(), null, mScene.random.nextInt());
		mScene.addBackgroundLayer(bg, zOrder);
		
		bg = new BackgroundLayer(mScene, bckgroundColor);
		bg.setDrawingY(0.92f * virtualPastureHeight);
		bg.spawnType(1, levelInfo.scenario, mScene.random.nextFloat(), null, mScene.random.nextInt());
		mScene.addBackgroundLayer(bg, zOrder - 1);
		
		bg = new BackgroundLayer(mScene, bckgroundColor);
		bg.setDrawingY(0.96f * virtualPastureHeight);
		bg.spawnType(2, levelInfo.scenario, mScene.random.nextFloat(), null, mScene.random.nextInt());
		mScene.addBackgroundLayer(bg, zOrder - 2);
		
	}
	

	/**
	 * Only x is checked against the pasture edges, not y. Only objects from the chunk at x and its
	 * two neighbours are tested. Example: x = 100 on a 1000-wide pasture with radius 120 fails at
	 * once, since min(100, 900) < 120.
	 */
	public boolean canBePlaced(float radius, float x, float y) {
		if( Math.min(x, (mScene.getPastureWidth() - x)) < radius ) return false;
		ArrayList<ICollisionObject> near = getListForNearObjects(x);
		for (ICollisionObject obj : near) {
			float dx = x - obj.getWorldPosition().x;
			float dy = y - obj.getWorldPosition().y;
			if (dx * dx + dy * dy < radius * radius) {
				return false;
			}
		}
		return true;
	}
	


	/**
	 * Returns 0 as soon as any solid PropSprite in the three chunks around x sits below y = 15.
	 * Otherwise y comes back unchanged.
	 */
	public float getBestSignPositionY(float x, float y) {
		ArrayList<ICollisionObject> near = getListForNearObjects(x);
		for (ICollisionObject obj : near) {
			if (obj instanceof PropSprite) {
				if (((PropSprite) obj).isSolid()) {
					if (obj.getWorldPosition().y < 15.0f) {
						return 0;
						
					}
				}
			}
		}
		return y;
	}
	
		
	/**
	 * Only signs in the chunks around x are collected, even though the samples can land farther
	 * out.
	 */
	public float getBestSignPositionX(float x) {
		ArrayList<ICollisionObject> near = getListForNearObjects(x);
		ArrayList<PropSprite> signs = new ArrayList<PropSprite>();
		for (ICollisionObject obj : near) {
			if (obj instanceof PropSprite) {
				if (((PropSprite) obj).prop instanceof SignProp) {
					signs.add((PropSprite) obj);
				}
			}
		}
		
		// Ten random samples are taken within ±25% of the viewport width around x. Example: an
		// 800-wide viewport gives offsets in [-200, 200).
		final int sampleTakes = 10;
		Float[] distances = new Float[sampleTakes];
		Float[] positions = new Float[sampleTakes];
		
		
		for (int i = 0; i < sampleTakes; i++) {
			positions[i] = x + (mScene.random.nextFloat() * 0.5f - 0.25f) * mScene.getViewPortSize().width;
			// Starts each sample at 1000, so with no nearby signs every sample scores 1000 and the
			// first sample wins.
			distances[i] = 1000.0f;
			for (PropSprite obj : signs) {
				float distance = Math.abs(obj.getWorldPosition().x - positions[i]);
				if (distance < distances[i]) {
					distances[i] = distance;
				}
			}
		}
		// Keeps the sample farthest from its nearest sign, and ties keep the earlier sample. If
		// every sample lies exactly on a sign, x itself is returned.
		float bestM = 0;
		float bestX = x;
		for (int i = 0; i < sampleTakes; i++) {			
			if (distances[i] > bestM) {
				bestM = distances[i];
				bestX = positions[i];
			}
		}

	
		return bestX;
	}





	
	/**
	 * Counts scale with how many viewports wide the pasture is. Example: pasture width 2400,
	 * viewport 800 and numProps 10 give 30 placement attempts.
	 */
	public void setupProps(int scenario, int numProps) {
	
		int I;
		boolean hasInitBorder = false;
		// Odds, trees and the border are laid out only on an empty scene. Later calls add small
		// props alone.
		if (mScene.getPropCount() == 0) {
			hasInitBorder = true;
			setupPropsOdds(
					scenario,
					Math.round(mScene.getPastureWidth() / mScene.getViewPortSize().width * PastureScene.PROPS_COUNT_ODDS));
			
			// Tree count comes from the current level info, using the same width scaling. A null
			// position skips that tree.
			I = Math.round(mScene.getPastureWidth() / mScene.getViewPortSize().width * mScene.levelControl.getInfo().treeCount);
			for (int i = 0; i < I; i++) {
				CGPoint point = getFreePositionForSolidProp();
				if (point != null) {
					PropSprite prop = new PropSprite(mScene);
					ProtoProp proto = createProp(prop, true);
					prop.spawnAt(point.x, point.y, proto);
					mScene.addProp(prop);
				}
			}
		}
		


		if (hasInitBorder) {
			// The seed is stored on the scene before use. Which small-stone frames the border uses
			// depends only on this seed, while the x jitter still draws from the scene's random.
			mScene.setBorderSeed(mScene.random.nextLong());
			setupPropsBorder(mScene.getBorderSeed());
		}	
		
		I = Math.round(mScene.getPastureWidth() / mScene.getViewPortSize().width * numProps);
		for (int i = 0; i < I; i++) {
			CGPoint point = new CGPoint();
			point.x = setupPropsFindFreeChunkX();
			// A negative chunk result falls back to a uniform random x.
			if (point.x < 0) {
				point.x = mScene.random.nextFloat() * mScene.getPastureWidth();
			}
			point.y = mScene.random.nextFloat() * mScene.getPastureHeight();
			point.x = mScene.boundaryCorrected(point.x, point.y, 10.0f, 10.0f);
			// The prop spawns only when makeBestPropPoint finds a zero-valued cell within 50 units
			// and inside the pasture.
			if (makeBestPropPoint(point.x, point.y, 50.0f, point)) {
				PropSprite prop = new PropSprite(mScene);
				ProtoProp proto = createProp(prop, false);
				prop.spawnAt(point.x, point.y, proto);
				mScene.addProp(prop);
			}
		}		
		
		
	}
	
	
	
	/**
	 * Returns 1 - r² for r in [0, 1), so the result lies in (0, 1] and leans toward 1. Example: r
	 * = 0.5 gives 0.75, and half of all results exceed 0.75.
	 */
	private float getRandomExponential() {
		float rnd = mScene.random.nextFloat();
		return 1.0f - rnd * rnd;
	}
	




	public void setupPropsBorder(long seed) {
		// Scenario 12 is read from the level info, not from the seed. It gets two goals and four
		// corner flags and no stones.
		if (mScene.levelControl.getInfo().scenario == 12) {
			float[] sequence = new float[] {
					0, 0,
					0, mScene.getPastureHeight(),
					mScene.getPastureWidth(), 0,
					mScene.getPastureWidth(), mScene.getPastureHeight()};
			// Goals go on the left and right edges at one third of the height, and each receives
			// its index i.
			float[] seqGoal = new float[] {
					0, mScene.getPastureHeight() / 3,
					mScene.getPastureWidth(), mScene.getPastureHeight() / 3};

			for (int i = 0; i < 2; i++) {
				ItemGoal goal = new ItemGoal(mScene, mItemFrameSupply, i);
				mScene.spawnItem(seqGoal[i * 2], seqGoal[i * 2 +1], goal);
			}
			
			for (int i = 0; i < CORNER_COUNT; i ++) {
				ItemCornerFlag flag = new ItemCornerFlag(mScene, mItemFrameSupply);
				mScene.spawnItem(sequence[i * 2], sequence[i * 2 +1], flag);
			}
			
			return;
		}
		
		
		// Each side edge gets the first stone frame at its bottom and top corners. It also gets
		// three small stones at quarter heights, and only their frame choice draws from this
		// seeded random.
		Random rnd = new Random(seed);

		CCSpriteFrame sprite = mPropFrameSource.getStones()[0];
		float x, y;
		
		x = 0;
		y = 0;
		PropSprite prop = new PropSprite(mScene);
		ProtoProp proto = new ProtoProp(prop, false);
		proto.setDefaultFrame(sprite);
		// Border props get random value -1 and are added with the extra true flag.
		proto.setRandomValue(-1);
		prop.spawnAt(x, y, proto);
		mScene.addProp(prop, true);
		y = mScene.getPastureHeight();	
		prop = new PropSprite(mScene);
		proto = new ProtoProp(prop, false);
		proto.setDefaultFrame(sprite);
		proto.setRandomValue(-1);
		prop.spawnAt(x, y, proto);
		mScene.addProp(prop, true);
		
		final int SEQ_N = 4;
		for (int i = 1; i < SEQ_N; i ++) {
			// With SEQ_N = 4 the small stones sit at H/4, H/2 and 3H/4.
			y = (mScene.getPastureHeight() * i) / SEQ_N;
			prop = new PropSprite(mScene);
			proto = new ProtoProp(prop, false);
			proto.setDefaultFrame(mPropFrameSource.getStonesSmall()[rnd.nextInt(mPropFrameSource.getStonesSmall().length)]);
			proto.setRandomValue(-1);
			// The jitter nextFloat·5 - 2.5 keeps each stone within [-2.5, 2.5) of the edge.
			prop.spawnAt(x + (mScene.random.nextFloat() * 5.0f) - 2.5f, y, proto);
			mScene.addProp(prop, true);
		}
		
	
		
		x = mScene.getPastureWidth();
		y = 0;
		prop = new PropSprite(mScene);
		proto = new ProtoProp(prop, false);
		proto.setDefaultFrame(sprite);
		proto.setRandomValue(-1);
		prop.spawnAt(x, y, proto);
		mScene.addProp(prop, true);
		y = mScene.getPastureHeight();	
		prop = new PropSprite(mScene);
		proto = new ProtoProp(prop, false);
		proto.setDefaultFrame(sprite);
		proto.setRandomValue(-1);
		prop.spawnAt(x, y, proto);
		mScene.addProp(prop, true);
		
	
		for (int i = 1; i < SEQ_N; i ++) {
			y = (mScene.getPastureHeight() * i) / SEQ_N;
			prop = new PropSprite(mScene);
			proto = new ProtoProp(prop, false);
			proto.setRandomValue(-1);
			proto.setDefaultFrame(mPropFrameSource.getStonesSmall()[rnd.nextInt(mPropFrameSource.getStonesSmall().length)]);
			prop.spawnAt(x + (mScene.random.nextFloat() * 5.0f) - 2.5f, y, proto);
			mScene.addProp(prop, true);
		}
		
	
		
	}
	
	/**
	 * rndValue picks both the category, via rndValue % choices.length, and the frame, via
	 * (rndValue·1213) % list.length. It must be non-negative, because % keeps the sign.
	 * setupPropsOdds passes nextInt(99991), and the largest product, 99990·1213 = 121,287,870,
	 * fits in an int.
	 */
	public ProtoProp createPropOdds(int levelType, PropSprite prop, int rndValue) {
		ProtoProp proto = null;
		int[] choices = new int[0];
		
		switch (levelType) {
		// A category listed twice is twice as likely. Example: type 1 yields small stones for 1/3
		// of rndValues and native-american odds for 2/3.
		case 0:
			choices = new int [] {
					LIST_STUMPS,
					LIST_STONES,
					LIST_LOGS,
					LIST_STONES_SMALL,
					LIST_ODDS_FIELD, 
					LIST_ODDS_ROCK};
			break;
		case 1:
			choices = new int [] {
					LIST_STONES_SMALL,
					LIST_ODDS_NATIVE_AMERICAN,
					LIST_ODDS_NATIVE_AMERICAN};
			break;
		case 2:
			choices = new int [] {
					LIST_STUMPS,
					LIST_STUMPS,
					LIST_LOGS, 
					LIST_ODDS_WOODS,
					LIST_ODDS_WOODS,
					LIST_ODDS_WOODS,
					};
			break;
		case 3:
			choices = new int [] {
					LIST_STUMPS,
					LIST_STONES,
					LIST_STONES,
					LIST_STONES_SMALL,
					LIST_ODDS_ROCK,
					LIST_ODDS_ROCK};
			break;
		case 4:
			choices = new int [] {LIST_ODDS_PLAINS, LIST_ODDS_PLAINS_STONES};
			break;
		case 5:
			choices = new int [] {
					LIST_STUMPS,
					LIST_STONES,
					LIST_STONES,
					LIST_STONES_SMALL,
					LIST_ODDS_ROCK,
					LIST_ODDS_ROCK};
			break;
		case 6:
			choices = new int [] {
					LIST_STONES_SMALL,
					LIST_ODDS_FARM,
					};
			break;
		case 7:
			choices = new int [] {
					LIST_ODDS_CASTLE};
			
			break;
		case 8:
			choices = new int [] {
					LIST_ODDS_JUNGLE,
					LIST_STUMPS,
					};
			break;
		case 9:
			choices = new int [] {
					LIST_STONES_SMALL,
					LIST_ODDS_FIELD,
					LIST_ODDS_ROCK
					};
			break;
		case 10:
			choices = new int [] {
					LIST_ODDS_JUNGLE,
					LIST_STUMPS,
					LIST_STONES,
					LIST_STONES_SMALL
					};
			break;
		case 11:
			choices = new int [] {
					LIST_STONES_SMALL,
					LIST_STUMPS
					};
			break;
			
		}
			
		
		// A level type with no case, such as 12, leaves choices empty and returns null.
		// setupPropsOdds then skips the prop.
		if (choices.length == 0) return null;
		
		
		CCSpriteFrame[] list = null;
		
		// Example: type 0 with rndValue 7 gives 7 % 6 = 1, which is LIST_STONES. That category
		// also marks the sprite as a rock.
		switch (choices[rndValue % choices.length]) {
		case LIST_STUMPS:
			list = mPropFrameSource.getStumps();
			break;
		case LIST_STONES:
			list = mPropFrameSource.getStones();
			prop.setRock();
			break;
		case LIST_LOGS:
			list = mPropFrameSource.getLogs();
			break;
		case LIST_STONES_SMALL:
			list = mPropFrameSource.getStonesSmall();
			prop.setRock();
			break;
		case LIST_ODDS_FIELD:
			list = mPropFrameSource.getOddsField();
			break;
		case LIST_ODDS_NATIVE_AMERICAN:
			list = mPropFrameSource.getOddsNativeAmerican();
			break;
		case LIST_ODDS_WOODS:
			list = mPropFrameSource.getOddsWood();
			break;
		case LIST_ODDS_ROCK:
			list = mPropFrameSource.getOddsRock();
			prop.setRock();
			break;
		case LIST_ODDS_FARM:
			list = mPropFrameSource.getOddsFarm();
			break;
		case LIST_ODDS_PLAINS:
			list = mPropFrameSource.getOddsPlains();
			break;
		case LIST_ODDS_JUNGLE:
			list = mPropFrameSource.getOddsJungle();
			break;
		case LIST_ODDS_CASTLE:
			list = mPropFrameSource.getOddsCastle();
			break;
		case LIST_ODDS_PLAINS_STONES:
			list = mPropFrameSource.getOddsPlainsStones();
			prop.setRock();
			break;
			
		}
		if (list == null) return null;
		
		CCSpriteFrame sprite = list[(rndValue * 1213) % list.length];

		
		// Only the default branch exists, so every level type builds a plain ProtoProp with the
		// same frame and random value.
		switch (levelType) {

		default:
			proto = new ProtoProp(prop, true);
			proto.setDefaultFrame(sprite);
			proto.setRandomValue(rndValue);
			break;
		}
		
		return proto;
	}
	
	/**
	 * Merges the objects of the chunk containing x with those of the chunks one chunk width to the
	 * left and right, always sampling at y = 0.
	 */
	private ArrayList<ICollisionObject> getListForNearObjects(float x) {
		ArrayList<ICollisionObject> list = new ArrayList<ICollisionObject>();
		CollisionChecker col = mScene.collisionCheckerGround;
		
		// index 1 holds the collision objects of a chunk
		final float width = col.getWorldChunkWidth();
		list.addAll(col.getChunkFor(x - width, 0).get(1));
		list.addAll(col.getChunkFor(x, 0).get(1));
		list.addAll(col.getChunkFor(x + width, 0).get(1));
		
		return list;
	}

	/**
	 * Returns null only after the scored search and 500 random tries all fail canBePlaced.
	 */
	private CGPoint getFreePositionForSolidProp() {
		CGPoint result = new CGPoint();
		result.x = setupPropsFindFreeChunkX();
		if (result.x < 0) {
			result.x = mScene.random.nextFloat() * mScene.getPastureWidth();
		}
		
		// y = 0.2H + 0.8H·(0, 1] lands in (0.2H, H], leaning toward the top.
		result.y = getRandomExponential() * 0.8f * mScene.getPastureHeight() + 0.2f * mScene.getPastureHeight();
		result.x = mScene.boundaryCorrected(result.x, result.y, 10.0f, 10.0f);
		
		CollisionChecker col = mScene.collisionCheckerGround;
		ArrayList<ICollisionObject> near = getListForNearObjects(result.x);
		
		final float unitWidth = col.getWorldChunkWidth();
		final float unitHeight = mScene.getPastureHeight();
		// The sample grid covers the one-chunk-wide span that starts at the chunk left of the
		// candidate.
		final float beginX = (col.getChunkId(result.x) - 1) * unitWidth;
		final float beginY = 0;
		final int stepsX = 5, stepsY = 5;
		float[][] field = new float[stepsX][stepsY];
		// Row 0 is never scored and stays 0.
		for (int j = 1; j < stepsY; j ++) {
			for (int i = 0; i < stepsX; i ++) {
				float x = beginX + ((i + 0.5f) * unitWidth) / stepsX;
				float y = beginY + ((j + 0.5f) * unitHeight) / stepsY;
				
				for (ICollisionObject obj : near) {
					float dx = x - obj.getWorldPosition().x;
					float dy = y - obj.getWorldPosition().y;
					
					// The score grows with the summed distance to every nearby object.
					field[i][j] += (float) Math.sqrt(dx * dx + dy * dy);
				}
				// The score then drops by the length of the offset (x - beginX + half width, y -
				// beginY + half height). With no nearby objects every score is therefore negative,
				// and the candidate x is kept.
				float dx = x - beginX + 0.5f * unitWidth;
				float dy = y - beginY + 0.5f * unitHeight;
				field[i][j] -= (float) Math.sqrt(dx * dx + dy * dy);				
				
				float distanceToBorder = Math.min(x, (mScene.getPastureWidth() - x));
				// Samples within half a chunk of the left or right pasture edge get a fixed
				// penalty.
				if (distanceToBorder < unitWidth / 2.0f) {
					field[i][j] -= 1337.0f;
				}
			}
		}
		
		float currentBest = 0.0f;
		for (int i = 0; i < stepsX; i ++) {
			// Picks the row holding result.y. Because y exceeds 0.2H, y·5/H exceeds 1, so the row
			// is 1 to 4. Example: y = 0.7H gives row 3. Only positive scores replace x.
			int row = Math.min(stepsY - 1, (int)(result.y * stepsX / unitHeight));
			if (field[i][row] > currentBest) {
				currentBest = field[i][row];
				result.x = (((i + 0.5f) * unitWidth) / stepsX) + beginX;
			}
		}
		// If the best column in that row fails the clearance check, the whole field is searched
		// for the highest positive score. If that also fails, random positions are tried.
		if ( ! canBePlaced(SOLID_PROP_MIN_RADIUS, result.x, result.y)) {
			currentBest = 0;
			for (int j = 1; j < stepsY; j ++) {
				for (int i = 0; i < stepsX; i ++) {
					if (field[i][j] > currentBest) {
						currentBest = field[i][j];
						result.x = (((i + 0.5f) * unitWidth) / stepsX) + beginX;
						result.y = (((j + 0.5f) * unitHeight) / stepsY) + beginY;
					}
					
				}
			}
			if ( ! canBePlaced(SOLID_PROP_MIN_RADIUS, result.x, result.y)) {
				for (int i = 0; i < 500; i++) {
					result.x = mScene.random.nextFloat() * mScene.getPastureWidth();
					result.y = getRandomExponential() * 0.8f * mScene.getPastureHeight()
							+ 0.2f * mScene.getPastureHeight();
					if (canBePlaced(SOLID_PROP_MIN_RADIUS, result.x, result.y)) {
						return result;
					}
				}
				return null;
			}
		}
		
		return result;
		
	}

	/**
	 * Makes num attempts. A null position or a null proto, for level types without odds, skips
	 * that attempt.
	 */
	private void setupPropsOdds(int scenario, int num) {
		ProtoProp proto;
		PropSprite prop;
	
		
		for (int i = 0; i < num ; i++) {
			CGPoint point = getFreePositionForSolidProp();
			if (point == null) continue;

			prop = new PropSprite(mScene);
			proto = createPropOdds(scenario, prop, mScene.random.nextInt(99991));	
			if (proto != null) {
				prop.spawnAt(point.x, point.y, proto);
				mScene.addProp(prop);
			}
		}
	}

	
	/**
	 * finds best free chunk
	 *  0 | 1 | 1 | 0 | 1 |...
	 * @return  x position in world coord.
	 */
	public float setupPropsFindFreeChunkX() {
		// Lengths hold two kinds of value. A positive length is the size of a run of empty chunks.
		// Zero or below stands for an occupied chunk as minus its object count. Starting at
		// Integer.MIN_VALUE means any real value beats them.
		int startBest = -1;
		int lengthBest = Integer.MIN_VALUE;
		int startCurrent = -1;
		int lengthCurrent = Integer.MIN_VALUE;
		int leastPopulated = -1;
		int leastPopulatedMinimum = -1;
		
		CollisionChecker col = mScene.collisionCheckerGround;
		float unitWidth =col.getWorldChunkWidth();
		// Rounds up, so a partial chunk at the right edge is scanned too.
		int unitsCount = (int) Math.ceil(mScene.getPastureWidth() / unitWidth );
		
		for (int i = 0; i < unitsCount; i++) {
			float x = i * unitWidth;
			ArrayList<ICollisionObject> list = col.getChunkFor(x, 0).get(1);
			int count = list.size();

			// The strict < keeps the first chunk with the fewest objects.
			if (count < leastPopulatedMinimum || leastPopulatedMinimum < 0) {
				leastPopulatedMinimum = count;
				leastPopulated = i; 
			}
			
			
			// A run's first empty chunk gives length 0, and the second jumps to 2. A lone empty
			// chunk therefore never counts as a positive run.
			if (count == 0) {
				if (startCurrent != -1) {
					if (lengthCurrent <= 0) {
						lengthCurrent = 1;
					}
					lengthCurrent++;
				} else {
					startCurrent = i;
					lengthCurrent = -count;
				}
			} else {
				// Records the run or occupied chunk just closed if it beats the best so far. A
				// negative value is credited to the previous chunk.
				if (lengthCurrent > lengthBest) {
					if (lengthCurrent >= 0) {
						lengthBest = lengthCurrent;
						startBest = startCurrent;
					} else {
						lengthBest = lengthCurrent;
						startBest = i - 1;
					}
				}
				// While no empty run has been found, prefers the chunk with fewer objects. On a
				// tie, the new chunk is taken with probability that falls as i grows.
				if (lengthBest < 0 && lengthBest < -count) {
					lengthBest = -count;
					startBest = i;
				} else if (lengthBest < 0 && lengthBest == -count) {
					if (mScene.random.nextInt(unitsCount) > i) {
						startBest = i;
					}
				}
				startCurrent = -1;
				lengthCurrent = -count;
			}
		}
		// Closes a run that reaches the right edge.
		if (lengthCurrent > lengthBest) {
			lengthBest = lengthCurrent;
			startBest = startCurrent;
		}
		// Example: counts 2, 0, 0, 0, 1 give a run of length 3 starting at chunk 1. The result is
		// (2.5 + r)·unitWidth for r in [0, 1). With no positive run, the left edge of the least
		// populated chunk is returned.
		return (lengthBest > 0)
				? ((startBest + lengthBest * 0.5f + mScene.random.nextFloat()) * unitWidth )
				: ((leastPopulated) * unitWidth);
	}
	
	/**
	 * crude, no algebraic background
	 */
	public boolean makeBestPropPoint(float x, float y, float minRadius,
			CGPoint point) {
		// The radius is measured in column units and squared. Example: minRadius 50 gives 2.5² =
		// 6.25.
		float minRadiusSq = minRadius / DISTRIB_COL_WIDTH * (minRadius / DISTRIB_COL_WIDTH);
		float radius = minRadius + 2.0f * DISTRIB_COL_WIDTH;
		
		
		// Example: radius 90 gives xC = ceil(180/20) = 9 and yC = 4 + 1 = 5.
		int xC = (int)Math.ceil(radius * 2 / DISTRIB_COL_WIDTH);
		int yC = xC / 2 + (xC % 2);
		
		boolean isFreeOnBorders = fillDistributionList(x, y, radius, xC, yC);
		
		// Smoothing runs only when some object marked the grid.
		if ( ! isFreeOnBorders) {
			spreadDistributionList(xC, yC, 2);
		}
		
		// point keeps (x, y) if no cell qualifies.
		point.x = x;
		point.y = y;
		int bestX = -1; int bestY = -1;

		int bestValue = DISTRIB_BASE_VALUE;
		for (int i = 0; i < xC; i ++) {
			for (int j = 0; j < yC; j ++) {
				int index = j * xC + i;
				int relX = xC / 2 - i;
				int relY = yC / 2 - j;
			
				// The disc test counts rows and columns as equal steps, even though rows are half
				// as tall.
				if (relX * relX + relY * relY < minRadiusSq) {	
					// An equal value wins only when it is closer to the center in Manhattan cell
					// distance. Before any pick, distances are measured against (-1, -1).
					if (
							(mPropDistributionList[index] < bestValue) ||
							(
									(mPropDistributionList[index] == bestValue) &&
									(Math.abs(xC / 2 - i) + Math.abs(yC / 2 - j) <
									Math.abs(xC / 2 - bestX) + Math.abs(yC / 2 - bestY))
							)
					){
						bestX = i;
						bestY = j;
						bestValue = mPropDistributionList[index];
					}	
				}
			}
	}
		
		if (bestX != -1) {
			// Example: bestX = 3 and bestY = 2 with center (4, 2) moves the point 20 units left.
			point.x = (bestX - xC / 2) * DISTRIB_COL_WIDTH + x;
			point.y = (bestY - yC / 2) * DISTRIB_ROW_HEIGHT + y;
			// Success needs a zero cell strictly inside the pasture. An outside point is clamped
			// into the pasture but still reports false.
			if (0 < point.y && point.y < mScene.getPastureHeight() && 0 < point.x && point.x < mScene.getPastureWidth() ) {
				return (bestValue == 0);
			} else {
				point.y = Math.max(0, Math.min(point.y, mScene.getPastureHeight()));
				point.x = Math.max(0, Math.min(point.x, mScene.getPastureWidth()));
			}
		}
		return false;
	}

	/**
	 * Compares each cell with its right, lower and diagonal neighbours. The lower value of each
	 * pair is raised to the higher minus 1 for straight neighbours, or minus 2 for the diagonal.
	 * Values only ever increase, so a 3 next to an empty area becomes a 3, 2, 1, 0 slope. Any
	 * unequal pair clears stable, so passes end early only on a uniform grid.
	 */
	private void spreadDistributionList(int xC, int yC, int reps) {
		boolean stable = false;
		for (int h = 0; !stable && h < reps; h++){ 
			stable = true;
			for (int i = 0; i < xC; i ++) {
				for (int j = 0; j < yC; j ++) {
					int index = j * xC + i;
					
					if (i < xC - 1) {
						if (mPropDistributionList[index + 1] > mPropDistributionList[index]) {
							stable = false;
							mPropDistributionList[index] = mPropDistributionList[index + 1] - 1;
						} else if (mPropDistributionList[index + 1] < mPropDistributionList[index]) {
							stable = false;
							mPropDistributionList[index + 1] = mPropDistributionList[index] - 1;
						}
					}
					if (j < yC - 1) {
						if (mPropDistributionList[index + xC] > mPropDistributionList[index]) {
							stable = false;
							mPropDistributionList[index] = mPropDistributionList[index + xC] - 1;
						} else if (mPropDistributionList[index + xC] < mPropDistributionList[index]) {
							stable = false;
							mPropDistributionList[index + xC] = mPropDistributionList[index] - 1;
						}
					}			
					if (j < yC - 1 && i < xC - 1) {
						if (mPropDistributionList[index + xC + 1] > mPropDistributionList[index]) {
							stable = false;
							mPropDistributionList[index] = Math.max(mPropDistributionList[index], 
									mPropDistributionList[index + xC + 1] - 2);
						} else if (mPropDistributionList[index + xC + 1] < mPropDistributionList[index]) {
							stable = false;
							mPropDistributionList[index + xC + 1] = Math.max(mPropDistributionList[index + xC + 1], 
									mPropDistributionList[index] - 2);
						}
					}
				}
			}
		}
	}

	private boolean fillDistributionList(float x, float y, float radius,
			int xC, int yC) {
		
		// Checked only when Java assertions are enabled.
		assert (xC * yC) <= mPropDistributionList.length : "Too many cells for distribution!";
		
		for (int i = 0, l = xC * yC; i < l; i ++) {
			mPropDistributionList[i] = 0; 
		}
		// Edges are set to 1 after the interior is cleared to 0.
		for (int i = 0; i < xC; i ++) {
			int index = xC * 0 + i; 
			mPropDistributionList[index] = DISTRIB_BORDER_VALUE;
			index = xC * (yC - 1) + i;
			mPropDistributionList[index] = DISTRIB_BORDER_VALUE;
		}
		for (int j = 0; j < yC; j++) {
			int index = j * xC + 0;
			mPropDistributionList[index] = DISTRIB_BORDER_VALUE;
			index = j * xC + xC - 1;
			mPropDistributionList[index] = DISTRIB_BORDER_VALUE;
		}

		boolean isFreeOnBorders = true;
		// Gets the objects around (x, y) within radius.
		ArrayList<ICollisionObject> near = mScene.collisionCheckerGround.externalCollision(x, y, radius, 2.0f, 1);
		
		for (ICollisionObject obj : near) {
			CGPoint objpos = obj.getWorldPosition();
			float objX = objpos.x - x;
			float objY = objpos.y - y;
			
			float objRadius = obj.getRadius();
			
			// For nodes with a content size, the footprint is at least half the node's width.
			if (obj instanceof CCNode) {
				if (((CCNode) obj).contentSize() != null) {
					objRadius = Math.max(objRadius, ((CCNode) obj).contentSize().width * 0.5f);
				}
			}
			
			// Marks only the object's center row, from startX up to endX - 1. Example: offset
			// (+30, -10), radius 25, xC = 9 and yC = 5 give columns 4 to 6 in row 1. Cells in
			// column 0 or row 0 and cells outside the grid are skipped.
			int startX = xC / 2 + Math.round((objX - objRadius) / DISTRIB_COL_WIDTH);
			int endX = xC / 2 + Math.round((objX + objRadius) / DISTRIB_COL_WIDTH);
			int indexY = yC / 2 + Math.round(objY / DISTRIB_ROW_HEIGHT);
			for (int i = startX; i < endX; i++ ) {
				if (	i <= 0) continue;
				if (i >= xC) continue;
				if (indexY <= 0) continue;
				if (indexY >= yC) continue;
					mPropDistributionList[indexY * xC + i] = DISTRIB_BASE_VALUE;
					isFreeOnBorders = false;
			}
		}
		// Returns false if at least one cell was marked.
		return isFreeOnBorders;
	}

	/**
	 * Uses the same grid as makeBestPropPoint, with 40 extra units of search radius and one
	 * smoothing pass. Returns how many props were added, at most num. genr builds each proto.
	 */
	public int spreadSeeds(float x, float y, float radius, IPropGenerator genr, int num) {
		float searchRadius = radius + 2.0f * DISTRIB_COL_WIDTH;
		int xC = (int)Math.ceil(searchRadius * 2 / DISTRIB_COL_WIDTH);
		int yC = xC / 2 + (xC % 2);
		
		
		boolean isFreeOnBorders = fillDistributionList(x, y, searchRadius, xC, yC);
	
		
		if ( ! isFreeOnBorders) {
			spreadDistributionList(xC, yC, 1);
		}
		
		
		int i, j, index;
		int successCount = 0;
		int threshold = 10;
		// Visits rows in the order center, +1, -1, +2, and so on, for yC - 1 rows. Columns follow
		// the same pattern.
		for (j = 1; j < yC; j++) {
			int indexY = yC / 2;
			if (j % 2 == 0) {
				indexY += j / 2;
			} else {
				indexY -= j / 2;
			}
			
			for (i = 1; i < xC; i++) {
				int indexX = xC / 2;
				if (i % 2 == 0) {
					indexX += i / 2;
				} else {
					indexX -= i / 2;
				}
				index = indexY * xC + indexX;
				
				if (mPropDistributionList[index] == 0) {
					// A free cell is used only when threshold exceeds 2, and then with chance
					// (t-1)/t. Use resets threshold to 0, and each skipped cell adds 1. Example:
					// after a seed, three more visited cells must pass, and the next free cell is
					// taken with chance 2/3.
					if (threshold > 2 && mScene.random.nextInt(threshold) > 0) {
						threshold  = 0;
					} else {
						threshold++;
						continue;
					}
				} else {
					threshold++;
					continue;
				}
				
				float px = x + (indexX - xC / 2) * DISTRIB_COL_WIDTH;
				// Jitters the position by up to ±2 in x and ±3 in y.
				px += (1.0f - 2.0f * mScene.random.nextFloat()) * 2;
				
				float py = y + (indexY - yC / 2 ) * DISTRIB_ROW_HEIGHT;
				py += (1.0f - 2.0f * mScene.random.nextFloat()) * 3.0f;
				
				
				// Positions outside the pasture are dropped after threshold was already reset.
				if (0 < py && py < mScene.getPastureHeight() && 0 < px && px < mScene.getPastureWidth() ) {
				} else {
					continue;
				}
				PropSprite prop = new PropSprite(mScene);
				ProtoProp proto = genr.generate(prop);
				prop.spawnAt(px, py, proto);
				mScene.addProp(prop);
				successCount ++;
				if (successCount >= num) return successCount;
			}
		}
		
		return successCount;
	}


	/**
	 * Looks each name up in the shared frame cache. A null array yields null.
	 */
	private CCSpriteFrame[] makeSpriteList(String[] names) {
		CCSpriteFrame[] list = null;
		
		if (names == null) {
			list = null;
		} else {
			list = new CCSpriteFrame[names.length];
			for (int i = 0; i < names.length; i++) {
				list[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]);
			}
		}
		
		return list;
	}

	/**
	 * rnd % 3 + 1 gives a digit from 1 to 3 used in both frame names. Example: rnd 7 gives 2. rnd
	 * must be non-negative.
	 */
	public ProtoProp createPropStrawberry(PropSprite prop, int rnd) {
		ProtoProp proto;
		CCSpriteFrame sprite;
		int rndMod = rnd % 3 + 1;
		String spriteName = "items1_strawberry2_0" + rndMod + ".png";
		String[] eaten = new String[] {"items1_strawberry1_0" + rndMod + ".png",};
		proto = new StrawberryProp(prop, 100.0f, makeSpriteList(eaten));
		sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
		proto.setDefaultFrame(sprite);
		return proto;
	}
	

	/**
	 * rnd % 2 chooses the variant. Variant 1 gets flower_1 as its eaten list and 100 as its value,
	 * while variant 0 gets no list and 80.
	 */
	public ProtoProp createPropFlower(PropSprite prop, int rnd) {
		ProtoProp proto = null;
		String spriteName;
		CCSpriteFrame sprite;
		switch (rnd % 2) {
		case 0:
			proto = new FlowerProp(prop, 80.0f, null);
			spriteName = "flower_1.png";
			sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
			proto.setDefaultFrame(sprite);
			break;
		case 1:
			{
				String[] eaten = new String[] {"flower_1.png",};
				proto = new FlowerProp(prop, 100.0f, makeSpriteList(eaten));
				spriteName = "flower_2.png";
				sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
				proto.setDefaultFrame(sprite);
			}
			break;
		}
		return proto;
	}	

	/**
	 * rnd % 4 chooses one of four grass variants. Only the last has an eaten list, which is
	 * grass_2. rnd must be non-negative for a case to match.
	 */
	public ProtoProp createPropGrass(PropSprite prop, int rnd) {
		ProtoProp proto = null;
		String spriteName;
		CCSpriteFrame sprite;
		switch (rnd % 4) {
		case 0:
			proto = new EdibleProp(prop, 50.0f, null);
			spriteName = "grass_1.png";
			sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
			proto.setDefaultFrame(sprite);
			break;
		case 1:
			proto = new EdibleProp(prop, 60.0f, null);
			spriteName = "grass_2.png";
			sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
			proto.setDefaultFrame(sprite);
			break;
		case 2:
			proto = new EdibleProp(prop, 60.0f, null);
			spriteName = "grass_3.png";
			sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
			proto.setDefaultFrame(sprite);
			break;
		case 3:
			{
				String[] eaten = new String[] {"grass_2.png",};
				proto = new EdibleProp(prop, 70.0f, makeSpriteList(eaten));
				spriteName = "grass_4.png";
				sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
				proto.setDefaultFrame(sprite);
			}
			break;
		}
		return proto;
	}
	

	/**
	 * rnd % 2 chooses the variant. Both pass 30 as the last argument, and only variant 1 has an
	 * eaten list.
	 */
	public ProtoProp createPropMushroom(PropSprite prop, int rnd) {
		ProtoProp proto = null;
		String spriteName;
		CCSpriteFrame sprite;

		switch (rnd % 2) {
			case 0:
				proto = new MushroomProp(prop, 60.0f, null, 30.0f);
				spriteName = "mushroom_1.png";
				sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
				proto.setDefaultFrame(sprite);
				break;
			case 1:
				{
					String[] eaten = new String[] {"mushroom_1.png",};
					proto = new MushroomProp(prop, 90.0f, makeSpriteList(eaten), 30.0f);
					spriteName = "mushroom_2.png";
					sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
					proto.setDefaultFrame(sprite);
				}
				break;
			}
		return proto;
	}
	
	private final String[] TREES_DEFAULT = new String[] {
			"tree_1.png", 
			"tree_2.png",
			"tree_3.png",
			};
	private final String[] TREES_WOOD = new String[] {
			"tree_1.png", 
			"tree_2.png",
			"tree_3.png",
			"conifer01.png", 
			"conifer02.png", 
			"conifer03.png", 
			"conifer04.png", 
			"conifer05.png", 
			};
	
	private final String[] TREES_MOUNTAINS = new String[] {
			"conifer01.png", 
			"conifer02.png", 
			"conifer03.png", 
			"conifer04.png", 
			"conifer05.png", 
	};

	private final String[] TREES_ROCK = new String[] {
			"stones_1.png",
			"stones_2.png",
			"stonebig_1.png",
			"stonebig_2.png",
			"stonebig_3.png",
			"stonebig_4.png",
			"stonesmall_7.png",
			"stonesmall_8.png",
	};
	
	private final String[] TREES_JUNGLE = new String[] {
			"bg4_plant01.png",
			"bg4_plant02.png",
			"bg4_plant03.png",
			"bg4_plant04.png",
			"bg4_plant05.png",
			"bg4_plant06.png",
			"bg4_plant07.png",
			"bg4_plant08.png",
	};

	private final String[] TREES_PLAINS = new String[] {
			"bg3_cactus01.png",
			"bg3_cactus02.png",
			"bg3_cactus03.png",
			"bg3_cactus04.png",
			"bg3_cactus05.png",
			"bg3_cactus06.png",
			"bg3_stones01.png",
			"bg3_stones02.png",
			"bg3_stones03.png",
			"bg3_stones04.png",
			"bg3_stones05.png",
			"bg3_stones06.png",
			"bg3_stones07.png",
	};
	
	/**
	 * The image set comes from the scenario in the level info, and rnd % length picks the frame.
	 * Scenarios 3 and 10 mark every prop as a rock. Scenarios 1 and 4 mark only stone entries, for
	 * example rnd 20 gives 20 % 13 = 7, a stone. Scenarios not listed use TREES_DEFAULT.
	 */
	public ProtoProp createPropTree(PropSprite prop, int rnd) {
		ProtoProp proto = null;
		String spriteName;
		CCSpriteFrame sprite;
		
		String[] treeSequence;
		
		
		switch (mScene.levelControl.getInfo().scenario) {
		case 0:
			treeSequence = TREES_DEFAULT;
			break;
		case 2:
			treeSequence = TREES_WOOD;
			break;
		case 5:
			treeSequence = TREES_MOUNTAINS;
			break;
		case 3:
		case 10:
			treeSequence = TREES_ROCK;
			prop.setRock();
			break;
		case 4:
		case 1:
			treeSequence = TREES_PLAINS;
			if (rnd % treeSequence.length >= TREES_PLAINS_INDEX_FIRST_STONE) {
				prop.setRock();
			}
			break;
		case 8:
			treeSequence = TREES_JUNGLE;
			break;
		default:
			treeSequence = TREES_DEFAULT;
		}
		
		proto = new TreeProp(prop);
		spriteName = treeSequence[rnd % treeSequence.length];
		sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteName);
		proto.setDefaultFrame(sprite);

		return proto;
	}
	
	/**
	 * Solid props are always trees. Other props draw from four grass entries plus one flower entry
	 * per flower permission. Example: two permissions give a flower chance of 2/6. The rnd drawn
	 * after the type choice picks the variant and is stored as the proto's random value.
	 */
	public ProtoProp createProp(PropSprite prop, boolean isSolid) {
		ProtoProp proto;

		// prop types: 1 = grass, 2 = flower, 4 = tree
		ArrayList<Integer> possibleTypes = new ArrayList<Integer>();

		if (isSolid) {
			possibleTypes.add(4);
			
		} else {
			possibleTypes.add(1);
			possibleTypes.add(1);
			possibleTypes.add(1);
			possibleTypes.add(1);
			
			for (int i = 0, l = mScene.flockPermissions.getCountPropFlower(); i < l; i++) {
				possibleTypes.add(2);
			}
			
		}

		int probe = possibleTypes.get(mScene.random.nextInt(possibleTypes.size()));
		int rnd = mScene.random.nextInt(99991);

		switch (probe) {
		default:// fall through
		case 1:
			proto = createPropGrass(prop, rnd);
			break;
		case 2:
			proto = createPropFlower(prop, rnd);
			break;
		case 4:
			proto = createPropTree(prop, rnd);
			break;	
		}
		this.prop = proto;
		proto.setRandomValue(rnd);
		return proto;
	}
	
	
	
	/**
	 * Callback used by spreadSeeds to build the proto for each new PropSprite.
	 */
	public interface IPropGenerator {
		public ProtoProp generate(PropSprite prop);
	}
	
	
}
