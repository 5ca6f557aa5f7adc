/*
 * Owns the running game world and its frame loop. createWithActivity creates every controller in
 * init, then either reads a save or builds a new pasture. Each frame, update steps the camera,
 * collisions, weather, happy points and the controllers in a fixed order. mObjects is the shared
 * register: everything in it follows the camera, can be picked by a touch and is saved; mClouds,
 * mSunrays and mSheep are side lists that must be kept in step with it, and happy points live
 * apart in mHappyPoints. A touch goes to the notification popup first, then the pause and camera
 * buttons, then lying happy points, then the best-rated object, and otherwise scrolls the camera.
 */
package com.hg.cloudsandsheep.scenes;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemCornerFlag;
import com.hg.cloudsandsheep.objects.ItemGoal;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.fx.FxFrameSupply;
import com.hg.cloudsandsheep.objects.fx.PoisonFx;
import com.hg.cloudsandsheep.objects.fx.SimpleFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.Hud;
import com.hg.cloudsandsheep.player.HudGraphics;
import com.hg.cloudsandsheep.player.PlayerCamera;
import com.hg.cloudsandsheep.player.achievements.NotificationController;
import com.hg.cloudsandsheep.player.achievements.NotificationPopup;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.shop.QuickBar;
import com.hg.cloudsandsheep.shop.ShopGUI;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Random;

/**
 * The pasture: builds and drives the world (camera, collision checker, map, sheep, props, items,
 * clouds, sun rays, happy points), the HUD and the controllers, routes touches and keys, and
 * saves and loads itself through SaveGame.
 */
public class PastureScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** "Odds" props per viewport width. */
	public static final int PROPS_COUNT_ODDS = 3;

	/**
	 * Draw order: clouds above ground objects, whose z is minus their world y; happy points above
	 * clouds; the HUD above both.
	 */
	static final int Z_CLOUDS = 10;
	static final int Z_HAPPYPOINTS = 15;
	private static final int Z_HUD = 30;

	/**
	 * Width of one collision checker chunk in world units.
	 */
	private static final float CHUNK_WIDTH = 100f;
	/**
	 * The pasture is 2.5 screens wide and 55% of the screen tall: an 800 by 480 window gives 2000
	 * by 264.
	 */
	private static final float PASTURE_WIDTH_SCREENS = 2.5f;
	private static final float PASTURE_HEIGHT_FACTOR = 0.55f;
	/**
	 * The cloud base sits at 68% of the screen height, 326.4 on a 480-tall screen.
	 */
	private static final float CLOUD_BASE_FACTOR = 0.68f;
	private static final float GRAVITY = 500f;
	private static final int LIGHTNING_MAX_CHARGE = 3;
	private static final int PROPS_PER_SCREEN = 20;
	/**
	 * A new game starts with four clouds; the weather adds more only while fewer than three
	 * remain.
	 */
	private static final int CLOUDS_START = 4;
	private static final int CLOUDS_MIN = 3;
	/**
	 * Clouds and sun rays are retried after 0.5 to 1.5 times these intervals: every 10 to 30 s and
	 * every 20 to 60 s.
	 */
	private static final float CLOUD_SPAWN_INTERVAL = 20f;
	private static final float SUNRAY_INTERVAL = 40f;
	private static final float SUNRAY_LIFETIME = 20f;
	private static final int FLOCK_START = 3;
	private static final float BUTTON_MARGIN = 4f;

	/**
	 * Modes of the current touch; set in ccTouchBegan and cleared when the touch ends or is
	 * cancelled.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_OBJECT = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_PAUSE = 3;
	private static final int TOUCH_CAMERA = 4;

	public Hud hud;
	public ShopGUI shopGui;
	public QuickBar qBar;
	public Constants constants;
	public Random random;
	public SheepTracker sheepTracker;
	public LevelController levelControl;
	public SignManager signManager;
	public ChallengeController challengeController;
	public FlockPermissions flockPermissions;
	public CollisionChecker collisionCheckerGround;
	public PlayerCamera camera;
	public GeneralTracker generalTracker;
	public NotificationController notificationController;
	public LightningController lightningController;
	public MushroomSpawner mushroomSpawner;
	public ScreenshotAnalyser screenshotAnalyser;
	public ItemGraphics mItemFrameSupply;
	/**
	 * Live sheep, each also listed in mObjects.
	 */
	public ArrayList<Sheep> mSheep = new ArrayList<Sheep>();
	public CCSprite mCameraSprite;
	/**
	 * Screenshot handshake with the screenshot scene: visit grabs the screen when this reads 5 and
	 * then moves it to 6.
	 */
	public int mScreenshotState = 0;
	public boolean lowEffects = false;

	private Main mMain;
	private CGSize mViewPort = new CGSize();
	private float mPastureWidth;
	private float mPastureHeight;
	private float mWindSpeed;
	/**
	 * Seed that lays the border stones again on load, since the stones are not saved.
	 */
	private long mBorderSeed;
	/**
	 * Last lightning id handed out; the first id is 1, and the counter is saved so ids keep rising
	 * across loads.
	 */
	private int mNextLightningId = 0;

	private MapGenerator mMapGenerator;
	private FxFrameSupply mFxFrameSupply;
	/**
	 * Sheep graphics are built on demand, one per sheep type, for types 0 to 7.
	 */
	private SheepGraphics[] mSheepGraphics = new SheepGraphics[8];
	private ScreenshotScene mScreenshotScene;
	private CCSprite mPauseSprite;

	/** everything on the pasture that is saved and follows the camera */
	private ArrayList<IPastureObject> mObjects = new ArrayList<IPastureObject>();
	private ArrayList<Cloud> mClouds = new ArrayList<Cloud>();
	private ArrayList<Sunray> mSunrays = new ArrayList<Sunray>();
	private ArrayList<HappyPoint> mHappyPoints = new ArrayList<HappyPoint>();
	private float mTimeToCloud = CLOUD_SPAWN_INTERVAL;
	private float mTimeToSunray = SUNRAY_INTERVAL;

	private int mTouchMode = TOUCH_NONE;
	/**
	 * Object taken by the current touch; set only while the mode is TOUCH_OBJECT.
	 */
	private IInteractiveObject mTouchedObject;
	/**
	 * Last touch point, so ccTouchMoved can pass on the delta of each move.
	 */
	private CGPoint mLastTouch = new CGPoint();
	/**
	 * Reused buffer for camera conversions and prop points.
	 */
	private CGPoint mPoint = new CGPoint();

	/**
	 * Save blocks for the scene's own fields; createProperInstance returns these same instances,
	 * so reading a save fills the live scene.
	 */
	private final SceneBlock mSceneBlock = new SceneBlock();
	private final HappyPointBlock mHappyPointBlock = new HappyPointBlock();
	private final NotificationBlock mNotificationBlock = new NotificationBlock();

	/**
	 * Builds a pasture for the activity: read from the save data, or a new one when there is none
	 * or it cannot be read.
	 */
	public static PastureScene createWithActivity(Main main, Constants constants, byte[] saveData) {
		PastureScene scene = new PastureScene();
		scene.mMain = main;
		scene.constants = constants;
		scene.init();
		// An empty array is treated like no save.
		if (saveData != null && saveData.length > 0) {
			try {
				scene.loadGame(saveData);
				return scene;
			} catch (IOException e) {
				// A failed read may already have added objects to the half-built scene, so it is
				// cleaned up and a fresh scene is built before newGame runs.
				scene.cleanup();
				scene = new PastureScene();
				scene.mMain = main;
				scene.constants = constants;
				scene.init();
			}
		}
		scene.newGame();
		return scene;
	}

	@Override
	public void init() {
		super.init();
		random = new Random();
		CGSize win = CCDirector.sharedDirector().winSize();
		mViewPort.set(win.width, win.height);
		// Rounded to whole world units.
		mPastureWidth = Math.round(mViewPort.width * PASTURE_WIDTH_SCREENS);
		mPastureHeight = Math.round(mViewPort.height * PASTURE_HEIGHT_FACTOR);

		TextureWatch.getInstance().load(TextureWatch.ID_OBJECTS);
		TextureWatch.getInstance().load(TextureWatch.ID_PAUSE);
		TextureWatch.getInstance().load(TextureWatch.ID_FACEBOOK);
		TextureWatch.getInstance().load(TextureWatch.ID_CLOUDS);

		mItemFrameSupply = new ItemGraphics();
		mFxFrameSupply = new FxFrameSupply();

		// Every controller is created here, before newGame or loadGame, because both reach them
		// through the public fields.
		collisionCheckerGround = new CollisionChecker(this, CHUNK_WIDTH, 2);
		camera = new PlayerCamera(this);
		mMapGenerator = new MapGenerator(this, mItemFrameSupply);
		generalTracker = new GeneralTracker(this);
		screenshotAnalyser = new ScreenshotAnalyser(this);
		sheepTracker = new SheepTracker(this);
		levelControl = new LevelController(this);
		signManager = new SignManager(this);
		lightningController = new LightningController(this);
		mushroomSpawner = new MushroomSpawner(this);
		flockPermissions = new FlockPermissions(this);
		challengeController = new ChallengeController(this);
		notificationController = new NotificationController(this);

		// sky and ground behind everything
		int backZ = getShadowLayerZ() - 20;
		// The sky and ground colour layers sit 20 below the shadow layer, under the background
		// rows that setupWorld places one below it.
		CCLayerColor sky = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(150, 205, 245, 255));
		addChild(sky, backZ);
		CCLayerColor ground = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(145, 197, 0, 255),
				mViewPort.width, mPastureHeight * 1.1f);
		addChild(ground, backZ + 1);

		hud = new Hud(this, new HudGraphics());
		hud.prepareNode();
		addChild(hud.getNode(), Z_HUD);

		qBar = new QuickBar(this);
		qBar.init();
		addChild(qBar, Z_HUD);
		shopGui = new ShopGUI(this);
		shopGui.init();
		addChild(shopGui, Z_HUD + 1);

		mPauseSprite = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("hud_button_pause.png"));
		mPauseSprite.setAnchorPoint(0, 1);
		mPauseSprite.setPosition(BUTTON_MARGIN, mViewPort.height - BUTTON_MARGIN);
		addChild(mPauseSprite, Z_HUD);
		mCameraSprite = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("hud_button_camera.png"));
		mCameraSprite.setAnchorPoint(0.5f, 0.5f);
		// The camera button sits to the right of the pause button with the same margin: its centre
		// is 2 * 4 + the pause width + half its own width from the left.
		mCameraSprite.setPosition(2 * BUTTON_MARGIN + mPauseSprite.contentSize().width + mCameraSprite.contentSize().width / 2,
				mViewPort.height - BUTTON_MARGIN - mCameraSprite.contentSize().height / 2);
		addChild(mCameraSprite, Z_HUD);
	}

	/** A new pasture: world, first sheep and clouds. */
	private void newGame() {
		// Wind blows left or right at 5 to 20 units per second; it is chosen once per game and
		// saved with the scene, so clouds drift at 1.5 to 6.
		mWindSpeed = (random.nextBoolean() ? 1 : -1) * (5 + random.nextFloat() * 15);
		setupWorld();
		for (int i = 0; i < FLOCK_START; i++) {
			// Starting sheep are placed in the middle 40% of the view width and at 20% to 70% of
			// the pasture height, converted from screen to world by the camera.
			float x = mViewPort.width * 0.3f + random.nextFloat() * mViewPort.width * 0.4f;
			float y = mPastureHeight * (0.2f + random.nextFloat() * 0.5f);
			camera.sceneToWorld(x, y, mPoint);
			// blackOdds 0: the first sheep are never black.
			birthSheep(mPoint.x, mPoint.y, 0, 0);
		}
		for (int i = 0; i < CLOUDS_START; i++) {
			Cloud cloud = new Cloud(this);
			// Starting clouds are size 1 or 2, placed anywhere on the pasture.
			cloud.spawnAt(random.nextFloat() * mPastureWidth, random.nextFloat() * mPastureHeight, 1 + random.nextInt(2));
		}
		signManager.unlockSign(SignManager.FIRST_SIGN);
		// All objects get their screen positions once, after everything is placed.
		forceAllPositionUpdates();
	}

	/** Background rows, props, the level sign and the textures of the current scenario. */
	private void setupWorld() {
		int scenario = getScenario();
		// Scenarios 2, 3 and 5 load no extra background texture here.
		int bg = -1;
		switch (scenario) {
		case 0: case 6: case 7: case 9: bg = TextureWatch.ID_BACKGROUND_1; break;
		case 1: case 4: bg = TextureWatch.ID_BACKGROUND_3; break;
		case 8: case 10: bg = TextureWatch.ID_BACKGROUND_4; break;
		case 11: bg = TextureWatch.ID_BACKGROUND_5; break;
		case 12: bg = TextureWatch.ID_BACKGROUND_6; break;
		}
		if (bg >= 0) TextureWatch.getInstance().load(bg);

		mMapGenerator.setupBackground(levelControl.getInfo(), getShadowLayerZ() - 1);
		mMapGenerator.setupProps(scenario, PROPS_PER_SCREEN);

		// The level change sign goes to the best prop point near three quarters across the first
		// screen, at 60% of the pasture height.
		camera.sceneToWorld(mViewPort.width * 0.75f, mPastureHeight * 0.6f, mPoint);
		mMapGenerator.makeBestPropPoint(mPoint.x, mPoint.y, 40f, mPoint);
		spawnItem(mPoint.x, mPoint.y, new ItemLevelchangeSign(this, mItemFrameSupply));
	}

	private int getAmbience() {
		// Any scenario not listed gets the field ambience.
		switch (getScenario()) {
		case 1: case 4: return Sounds.AMBIENCE_PLAINS;
		case 3: case 5: case 10: return Sounds.AMBIENCE_MOUNTAIN;
		case 8: return Sounds.AMBIENCE_JUNGLE;
		case 12: return Sounds.AMBIENCE_STADIUM;
		default: return Sounds.AMBIENCE_FIELD;
		}
	}

	// ---------------------------------------------------------------- owner / infrastructure

	public Main getMain() {
		return mMain;
	}

	public CGSize getViewPortSize() {
		return mViewPort;
	}

	/** No banner is shown over the pasture. */
	public float getAdHeight() {
		return 0;
	}

	public boolean getAdAlignRight() {
		return false;
	}

	public MapGenerator getMapGenerator() {
		return mMapGenerator;
	}

	public ScreenshotScene getScreenshotScene() {
		return mScreenshotScene;
	}

	public FxFrameSupply getFxFrameSupply() {
		return mFxFrameSupply;
	}

	public SheepGraphics requestSheepGraphics(int sheepType) {
		// Graphics are shared by all sheep of a type and built the first time that type is
		// requested.
		if (mSheepGraphics[sheepType] == null) {
			mSheepGraphics[sheepType] = new SheepGraphics(sheepType);
		}
		return mSheepGraphics[sheepType];
	}

	// ---------------------------------------------------------------- geometry / physics

	public float getPastureWidth() {
		return mPastureWidth;
	}

	public float getPastureHeight() {
		return mPastureHeight;
	}

	public float getPastureScreenHeight() {
		return mPastureHeight;
	}

	/**
	 * Screen height above the pasture band.
	 */
	public float getSkyHeight() {
		return mViewPort.height - mPastureHeight;
	}

	/** Screen y of the lowest clouds. */
	float getCloudBaseY() {
		return mViewPort.height * CLOUD_BASE_FACTOR;
	}

	public float getSkyScreenOffsetY() {
		return getCloudBaseY() - mPastureHeight / 2;
	}

	public float getGravity() {
		return GRAVITY;
	}

	public float getWindSpeed() {
		return mWindSpeed;
	}

	public float boundaryCorrected(float x, float y, float left, float right) {
		// Clamps x so that an object reaching left to the left and right to the right stays within
		// 0 through the pasture width; when both limits apply, the right one wins, and y is
		// unused.
		if (x - left < 0) x = left;
		if (x + right > mPastureWidth) x = mPastureWidth - right;
		return x;
	}

	/** Below every ground object (z = -round(worldY)) and above the background rows. */
	public int getShadowLayerZ() {
		// With a pasture height of 264 this is -274, 10 below the lowest ground object z of -264.
		return -(int) mPastureHeight - 10;
	}

	public int getScenario() {
		return levelControl.getInfo().scenario;
	}

	public void setBorderSeed(long seed) {
		mBorderSeed = seed;
	}

	public long getBorderSeed() {
		return mBorderSeed;
	}

	// ---------------------------------------------------------------- objects

	public void addBackgroundLayer(BackgroundLayer layer, int zOrder) {
		addChild(layer, zOrder);
		mObjects.add(layer);
	}

	public void onBackgroundRead(BackgroundLayer layer) {
		// Skips a background layer that is already listed, so it is never added twice.
		if (!mObjects.contains(layer)) mObjects.add(layer);
	}

	public void addProp(PropSprite p) {
		addProp(p, true);
	}

	public void addProp(PropSprite p, boolean animate) {
		// Props are added at their own depth, so they sort with sheep and items.
		addChild(p, p.getDepth());
		p.forceScaleUpdate(animate);
		// Every prop is reported to the mushroom spawner, which keeps only the mushrooms.
		mushroomSpawner.onPropSpawn(p);
		mObjects.add(p);
	}

	public void removeProp(PropSprite p) {
		// The mushroom spawner notices the removal by itself, since its count drops props that
		// have no parent.
		mObjects.remove(p);
		removeChild(p, true);
	}

	public int getPropCount() {
		// Walks all objects on each call.
		int n = 0;
		for (IPastureObject o : mObjects) {
			if (o instanceof PropSprite) n++;
		}
		return n;
	}

	public void spawnItem(float worldX, float worldY, AbstractItem item) {
		ItemSprite sprite = new ItemSprite(this);
		sprite.spawnAt(worldX, worldY, item);
		addChild(sprite, sprite.getDepth());
		mObjects.add(sprite);
	}

	public void removeItem(ItemSprite sprite) {
		mObjects.remove(sprite);
		removeChild(sprite, true);
	}

	public ArrayList<IPastureObject> getPastureObjects() {
		return mObjects;
	}

	public ArrayList<ItemTombStone> getPastureTombstones() {
		// Builds a new list on each call.
		ArrayList<ItemTombStone> result = new ArrayList<ItemTombStone>();
		for (IPastureObject o : mObjects) {
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemTombStone) {
				result.add((ItemTombStone) ((ItemSprite) o).gameItem);
			}
		}
		return result;
	}

	public Sunray getSunrayNearest(float x, float y) {
		Sunray best = null;
		float bestDist = Float.POSITIVE_INFINITY;
		for (Sunray s : mSunrays) {
			CGPoint p = s.getWorldPosition();
			// Plain squared distance with no y weighting; null when there is no sun ray.
			float d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
			if (d < bestDist) {
				bestDist = d;
				best = s;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- clouds

	void onCloudSpawn(Cloud cloud) {
		// Each cloud is in both mClouds and mObjects; removeCloud takes it out of both before
		// freeing it.
		mClouds.add(cloud);
		mObjects.add(cloud);
		cloud.forcePositionUpdate();
	}

	void removeCloud(Cloud cloud) {
		mClouds.remove(cloud);
		mObjects.remove(cloud);
		cloud.remove();
	}

	/** A cloud close enough on screen to the dragged one to merge with it. */
	Cloud findCloudToMerge(Cloud dragged) {
		for (Cloud c : mClouds) {
			if (c == dragged) continue;
			// Measured in screen space: for sprites 200 and 100 wide, centres closer than 0.35 *
			// 300 = 105 points merge, and the first match in list order wins.
			float dx = c.position.x - dragged.position.x;
			float dy = c.position.y - dragged.position.y;
			float reach = 0.35f * (c.getSizeOnScreen().width + dragged.getSizeOnScreen().width);
			if (dx * dx + dy * dy < reach * reach) return c;
		}
		return null;
	}

	public int getCloudsByCategory(int sizeCategory) {
		int n = 0;
		for (Cloud c : mClouds) {
			if (c.getSize() == sizeCategory) n++;
		}
		return n;
	}

	private void updateWeather(float dt) {
		// Walks a copy and checks membership, so a change to mClouds during a tick neither breaks
		// the loop nor ticks a removed cloud.
		for (Cloud c : new ArrayList<Cloud>(mClouds)) {
			if (mClouds.contains(c)) c.tick(dt);
		}
		// new small clouds drift in from the windward side
		mTimeToCloud -= dt;
		if (mTimeToCloud <= 0) {
			// Retried every 10 to 30 s, but a cloud is added only while fewer than three exist.
			mTimeToCloud = CLOUD_SPAWN_INTERVAL * (0.5f + random.nextFloat());
			if (mClouds.size() < CLOUDS_MIN) {
				Cloud cloud = new Cloud(this);
				// The new cloud enters 50 units beyond the upwind edge, at size 4 one time in ten
				// and otherwise at size 1 or 2.
				cloud.spawnAt(mWindSpeed > 0 ? -50 : mPastureWidth + 50, random.nextFloat() * mPastureHeight,
						random.nextInt(10) == 0 ? 4 : 1 + random.nextInt(2));
			}
		}
		// sun rays break through when no cloud rains
		for (int i = mSunrays.size() - 1; i >= 0; i--) {
			Sunray s = mSunrays.get(i);
			// A sun ray signals its end by update returning false and is then dropped from both
			// lists; walking backward keeps the indexes valid.
			if (!s.update(dt)) {
				mSunrays.remove(i);
				mObjects.remove(s);
			}
		}
		mTimeToSunray -= dt;
		if (mTimeToSunray <= 0) {
			mTimeToSunray = SUNRAY_INTERVAL * (0.5f + random.nextFloat());
			boolean raining = false;
			for (Cloud c : mClouds) {
				raining |= c.getSize() >= Cloud.SIZE_RAIN;
			}
			// At most one sun ray at a time, and none while any cloud is at rain size.
			if (mSunrays.isEmpty() && !raining) {
				Sunray s = new Sunray(this);
				s.spawnAt(random.nextFloat() * mPastureWidth, random.nextFloat() * mPastureHeight, 40f, SUNRAY_LIFETIME);
				mSunrays.add(s);
				mObjects.add(s);
			}
		}
	}

	// ---------------------------------------------------------------- sheep

	/** Adds a sheep that was created, initialised and placed. */
	public void addSheep(Sheep sheep) {
		// Ground objects take minus their world y as z, so an object with a larger world y is
		// drawn behind one with a smaller y.
		addChild(sheep, -Math.round(sheep.getWorldPosition().y));
		sheep.forceScaleUpdate();
		mSheep.add(sheep);
		mObjects.add(sheep);
	}

	private Sheep createSheep(int type) {
		Sheep sheep = new Sheep(requestSheepGraphics(type), mItemFrameSupply, this, type);
		sheep.init();
		return sheep;
	}

	/**
	 * A new adult sheep of random gender, black with odds 1 : blackOdds (0: never). A positive
	 * flyHeight lets it arrive from the air.
	 */
	public void birthSheep(float x, float y, float flyHeight, int blackOdds) {
		// blackOdds 5 gives a one in five chance of black; a random 0 or 1 is added to the base
		// type.
		boolean black = blackOdds > 0 && random.nextInt(blackOdds) == 0;
		int type = (black ? Sheep.SHEEPTYPE_BLACK_MALE : Sheep.SHEEPTYPE_MALE) + random.nextInt(2);
		Sheep sheep = createSheep(type);
		if (flyHeight > 0) sheep.respawnAt(x, y, flyHeight);
		else sheep.spawnAt(x, y);
		addSheep(sheep);
		// Each new sheep, born here or bred, gives challenge 3 a success.
		challengeController.addSuccess(3);
		spawnSimpleFx(x, y, 0, false, 4, false, 1f);
	}

	/** Two loving sheep had a lamb at this point. */
	public void addBreedSheep(float x, float y, float parentScale) {
		// Lambs are black one time in eight.
		int type = (random.nextInt(8) == 0 ? Sheep.SHEEPTYPE_BLACK_BABY_MALE : Sheep.SHEEPTYPE_BABY_MALE) + random.nextInt(2);
		Sheep sheep = createSheep(type);
		sheep.spawnAt(x, y, 0);
		addSheep(sheep);
		challengeController.addSuccess(3);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_BREEDING, false, null, 1.0f, 0, 60);
	}

	/** The sheep leaves the pasture; a dead one leaves a tombstone. */
	public void removeSheep(Sheep s, boolean died) {
		mSheep.remove(s);
		mObjects.remove(s);
		CGPoint p = s.getWorldPosition();
		// The position is read out before removeChild cleans the sheep up; a dead sheep is handed
		// to its tombstone.
		float x = p.x, y = p.y;
		removeChild(s, true);
		if (died) {
			ItemTombStone stone = new ItemTombStone(this, mItemFrameSupply);
			stone.setDeadSheep(s);
			spawnItem(x, y, stone);
		}
	}

	/** Shearing made wool: a puff of wool at the sheep. */
	public void addWoolNode(Sheep s) {
		CGPoint p = s.getWorldPosition();
		spawnSimpleFx(p.x, p.y, 10, false, 4, false, 1.5f);
	}

	// ---------------------------------------------------------------- happy points

	public int getHappyPointCount() {
		// Sums the amounts of points still lying or flying; the save counts them as if already
		// collected.
		int n = 0;
		for (HappyPoint hp : mHappyPoints) {
			n += hp.getAmount();
		}
		return n;
	}

	public void spawnHappyPointOnWorld(float worldX, float worldY, float height) {
		HappyPoint hp = new HappyPoint(this);
		hp.spawnOnWorld(worldX, worldY, height);
		mHappyPoints.add(hp);
	}

	/** Reward points fly from a screen point to the HUD; with dropFirst they fall to the ground. */
	public void spawnHappyPointOnScreen(float screenX, float screenY, int amount, boolean dropFirst) {
		if (dropFirst) {
			// The drop point is the screen point, capped at the pasture top and converted to the
			// world; the fall height is whatever screen distance is left above it. Each unit of
			// amount becomes its own point worth 1.
			camera.sceneToWorld(screenX, Math.min(screenY, mPastureHeight), mPoint);
			for (int i = 0; i < amount; i++) {
				spawnHappyPointOnWorld(mPoint.x, mPoint.y, Math.max(0, screenY - mPoint.y));
			}
		} else {
			HappyPoint hp = new HappyPoint(this);
			hp.spawnOnScreen(screenX, screenY, amount);
			mHappyPoints.add(hp);
		}
	}

	private void updateHappyPoints(float dt) {
		// Walks backward, so removing the points that reached the HUD keeps the indexes valid.
		for (int i = mHappyPoints.size() - 1; i >= 0; i--) {
			if (!mHappyPoints.get(i).tick(dt)) mHappyPoints.remove(i);
		}
	}

	private boolean collectHappyPoint(float x, float y) {
		// Only the first lying point under the finger is taken per tap; flying points never report
		// a touch.
		for (HappyPoint hp : mHappyPoints) {
			if (hp.isTouched(x, y)) {
				hp.collect();
				challengeController.addSuccess(14);
				camera.sceneToWorld(x, y, mPoint);
				// Sign 3 is solved at the tap's ground point, with y capped at the pasture height.
				signManager.solveSign(3, mPoint.x, Math.min(mPoint.y, mPastureHeight), 20);
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- effects

	/** In front of the point or, with behind, just behind it. */
	public void spawnSimpleFx(float worldX, float worldY, float height, boolean mirrored, int fxType, boolean behind, float scale) {
		SimpleFx fx = new SimpleFx(this, fxType);
		fx.spawnAt(worldX, worldY, height, mirrored, scale);
		// A z of minus the world y, plus or minus 1, puts the effect just in front of or just
		// behind a ground object at the same point.
		addChild(fx, -Math.round(worldY) + (behind ? -1 : 1));
	}

	public void spawnPoisonFx(float worldX, float worldY, float height) {
		PoisonFx fx = new PoisonFx(this, height + 30);
		fx.spawnAt(worldX, worldY, height, false, 1f);
		addChild(fx, -Math.round(worldY) + 1);
	}

	public void spawnWaterdropFx(float worldX, float worldY, float height) {
		// Waterdrops are fx type 12, mirrored at random.
		spawnSimpleFx(worldX, worldY, height, random.nextBoolean(), 12, false, 1f);
	}

	public int requestNextLightningID() {
		// Pre-increment, so the first id is 1.
		return ++mNextLightningId;
	}

	public int getLightningMaxCharge() {
		return LIGHTNING_MAX_CHARGE;
	}

	// ---------------------------------------------------------------- UI

	public void animateCameraButton(int times) {
		// Stops any pulse still running and resets the scale, so a repeated call starts again from
		// 1.
		mCameraSprite.stopAllActions();
		mCameraSprite.setScale(1);
		CCScaleTo up = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 1.3f);
		CCScaleTo down = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 1.0f);
		CCSequence pulse = CCSequence.actions(up, down);
		// Chains one up-and-down pair per extra time: times 3 gives three pulses of 0.3 s each,
		// and times of 1 or less gives one pulse.
		for (int i = 1; i < times; i++) {
			pulse = CCSequence.actions(pulse, up, down);
		}
		mCameraSprite.runAction(pulse);
	}

	private void openPauseScreen() {
		GamePauseScreen gp = new GamePauseScreen(mMain, this, MenuGraphics.getInstance(), constants,
				ResHandler.getString(R.string.T_MENU_PAUSE_QUESTION));
		gp.init();
		CCDirector.sharedDirector().pushScene(gp);
		// Marks the game as paused and pauses the sounds once the pause screen is pushed.
		MainGroup.getInstance().isPauseGame = true;
		Sounds.getInstance().onGamePause();
	}

	private void takeScreenshot() {
		mScreenshotScene = ScreenshotScene.scene(this);
		CCDirector.sharedDirector().pushScene(mScreenshotScene);
	}

	/** After levelControl.advanceLevel: the flock moves to a pasture of the new scenario. */
	void onLevelAdvanced() {
		// kept objects are written out and read in again, so they register in the new checker;
		// the live list is walked, as taking a cloud off may put up a sign
		ArrayList<byte[]> keptData = new ArrayList<byte[]>();
		ArrayList<Integer> keptKeys = new ArrayList<Integer>();
		// Index loop with i-- after each removal, as the list shrinks while it is walked; sheep
		// are skipped and stay on the pasture.
		for (int i = 0; i < mObjects.size(); i++) {
			IPastureObject o = mObjects.get(i);
			if (o instanceof Sheep) continue;
			// Kept: clouds, sun rays, sign props, and items other than goals, corner flags and the
			// level change sign; everything else is dropped.
			boolean keep = o instanceof Cloud || o instanceof Sunray
					|| (o instanceof PropSprite && ((PropSprite) o).prop.getType() == PropSprite.PROPTYPE_SIGN)
					|| (o instanceof ItemSprite && !(((ItemSprite) o).gameItem instanceof ItemGoal
							|| ((ItemSprite) o).gameItem instanceof ItemCornerFlag
							|| ((ItemSprite) o).gameItem instanceof ItemLevelchangeSign));
			if (keep) {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					o.write(new DataOutputStream(bytes));
					keptData.add(bytes.toByteArray());
					keptKeys.add(o.getSaveKey());
				} catch (IOException e) {
				}
			}
			mObjects.remove(i--);
			if (o instanceof Cloud) {
				mClouds.remove(o);
				((Cloud) o).remove();
			} else if (o instanceof Sunray) {
				mSunrays.remove(o);
				((Sunray) o).update(Float.MAX_VALUE);
			} else {
				removeChild((CCNode) o, true);
			}
		}
		// The new checker is in place before the sheep enter the level and before the new world
		// and the kept objects are added.
		collisionCheckerGround = new CollisionChecker(this, CHUNK_WIDTH, 2);
		for (Sheep s : mSheep) {
			s.onNewLevelEnter();
		}
		// setupWorld lays the new scenario's background, props and level change sign.
		setupWorld();
		for (int i = 0; i < keptData.size(); i++) {
			// Each saved key gets a fresh object; a cloud's read registers it again, and addLoaded
			// files the rest.
			IPastureObject o = createProperInstance(keptKeys.get(i));
			try {
				if (o.read(new DataInputStream(new ByteArrayInputStream(keptData.get(i))))) addLoaded(o);
			} catch (IOException e) {
			}
		}
		forceAllPositionUpdates();
		// The loading screen is pushed over the rebuilt pasture.
		CCDirector.sharedDirector().pushScene(LoadingScreen.createWithPasture(this));
	}

	// ---------------------------------------------------------------- lifecycle

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0 with swallowing: ccTouchBegan always returns true, so the scene claims every
		// touch it sees.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		hud.addTouchDelegate();
		scheduleUpdate();
		Sounds.getInstance().setAmbientIndex(getAmbience());
		Sounds.getInstance().startAmbient();
		MainGroup group = MainGroup.getInstance();
		if (group.isCheckForGift()) {
			notificationController.display.showGiftReceived();
			group.clearCheckForGift();
		}
		group.setPlayedGame(true);
	}

	@Override
	public void onExit() {
		// Touch state is reset, so a touch cut off by leaving the scene does not carry on when it
		// returns.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		hud.removeTouchDelegate();
		mTouchMode = TOUCH_NONE;
		mTouchedObject = null;
		super.onExit();
	}

	@Override
	public void cleanup() {
		Sounds.getInstance().stopAmbient();
		super.cleanup();
	}

	/**
	 * Happy points are not in mObjects, so they are updated separately.
	 */
	private void forceAllPositionUpdates() {
		for (IPastureObject o : mObjects) {
			o.forcePositionUpdate();
		}
		for (HappyPoint hp : mHappyPoints) {
			hp.forcePositionUpdate();
		}
	}

	@Override
	public void update(float dt) {
		// Positions are recomputed only on frames when camera.update returns true.
		if (camera.update(dt, 0)) {
			forceAllPositionUpdates();
		}
		// Collisions are checked before the weather and the controllers update.
		collisionCheckerGround.checkCollisions();
		updateWeather(dt);
		updateHappyPoints(dt);
		signManager.update(dt);
		challengeController.update(dt);
		mushroomSpawner.update(dt);
		sheepTracker.update(dt);
		notificationController.updateFlockSize(sheepTracker.getFlockSize());
		hud.updateNode(dt);
		mCameraSprite.setVisible(flockPermissions.getPermissionScreenshotCamera());
		Sounds.getInstance().updateSounds();
	}

	/** Draws the pasture; grabs the screen once when the screenshot scene asks for it. */
	@Override
	public void visit() {
		super.visit();
		// The grab runs after super.visit has drawn the frame, and the state moves to 6 so it
		// happens only once.
		if (mScreenshotState == 5) {
			mScreenshotState = 6;
			CGSize px = CCDirector.sharedDirector().displaySizeInPixels();
			// At least 1 by 1 pixel.
			int w = Math.max(1, (int) px.width), h = Math.max(1, (int) px.height);
			IntBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
			// Reads the whole frame as RGBA bytes; read as little-endian ints, red is the lowest
			// byte and alpha the highest.
			GLES10.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int c = buf.get(y * w + x);
					// Flips the rows, as GL rows start at the bottom, and swaps the lowest and
					// third bytes to turn RGBA into the ARGB ints Bitmap expects; alpha and green
					// stay in place.
					pixels[(h - 1 - y) * w + x] = (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c >> 16) & 0xff);
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			mScreenshotScene.screenGrabbed(bitmap);
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back opens the pause screen only while this scene is on top; otherwise the key is passed
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK && CCDirector.sharedDirector().runningScene() == this) {
			openPauseScreen();
		} else {
			super.ccKeyUp(event, keyCode);
		}
	}

	// ---------------------------------------------------------------- touches

	private static boolean hits(CCNode node, CGPoint p) {
		if (!node.visible()) return false;
		CGPoint local = node.convertToNodeSpace(p);
		// Tests the point in the node's own space against its content box; a hidden node never
		// hits.
		return local.x >= 0 && local.y >= 0 && local.x <= node.contentSize().width && local.y <= node.contentSize().height;
	}

	private IInteractiveObject findTouchedObject(float x, float y) {
		IInteractiveObject best = null;
		float bestRating = Float.POSITIVE_INFINITY;
		// The lowest rating wins; an object rating infinity is never picked, as the comparison is
		// strict.
		for (IPastureObject o : mObjects) {
			if (o instanceof IInteractiveObject) {
				float rating = ((IInteractiveObject) o).getTouchRating(x, y);
				if (rating < bestRating) {
					bestRating = rating;
					best = (IInteractiveObject) o;
				}
			}
		}
		return best;
	}

	public boolean ccTouchBegan(UITouch touch) {
		// Converts the view point to GL coordinates, with the origin at the bottom left.
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		mLastTouch.set(p);
		mTouchedObject = null;

		NotificationPopup popup = notificationController.display.getCurrentNotification();
		if (popup != null && popup.onTap(p)) {
			mTouchMode = TOUCH_NONE;
			return true;
		}
		if (hits(mPauseSprite, p)) {
			mTouchMode = TOUCH_PAUSE;
			return true;
		}
		if (hits(mCameraSprite, p)) {
			mTouchMode = TOUCH_CAMERA;
			return true;
		}
		if (collectHappyPoint(p.x, p.y)) {
			mTouchMode = TOUCH_NONE;
			return true;
		}
		IInteractiveObject o = findTouchedObject(p.x, p.y);
		// An object that declines the tap lets the touch scroll the pasture instead.
		if (o != null && o.onTap(p.x, p.y)) {
			mTouchedObject = o;
			mTouchMode = TOUCH_OBJECT;
		} else {
			mTouchMode = TOUCH_SCROLL;
		}
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		// Deltas are taken from the previous move, not from where the touch began.
		float dx = p.x - mLastTouch.x;
		float dy = p.y - mLastTouch.y;
		mLastTouch.set(p);
		switch (mTouchMode) {
		case TOUCH_OBJECT:
			mTouchedObject.touchDragBy(dx, dy);
			int allowance = mTouchedObject.touchScrollAllowance();
			// 2: the drag moves the pasture; 1: a carried object pulls the view along
			if (allowance == 2) camera.scrollCommand(-dx);
			else if (allowance == 1) camera.scrollCommand(dx);
			break;
		case TOUCH_SCROLL:
			// Scrolling moves the view against the finger's direction.
			camera.scrollCommand(-dx);
			break;
		}
	}

	public void ccTouchEnded(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		switch (mTouchMode) {
		case TOUCH_OBJECT:
			mTouchedObject.onRelease();
			// Any scroll the drag started is released as well.
			if (mTouchedObject.touchScrollAllowance() > 0) camera.scrollCommandRelease();
			break;
		case TOUCH_SCROLL:
			camera.scrollCommandRelease();
			break;
		case TOUCH_PAUSE:
			// The buttons act only if the finger is lifted while still over them.
			if (hits(mPauseSprite, p)) openPauseScreen();
			break;
		case TOUCH_CAMERA:
			if (hits(mCameraSprite, p)) takeScreenshot();
			break;
		}
		mTouchMode = TOUCH_NONE;
		mTouchedObject = null;
	}

	public void ccTouchCancelled(UITouch touch) {
		// A cancelled drag gets both the cancel and the release call, and any scroll stops at once
		// rather than being released.
		if (mTouchMode == TOUCH_OBJECT) {
			mTouchedObject.onTappedCancel();
			mTouchedObject.onRelease();
		}
		camera.scrollCommandStop();
		mTouchMode = TOUCH_NONE;
		mTouchedObject = null;
	}

	// ---------------------------------------------------------------- save / load

	/** The bytes of this pasture for its save slot. */
	public byte[] getSaveData() {
		// SaveGame writes the blocks in this list order: level control, scene block, permissions,
		// challenges and signs, then every pasture object, then the sheep tracker, happy points
		// and notifications.
		ArrayList<IPastureObject> list = new ArrayList<IPastureObject>();
		list.add(levelControl);
		list.add(mSceneBlock);
		list.add(flockPermissions);
		list.add(challengeController);
		list.add(signManager);
		list.addAll(mObjects);
		list.add(sheepTracker);
		list.add(mHappyPointBlock);
		list.add(mNotificationBlock);
		return new SaveGame().write(this, list);
	}

	private void loadGame(byte[] data) throws IOException {
		ArrayList<IPastureObject> result = new ArrayList<IPastureObject>();
		// An IOException propagates to createWithActivity, which then starts a new game.
		new SaveGame().read(data, this, result);
		for (IPastureObject o : result) {
			addLoaded(o);
		}
		// Border stones are not saved (PropSprite.read skips them): the saved seed lays them again.
		// The stadium's goals and flags are items, saved and read like any other.
		if (getScenario() != 12) {
			mMapGenerator.setupPropsBorder(mBorderSeed);
		}
		// The HUD is brought up to date with the bought happy points that were just read.
		hud.updateBoughtHappyPoints();
		forceAllPositionUpdates();
	}

	/** Files an object read from a save; managers and self-registering objects are skipped. */
	private void addLoaded(IPastureObject o) {
		// Sheep and sun rays go into their side lists; clouds are already listed by their own
		// read, and anything that is not a node, such as the managers and data blocks, is skipped.
		if (o instanceof Sheep) {
			mSheep.add((Sheep) o);
		} else if (o instanceof Sunray) {
			mSunrays.add((Sunray) o);
		} else if (!(o instanceof CCNode)) {
			return;
		}
		// The contains check prevents a second entry for objects that registered themselves while
		// being read.
		if (!mObjects.contains(o)) mObjects.add(o);
	}

	/** A fresh object for a save block key, or the manager that reads it; null if unknown. */
	public IPastureObject createProperInstance(int key) {
		switch (key) {
		case SaveGame.KEY_SHEEP:
			// Managers and data blocks below return the live instance, so reading their block
			// overwrites the scene's state in place.
			return new Sheep(null, mItemFrameSupply, this, 0);
		case SaveGame.KEY_PROP:
			return new PropSprite(this);
		case SaveGame.KEY_CLOUD:
			return new Cloud(this);
		case SaveGame.KEY_SUNRAY:
			return new Sunray(this);
		case SaveGame.KEY_BACKGROUND:
			return new BackgroundLayer(this, new ccColor3B(145, 197, 0));
		case 6:
			return new ItemSprite(this);
		case SaveGame.KEY_SCENE:
			return mSceneBlock;
		case SaveGame.KEY_ACHIEVEMENT_CONTROL:
			return mNotificationBlock;
		case SaveGame.KEY_SIGNS:
			return signManager;
		case SaveGame.KEY_FLOCK_PERMISSIONS:
			return flockPermissions;
		case SaveGame.KEY_CHALLENGE:
			return challengeController;
		case SaveGame.KEY_HAPPYPOINTS:
			return mHappyPointBlock;
		case SaveGame.KEY_LEVELCONTROL:
			return levelControl;
		case SaveGame.KEY_SHEEP_TRACKER:
			return sheepTracker;
		}
		return null;
	}

	/** Base of the save blocks that only hold data. */
	private abstract static class DataBlock implements IPastureObject {
		/**
		 * A data block has no sprite, so it has no position or size on screen.
		 */
		@Override
		public void forcePositionUpdate() {
		}

		@Override
		public CGPoint getScreenPosition() {
			return null;
		}

		@Override
		public CGSize getSizeOnScreen() {
			return null;
		}
	}

	/** Camera, wind, border seed and lightning ids. */
	private class SceneBlock extends DataBlock {
		@Override
		public int getSaveKey() {
			return SaveGame.KEY_SCENE;
		}

		@Override
		public void write(DataOutputStream out) throws IOException {
			// Camera state is written and read first; the field order here must match read.
			camera.storeTo(out);
			out.writeFloat(mWindSpeed);
			out.writeLong(mBorderSeed);
			out.writeInt(mNextLightningId);
		}

		@Override
		public boolean read(DataInputStream in) throws IOException {
			camera.restoreFrom(in);
			mWindSpeed = in.readFloat();
			mBorderSeed = in.readLong();
			mNextLightningId = in.readInt();
			return true;
		}
	}

	/** Happy points, counting those still lying on the pasture, and bought points. */
	private class HappyPointBlock extends DataBlock {
		@Override
		public int getSaveKey() {
			return SaveGame.KEY_HAPPYPOINTS;
		}

		@Override
		public void write(DataOutputStream out) throws IOException {
			// Points still lying or flying are saved as already counted, so they are not lost;
			// read puts them back into the HUD total.
			out.writeInt(hud.getHappyPoints() + getHappyPointCount());
			out.writeInt(hud.getBoughtHappyPoints());
		}

		@Override
		public boolean read(DataInputStream in) throws IOException {
			hud.setHappyPoints(in.readInt());
			hud.setBoughtHappyPoints(in.readInt());
			return true;
		}
	}

	/** The notification queue. */
	private class NotificationBlock extends DataBlock {
		@Override
		public int getSaveKey() {
			return SaveGame.KEY_ACHIEVEMENT_CONTROL;
		}

		@Override
		public void write(DataOutputStream out) throws IOException {
			byte[] data = notificationController.saveBlock();
			// Length prefix, so read can take exactly the notification bytes with readFully.
			out.writeInt(data.length);
			out.write(data);
		}

		@Override
		public boolean read(DataInputStream in) throws IOException {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			notificationController.readBlock(data);
			return true;
		}
	}
}
