/*
 * A pasture scene object that shows one prop, such as grass, a tree or a cake, as a cocos2d sprite
 * with a separate ground shadow sprite, and hands prop-specific behaviour to the ProtoProp it
 * holds. spawnAt binds the prop, sets up the shadow, screen position and ground collision entry,
 * then lets the prop adjust itself; read rebuilds a prop from saved data and does the same.
 * Shadows and rain from other objects arrive through tickShadow, which only accumulates them and
 * schedules update. update then fades the tint, runs rain and shrinking, and calls the prop's
 * update.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PropSprite extends CCSprite implements IPastureObject, ICollisionObject, ISoundObject, IInteractiveObject, Shadow.IShadowRecipient {

	/**
	 * Scale at the front edge of the pasture (world y = 0); it also sets the peak vertical stretch
	 * of the spawn animation.
	 */
	private static final float SCALE_FACTOR_FRONT = 1.1f;
	private static final float SCALE_FACTOR_DEPTH_INFLUENCE = 0.25f;
	float mSquareRadius;
	float mRadius;
	
	private Shadow mCollisionShadow;
	
	/**
	 * Sentinel meaning "derive depth from world y"; setDepth and getDepth treat it that way.
	 */
	static final int DEPTH_UNDEFINED = Integer.MIN_VALUE;

    public static final int PROPTYPE_UNKNOWN = 0;
    public static final int PROPTYPE_GRASS = 1;
    public static final int PROPTYPE_FLOWER = 2;
    public static final int PROPTYPE_MUSHROOM = 3;
    public static final int PROPTYPE_TREE = 4;
    public static final int PROPTYPE_MUD = 5;
    public static final int PROPTYPE_PUDDLE = 6;
    public static final int PROPTYPE_SIGN = 7;
    public static final int PROPTYPE_SEEDLING = 8;
    public static final int PROPTYPE_CAKE = 9;
    public static final int PROPTYPE_RASPBERRY_BUSH = 10;
    public static final int PROPTYPE_STRAWBERRY = 11;
    public static final int PROPTYPE_FRUIT_TREE = 12;
    public static final int PROPTYPE_FRUIT = 13;
    public static final int PROPTYPE_ROSE_BOUQUET = 14;

    private AbstractAudioPlayer mSound;

	boolean mCanBounce = true;
	boolean mBigShadow = false;

	public CGPoint mWorldPosition = new CGPoint();
	public CGPoint mScreenPos = new CGPoint();
	float mScreenOffsetY = 0;

    public CCSprite mShadow = null;
	/**
	 * Ground collision cell the sprite is registered in; passed back to the checker on each move
	 * and on removal.
	 */
	CollisionChecker.CollisionInfoExtended mCollisionChunk = CollisionChecker.JUST_SPAWNED_EXT;
	
	boolean mIsShrinking = false;
	
	boolean mIsSolid;
	
	private int mDepth = DEPTH_UNDEFINED;
	
	PastureScene mScene;
	CCSpriteFrame mSpriteFrame;
	
	public ProtoProp prop;

    public PropSprite(PastureScene scene) {
        mScene = scene;
	    mIsSolid = false;
	}


    /**
     * The anchor (0.5, 0) puts the sprite's bottom centre on its position, so the world point
     * marks the prop's base. The radius is half the frame's width, and prop.onSpawn may swap the
     * frame and recompute it.
     */
    public void spawnAt(float x, float y, ProtoProp prop) {
        initWithSpriteFrame( prop.getDefaultFrame() );
        setAnchorPoint( 0.5f, 0.0f );
        mSpriteFrame = prop.getDefaultFrame();
        this.prop = prop;

        mWorldPosition.set( x, y );
        addShadow();
        forcePositionUpdate();
        mCollisionChunk = mScene.collisionCheckerGround.positionUpdate( this, CollisionChecker.JUST_SPAWNED_EXT, 1 );

        mRadius = contentSize().width / 2.0f;
        mSquareRadius = mRadius * mRadius;

        this.prop.onSpawn();
    }

    public void addShadow() {
        addShadow( mSpriteFrame, 0.5f, 0.0f, 0 );
    }

	/**
	 * A shadow sprite that already exists is reused: it is taken out of the scene, given the new
	 * frame and added again at the shadow layer z. color is a grey level applied to r, g and b,
	 * and opacity 50 of 255 makes the shadow faint.
	 */
	public void addShadow( CCSpriteFrame shadowFrame, float anchorX, float anchorY, int color ) {
		if( mShadow != null ) {
			mScene.removeChild( mShadow, false );
            mShadow.setDisplayFrame( shadowFrame );
		} else {
			mShadow = CCSprite.spriteWithSpriteFrame(shadowFrame);
		}

		mShadow.setAnchorPoint( anchorX, anchorY );
		mShadow.setColor( color, color, color );
		mShadow.setOpacity( 50 );
		mShadow.setOpacityModifyRGB( true );

		mScene.addChild(mShadow, mScene.getShadowLayerZ());
	}
	
	/**
	 * With mBigShadow set, a PropShadow with radius half the sprite width is created once, then
	 * resized and moved to the world position on later calls. Otherwise an existing one is told to
	 * disappear.
	 */
	void configureBigShadow()
	{
		if(mBigShadow)
		{
			float radius = contentSize().width /2.0f;
			if(mCollisionShadow == null)
				mCollisionShadow = new PropShadow(mScene, radius);
			else
				mCollisionShadow.setRadius(radius);
			mCollisionShadow.updatePosition(mWorldPosition.x, mWorldPosition.y);
		}
		else if(mCollisionShadow != null)
		{
			mCollisionShadow.disappear();
		}
	}


	@Override
	public void forcePositionUpdate()
	{
		// The camera maps world coordinates to scene coordinates. mScreenOffsetY lifts only the
		// sprite; the shadow stays one unit above the base.
		mScene.camera.worldToScene( mWorldPosition.x, mWorldPosition.y, mScreenPos );
		setPosition( mScreenPos.x, mScreenPos.y + mScreenOffsetY );

        if( mShadow != null ) {
            mShadow.setPosition( mScreenPos.x, mScreenPos.y + 1 );
        }

	}
	
	public void forceCollisionUpdate() {
		mCollisionChunk = mScene.collisionCheckerGround.positionUpdate( this, mCollisionChunk, 1 );
	}
	
	public void forceScaleUpdate() {
        forceScaleUpdate( true );
    }
	
	/**
	 * The shadow is shown only while the sprite's z is above the shadow layer z. With animate, the
	 * sprite starts at half width and zero height, stretches to 1.1 times its target height over
	 * 0.25 s, then settles in 0.1 s. The target scales are read before the setScale calls shrink
	 * them. Tag 0 makes startBounce wait until this finishes.
	 */
	public void forceScaleUpdate( boolean animate ) {
        if( mDepth == DEPTH_UNDEFINED ) {
            // no depth set yet: derive it from the world position
            setDepth( DEPTH_UNDEFINED );
        }
        mScene.reorderChild( this, mDepth );
        mShadow.setVisible( mDepth > mScene.getShadowLayerZ() );
		
		scaleUpdate();

        if( animate ) {
            CCScaleTo scaleUp = CCScaleTo.actionWithDuration( CCScaleTo.class, 0.25f, 1.0f * scaleX(), SCALE_FACTOR_FRONT * scaleY() );
            CCScaleTo scaleDown = CCScaleTo.actionWithDuration( CCScaleTo.class, 0.1f, 1.0f * scaleX(), 1.0f * scaleY() );
            CCSequence s = CCSequence.actions( scaleUp, scaleDown );
            setScaleX( 0.5f * scaleX() );
            setScaleY( 0.0f );
            s.setTag( 0 );
            runAction( s );
        }
	}

    /**
     * Scale falls linearly with depth: s = 1.1 - 0.25 * y / pastureHeight. At y = 0 it is 1.1, at
     * half the height 0.975 and at the far edge 0.85, then it is multiplied by the shrink factor.
     * The shadow's y scale uses mShadowScaleFactor, -0.2 by default, so it is flipped and
     * flattened.
     */
    void scaleUpdate() {
        float s = SCALE_FACTOR_FRONT;
        s -= SCALE_FACTOR_DEPTH_INFLUENCE * mWorldPosition.y / mScene.getPastureHeight();
        s *= mScaleFactorShrink;
        setScale( s );
        mShadow.setScaleX( s );
        mShadow.setScaleY( mShadowScaleFactor * s );
    }

	
	private float mShadowScaleFactor = -0.2f;
	
	public void setShadowScaleFactor(float value)
	{
		mShadowScaleFactor = value;
	}
	
	private float mScaleFactorShrink = 1.0f;

	@Override
	public float getSquareRadius() {
		return mSquareRadius;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public void onCollide(ICollisionObject collisionPartner)
	{
		if(collisionPartner instanceof Sheep) {
			Sheep s = (Sheep)collisionPartner;
			if(s.isMovingOnGround()) {
				startBounce(false);
			}
		}

	}
	
	@Override
	public CGPoint getWorldPosition() {
		return mWorldPosition;
	}
	
	@Override
	public CGPoint getScreenPosition() {
		return mScreenPos;
	}

	@Override
	public void draw()
	{
        super.draw();
	}

    @Override
    public int getCollisionType() {
        return 1;
    }

    @Override
    public float getCollisionHeight() {
        return 0;
    }

    @Override
	public boolean isSolid() {
		return mIsSolid;
	}
	
	/**
	 * The touch is compared with mScreenPos, with its vertical centre at half the content height.
	 * Outside the box the result is infinity. Inside, vertical distance counts double, and smaller
	 * values rank better. Example: size 40x60, position (100, 50), touch (110, 85) gives diffX 10,
	 * diffY 5 and rating 100 + 2*25 = 150.
	 */
	@Override 
	public float getTouchRating( float worldX, float worldY ) {
        CGPoint pos = mScreenPos;
        CGSize size = getSizeOnScreen();
        float diffX = worldX - pos.x;
        float diffY = worldY - pos.y - size.height * getTouchAnchorY();
        float sqDist = diffX * diffX + 2 * diffY * diffY;
        return Math.abs( diffX ) < size.width / 2 && Math.abs( diffY ) < size.height / 2 ? sqDist : Float.POSITIVE_INFINITY;
    }

	@Override 
	public boolean onTap(float worldX, float worldY)
	{
		return prop.onTouchTap(worldX, worldY);
	}

    @Override
    public void onTappedCancel() {
        // not used here
    }

    /**
     * No bounce starts while a tag-0 action runs on the sprite or its shadow, so bounces and the
     * spawn animation never overlap. The sprite squashes to 0.9 in height and the shadow to 0.8,
     * each for 0.15 s, then the reversed action restores them. Collisions pass false, so only taps
     * play the sound.
     */
    public void startBounce( boolean sound ) {
        if (mCanBounce && getActionByTag( 0 ) == null && mShadow.getActionByTag( 0 ) == null ) {
            if( sound ) {
                mSound = Sounds.getInstance().playSoundRandom( Sounds.LIST_TOUCH_TREE, false, this, 0.25f, 0f, 90 );
                if ( mSound != null && mSound.isPlaying() ) {
                    mSound.updateSoundPosition();
                }
            }

			CCScaleBy scale = CCScaleBy.actionWithDuration( CCScaleBy.class, 0.15f, 1f, 0.9f );
			CCSequence s = CCSequence.actions(scale, scale.reverse());
			s.setTag( 0 );
			runAction( s );

			CCScaleBy shadowScale = CCScaleBy.actionWithDuration( CCScaleBy.class, 0.15f, 1f, 0.8f );
			CCSequence shadowS = CCSequence.actions(shadowScale, shadowScale.reverse());
			shadowS.setTag( 0 );
			mShadow.runAction( shadowS );
		}
	}

	@Override
	public boolean isHeld() {
		return false;
	}

	@Override
	public void touchDragBy(float dTouchX, float dTouchY)
	{
		prop.onTouchDrag(dTouchX, dTouchY);
	}

	@Override
	public float getTouchAnchorY() {
		return 0.5f;
	}

	@Override
	public CGSize getSizeOnScreen()
	{
		return contentSize();
	}

	@Override
	public void onRelease() {
		prop.onTouchRelease();
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
		
	}

	@Override
	public void onExit() {
		super.onExit();
	}

    /** Called when the prop is removed from the scene. */
    @Override
	public void cleanup() {
		// Order: stop updates, let the prop despawn, leave the collision cell tracked in
		// mCollisionChunk, then drop both shadows.
		super.cleanup();
		if(mUpdateActive)
			unscheduleUpdate();
        prop.onDespawn();
        mScene.collisionCheckerGround.remove(this, mCollisionChunk, 1);
        if(mCollisionShadow != null) mCollisionShadow.disappear();
        mShadow.removeFromParentAndCleanup(true);
	}
	
	@Override
	public void update( float dt ) {
        resolveShading( dt );
		// The shrink factor falls by 3 per second, so from 1.0 the prop vanishes in about a third
		// of a second. The return skips prop.update once the prop is removed.
		if( mIsShrinking ) {
			mScaleFactorShrink -= 3.0f * dt;
			if( mScaleFactorShrink <= 0.0f ) {
				mScene.removeProp( this );
				mIsShrinking = false;
                unscheduleUpdate();
                return;
			} else {
				scaleUpdate();
			}
		}
		if(prop.update(dt)) {
		}
	}

    /**
     * The derived depth is minus the rounded world y. Props further back (larger y) get lower z
     * and are drawn behind those in front; for example, y = 120.4 gives z = -120.
     */
    public void setDepth(int depth) {
        if( depth != DEPTH_UNDEFINED ) {
            mDepth = depth;
        } else {
            mDepth = -Math.round( mWorldPosition.y );
        }
    }
    public int getDepth() {
        if ( mDepth == DEPTH_UNDEFINED ) {
            setDepth( DEPTH_UNDEFINED );
        }
        return mDepth;
    }


    private void setShading( int i ) {
        setColor( i, i, i );
    }

    private float mCurrentShading = 255;

    /**
     * Runs once per update and consumes what tickShadow gathered since the last frame. Rain is
     * passed on to the prop, and the summed shadow depth picks a target grey: 215 for 2 or more,
     * 235 for 1, otherwise 255. The blend weights add up to 1, so the tint eases toward the
     * target. From 255 toward 215 with dt 0.016, it becomes 255*0.884 + 215*0.116 ≈ 250.4. Near
     * 255 it snaps to exactly 255, so mInShadow can become false.
     */
    private boolean resolveShading( float dt ) {
        if( mRain ) {
            prop.rain( dt );
        }
        mRain = false;

        int wanted = 255;
        if( mShadowDepth >= 2 ) {
            wanted = 215;
        } else if( mShadowDepth >= 1 ) {
            wanted = 235;
        }

        mCurrentShading = mCurrentShading * ( 0.9f - dt ) + wanted * ( 0.1f + dt );

        if( mCurrentShading > 254 && wanted == 255 ) {
            mCurrentShading = wanted;
        }

        if( color().b != mCurrentShading ) {
            setShading( Math.round( mCurrentShading ) );
        }

        mShadowDepth = 0;
        mInShadow = mCurrentShading != 255;
        return mInShadow;
    }

    private int mShadowDepth = 0;
    private boolean mRain = false;
	boolean mInShadow = false;

    @Override
	public void tickShadow( int shadowDepth, boolean rain, float radius, int degrees )
	{
        // Once a call has stored -1, the value stays -1 until resolveShading resets it to 0,
        // whatever other calls add.
        if( mShadowDepth == -1 ) {
            shadowDepth = -1;
        }
        mShadowDepth += shadowDepth;

        mRain |= rain;

        // Shading is resolved only in update, so each shadow or rain tick makes sure updates are
        // scheduled.
        if( ! mUpdateActive ) scheduleUpdate();

        // force visual update for full shadows
        if( shadowDepth == -1 ) {
            mShadowDepth = -1;
        }
	}

    @Override
    public void scheduleUpdate() {
        // The mUpdateActive flag keeps the scheduler from getting a second registration when
        // tickShadow calls this every tick.
        if( ! mUpdateActive ) {
            mUpdateActive = true;
            super.scheduleUpdate();
        }
    }

    @Override
    public void unscheduleUpdate() {
        super.unscheduleUpdate();
        mUpdateActive = false;
    }

    protected boolean mUpdateActive = false;

	@Override
	public int touchScrollAllowance() {
		return 2;
	}

    private boolean mIsRock = false;

    public boolean isRock() {
        return mIsRock;
    }

    public void setRock() {
        mIsRock = true;
        mIsSolid = true;
    }

    @Override
    public int getSaveKey() {
        return 2;
    }


    /**
     * Record layout: x and y as floats, the prop's random value as an int, its type as a short,
     * then the prop's own data. read must consume the fields in the same order.
     */
    @Override
    public void write(DataOutputStream output) throws IOException {
        output.writeFloat(mWorldPosition.x);
        output.writeFloat(mWorldPosition.y);
        output.writeInt(prop.mRandomValue);
        int type = prop.getType();
        output.writeShort(type);

        prop.write(output);
    }


    @Override
    public boolean read(DataInputStream input) throws IOException {
        float x =   input.readFloat();
        float y =   input.readFloat();
        int random = input.readInt();

        int type = input.readShort();
        MapGenerator mg = mScene.getMapGenerator();

        // Some types are rebuilt through the map generator from the saved random value, others by
        // constructor. An unknown type with a non-negative random value is drawn again through
        // createPropOdds for the scenario.
        ProtoProp newprop = null;
        switch( type ) {
            case PROPTYPE_GRASS:
                newprop = mg.createPropGrass( this, random );
                break;
            case PROPTYPE_FLOWER:
                newprop = mg.createPropFlower( this, random );
                break;
            case PROPTYPE_MUSHROOM:
                newprop = mg.createPropMushroom( this, random );
                break;
            case PROPTYPE_TREE:
                newprop = mg.createPropTree( this, random );
                break;
            case PROPTYPE_MUD:
                newprop = new MudProp( this );
                break;
            case PROPTYPE_PUDDLE:
                newprop = new PuddleProp( this );
                break;
            case PROPTYPE_SIGN:
                newprop = new SignProp( this, mScene.signManager.getSign( random ) );
                break;
            case PROPTYPE_SEEDLING:
                newprop = new SeedProp( this, random );
                break;
            case PROPTYPE_CAKE:
                newprop = new CakeProp( mScene.mItemFrameSupply, this, random );
                break;
            case PROPTYPE_RASPBERRY_BUSH:
                newprop = new RaspberryBushProp( mScene.mItemFrameSupply, this );
                break;
            case PROPTYPE_STRAWBERRY:
                newprop = mg.createPropStrawberry( this, random );
                break;
            case PROPTYPE_FRUIT_TREE:
                newprop = new FruitTreeProp( this );
                break;
            case PROPTYPE_FRUIT:
                newprop = new FruitProp( this );
                break;
            case PROPTYPE_ROSE_BOUQUET:
                newprop = new RoseBouquetProp( mScene.mItemFrameSupply, this );
                break;
            case PROPTYPE_UNKNOWN:
                if( random >= 0 ) {
                    newprop = mg.createPropOdds( mScene.getScenario(), this, random );
                }
        }

        // A negative random value or an unmatched type returns false. The random value is set
        // before the prop reads its own data, and spawnAt comes last so onSpawn sees the loaded
        // state. The sprite then joins the scene at its derived depth and plays the spawn
        // animation.
        if( random >= 0 && newprop != null ) {
            newprop.setRandomValue( random );
            newprop.read( input );
            spawnAt( x, y, newprop );

            int zOrder = getDepth();
            mScene.addChild( this, zOrder );
            forceScaleUpdate();
            mScene.mushroomSpawner.onPropSpawn( this );
            return true;
        }

        return false;
    }
}
