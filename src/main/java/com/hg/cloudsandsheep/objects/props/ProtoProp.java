/*
 * The default prop behaviour that each prop kind extends. It is bound to one PropSprite for life
 * and stores its solidity, frame and random value on it. The sprite calls its hooks for spawning,
 * updates, rain, touches and saving. Here every factor and supply is zero, a tap makes the sprite
 * bounce with sound, and nothing extra is saved.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProtoProp {

    protected final PropSprite mSprite;
    protected CCSpriteFrame mDefaultFrame = null;
    protected boolean mDestroyable = false;

    int mRandomValue;

    public ProtoProp(PropSprite sprite, boolean isSolid) {
        mSprite = sprite;
        mSprite.mIsSolid = isSolid;
        // Gives a value from 0 to 99990. PropSprite.read replaces it with the saved value through
        // setRandomValue.
        mRandomValue = sprite.mScene.random.nextInt( 99991 );
    }

    public void setDefaultFrame( CCSpriteFrame frame ) {
        mDefaultFrame = frame;
        // Also set on the sprite, so addShadow with no arguments uses this frame.
        mSprite.mSpriteFrame = frame;
    }

    public CCSpriteFrame getDefaultFrame() {
        return mDefaultFrame;
    }

    /** Called when the prop is added to the world.
     *
     * If a default frame is set, the sprite shows it and its radius and collision are updated.
     */
    public void onSpawn() {
        if( mDefaultFrame != null ) {
            mSprite.mSpriteFrame = mDefaultFrame;
            mSprite.setDisplayFrame( mDefaultFrame );
            mSprite.mRadius = mSprite.contentSize().width / 2.0f;
            mSprite.mSquareRadius = mSprite.mRadius * mSprite.mRadius;
            mSprite.forceCollisionUpdate();
        }
    }

    public float getFoodSupply() {
        return 0;
    }

    public float getFoodFactor() {
        return 0;
    }

    public float getFlowerFactor() {
        return 0;
    }

    public float getHealthFactor() {
        return 0;
    }

    public float getWaterFactor() {
        return 0;
    }

    public float getWaterSupply() {
        return 0;
    }

    public float getPoisonFactor() {
        return 0;
    }

    public boolean update( float dT ) {
        return false;
    }

    public void consume( float amount ) {
    }

    public void rain( float dT ) {
    }

    public void strikeWithLightning( int bitmask, int normal, int absolute ) {
        if( !mDestroyable ) {
        }
    }

    public void setRandomValue( int v ) {
        mRandomValue = v;
    }

    /**
     * Returns false after the bounce.
     */
    public boolean onTouchTap( float worldX, float worldY ) {
        mSprite.startBounce( true );
        return false;
    }

    public void onTouchDrag( float dTouchX, float dTouchY ) {

    }

    public void onTouchRelease() {}

    public void onDespawn() {
    }

    //Save / Load

    public int getType() {
        return PropSprite.PROPTYPE_UNKNOWN;
    }

    public void write( DataOutputStream output ) throws IOException {
    }

    public void read( DataInputStream input ) throws IOException {
    }
}
