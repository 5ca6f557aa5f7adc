/*
 * Marks where a sheep died and can bring it back. setDeadSheep copies the sheep's name,
 * visibility, type, gender and cause, and write and read save the same five fields, so the
 * tombstone no longer needs the sheep. A short tap shows an Android dialog on the UI thread. Its
 * positive button queues resurrect back onto the GL view's thread, which builds a new sheep of the
 * stored type at the tombstone, restores the name, counts challenge 54 and removes the tombstone.
 */
package com.hg.cloudsandsheep.objects;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tombstone where a sheep died. A tap tells who lies there and why, and offers to bring the
 * sheep back to life.
 */
public class ItemTombStone extends AbstractItem {

	private static final float TOUCH_TAP_TOLERANCE = 400;
	private static final float RESURRECT_FLY_HEIGHT = 30;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private CCSprite mBody = null;
	private String mName = "";
	private boolean mNameVisible = false;
	private int mSheepType = 0;
	private int mGender = 0;
	private int mCause = 0;
	private float mDragX = 0;
	private float mDragY = 0;

	public ItemTombStone(PastureScene scene, ItemGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/** Takes name, type, gender and cause of death of the sheep that died. */
	public void setDeadSheep(Sheep sheep) {
		// The fields are copied instead of keeping a reference, so the tombstone can be saved and
		// reloaded on its own.
		mName = sheep.getName();
		mNameVisible = sheep.isNameVisible();
		mSheepType = sheep.getType();
		mGender = sheep.getGender();
		mCause = sheep.getMind().getReasonOfDeath();
	}

	public ItemSprite getSprite() {
		return mSprite;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionType = 0;
		mSprite.mSolid = true;

		mBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTombStone());
		mBody.setAnchorPoint(0, 0);
		mSprite.addChild(mBody, 1);
		mSprite.setContentSize(mBody.contentSize().width, mBody.contentSize().height);
	}

	@Override
	public boolean onTouchTap(float xGround, float yGround) {
		mDragX = 0;
		mDragY = 0;
		return true;
	}

	@Override
	public void onTouchDragBy(float dX, float dY) {
		mDragX += dX;
		mDragY += dY;
	}

	@Override
	public void onTouchRelease() {
		if (mDragX * mDragX + mDragY * mDragY > TOUCH_TAP_TOLERANCE)
			return;
		showDialog();
	}

	private String getCauseText() {
		switch (mCause) {
		// Any cause code not listed here shows the cold text.
		case -1: return ResHandler.getString(R.string.T_CAUSE_OF_DEATH_LIGHTNING);
		case 1: return ResHandler.getString(R.string.T_CAUSE_OF_DEATH_HEAT);
		case 2: return ResHandler.getString(R.string.T_CAUSE_OF_DEATH_HUNGER);
		case 3: return ResHandler.getString(R.string.T_CAUSE_OF_DEATH_POISON);
		case 4: return ResHandler.getString(R.string.T_CAUSE_OF_DEATH_THIRST);
		default: return ResHandler.getString(R.string.T_CAUSE_OF_DEATH_COLD);
		}
	}

	/** The dialog is built on the UI thread; the resurrection runs back on the GL thread. */
	private void showDialog() {
		final Main a = mScene.getMain();
		// The name line is shown only when the name was visible on the dead sheep.
		final String message = (mNameVisible ? mName + "\n" : "") + getCauseText();
		// Android dialogs must be built on the UI thread. The message is worked out beforehand on
		// the calling thread.
		a.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(a);
				builder.setTitle(R.string.T_TOMB_TITLE);
				builder.setMessage(message);
				builder.setPositiveButton(mGender == ISheepPermissions.GENDER_FEMALE ? R.string.T_RESURRECT_HER : R.string.T_RESURRECT_HIM,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The scene is changed on the GL thread, so resurrect is queued onto it
						// instead of running in the click handler.
						CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
							public void run() {
								resurrect();
							}
						});
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.T_MENU_BACK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	private void resurrect() {
		// If the tombstone has already left the scene, for example after an earlier resurrection
		// from another open dialog, no second sheep is made.
		if (mSprite.parent() == null)
			return;
		Sheep sheep = new Sheep(mScene.requestSheepGraphics(mSheepType), mScene.mItemFrameSupply, mScene, mSheepType);
		sheep.init();
		sheep.respawnAt(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y, RESURRECT_FLY_HEIGHT);
		// The stored name is restored only if it was visible and the new sheep accepts it.
		if (mNameVisible && sheep.setName(mName))
			sheep.setNameVisible(true);
		mScene.addSheep(sheep);

		Sounds.getInstance().playSoundRandom(Sounds.LIST_RESURRECT, false, mSprite, 1.0f, 0.0f, 90);
		mScene.challengeController.addSuccess(54);
		// Removing the tombstone comes last because the sound and the spawn position still use
		// mSprite.
		mScene.removeItem(mSprite);
	}

	@Override
	public short getType() {
		return 15;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// The order of the five fields must match read exactly.
		out.writeUTF(mName);
		out.writeBoolean(mNameVisible);
		out.writeInt(mSheepType);
		out.writeInt(mGender);
		out.writeInt(mCause);
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		mName = in.readUTF();
		mNameVisible = in.readBoolean();
		mSheepType = in.readInt();
		mGender = in.readInt();
		mCause = in.readInt();
	}
}
