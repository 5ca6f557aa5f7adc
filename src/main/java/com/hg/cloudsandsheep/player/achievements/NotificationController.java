package com.hg.cloudsandsheep.player.achievements;

import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Controls all notifications in the game and distributes them to the right
 * position in the notification display.
 * 
 */
public class NotificationController {
	PastureScene mScene;
	
	public NotificationDisplay display;

	public NotificationController(PastureScene scene) {
		mScene = scene;
		
		display = new NotificationDisplay(scene); 
	}
	
	public void updateFlockSize(int flockSize) {
		mScene.qBar.onChange();
		// Runs on every update. Both unlock calls repeat as long as their condition holds.
		if( flockSize == 0 ){
			mScene.signManager.unlockSign(17);
		}
		
		//checks for flockSize >= 8
		if(flockSize >= 8){
			mScene.signManager.unlockSign(4);
		}
	}

	/**
	 * Update the toss values so we can check for toss challenges.
	 * 
	 * @param fallingSpeedX velocity in horizontal dimension  
	 * @param fallingSpeedY velocity in vertical dimension 
	 * @param worldX X world position of the toss.
	 * @param worldY Y world position of the toss.
	 * @param maxHeight the height of the toss.
	 */
	public void updateToss(float fallingSpeedX, float fallingSpeedY, float worldX, float worldY, float maxHeight) {
		
		// challenge 1
		if( Math.abs(fallingSpeedX) > 50 
				&& maxHeight > 10 ) {
			mScene.signManager.solveSign(1, worldX, worldY, maxHeight);
		}
		
		// challenge 2
		if(Math.abs(fallingSpeedX) > 70 && maxHeight > 20)
		{
			mScene.challengeController.addSuccess(1);
		}
	}

	public void clear() {
	}

	public void readBlock(byte[] block) throws IOException {
		
		ByteArrayInputStream bais = new ByteArrayInputStream(block);
		DataInputStream dis = new DataInputStream(bais);
		
		// Block format: repeated [true, int size, short type, size bytes of data], ended by false.
		// An empty array throws EOFException here.
		boolean blockContinue = dis.readBoolean();
		while (blockContinue) {
			// loop all
			
			// 1. read length
			int size = dis.readInt();
			
			// 2. read type
			short type = dis.readShort();
			
			// 3. read remaining bytes
			byte curBuf[] = new byte[size];
			dis.read(curBuf);

			// 4. create specific object, according to type
			NotificationPopup noti;
			
			switch (type) {
			case 1:
				
				noti = new NotificationChallengeWin(this, mScene);
				break;
				
			case 2:
				
				noti = new NotificationItemUnlock(this);
				break;
				
			case 3:
				
				noti = new NotificationGiftReceived(this);
				break;
				
			case 4:
				
				noti = new NotificationPremiumGift(this);
				break;
				
			// An unknown type still consumes its bytes and is loaded as a plain NotificationPopup,
			// so later entries stay aligned.
			default:
				noti = new NotificationPopup(this);
				break;
			}

			// 5. read data from byte array
			ByteArrayInputStream curBais = new ByteArrayInputStream(curBuf);
			DataInputStream curDis = new DataInputStream(curBais);
			
			noti.read(curDis);
			
			// 6. insert to cycle of the display
			this.display.appendNotification(noti);
			
			// 7. check if we continue
			blockContinue = dis.readBoolean();

		}
		
	}

	public byte[] saveBlock() throws IOException {

		/**
		 * 1. Data structure
		 * 
		 * boolean :: continue -- at start of each iteration: is true, and if all bytes written this flag is false
		 * int countRestBytes -- remaining bytes for current notification, unknown at start
		 * short type -- type of notification
		 * data for notification -- remaining bytes
		 */
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		// Saving starts from the current notification and follows next(). With no current
		// notification, only the final false is written.
		NotificationPopup noti = this.display.getCurrentNotification();

		while( noti != null ) {
			
			// 1. flag that another notification follows
			dos.writeBoolean(true);
			
			// 2. store data of current notification
			ByteArrayOutputStream curBaos = new ByteArrayOutputStream();
			DataOutputStream curDos = new DataOutputStream(curBaos);
			
			// 2.1 collect data of notification
			noti.store(curDos);
			
			byte curBuf[] = curBaos.toByteArray();

			// The length is only known after store(), which is why each notification is first
			// written to its own buffer.
			dos.writeInt(curBuf.length);
			
			// type of the notification
			dos.writeShort(noti.getType());
			
			// then the data from the notification
			dos.write(curBuf);
			
			/*
			 * Fetch next .. null if last notification is processed.
			 */
			noti = noti.next();
			
		}
		
		dos.writeBoolean(false);
		
		/*
		 * return array
		 */
		byte[] block = baos.toByteArray();
		return block;
	}
}
