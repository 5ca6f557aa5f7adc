package com.hg.cloudsandsheep.saves;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveGame {
	// KEY CONSTANTS
	/**
	 * Reference key for objects that could not be assigned to any key.
	 */
	public static final int KEY_NONE = 0;

	//OBJECTS
	/**
	 * Reference key for Sheep objects.
	 */
	public static final int KEY_SHEEP = 1;
	/**
	 * Reference key for Prop objects.
	 */
	public static final int KEY_PROP = 2;
	/**
	 * Reference key for Cloud objects.
	 */
	public static final int KEY_CLOUD = 3;
	/**
	 * Reference key for Sunray objects.
	 */
	public static final int KEY_SUNRAY = 4;

	//CONTROLLER/MANAGER
	/**
	 * Reference key for the Background object.
	 */
	public static final int KEY_BACKGROUND = 5;
	/**
	 * Reference key for the BreedingController.
	 */
	public static final int KEY_BREEDSHEEP = 7;
	/**
	 * Reference key for the DeathController.
	 */
	public static final int KEY_DYINGSHEEP = 8;
	/**
	 * Reference key for the PastureScene.
	 */
	public static final int KEY_SCENE = 9;
	/**
	 * Reference key for the ObjectList.
	 */
	public static final int KEY_OBJECTLIST = 10;
	/**
	 * Reference key for the SheepMind.
	 */
	public static final int KEY_SHEEPMIND = 11;
	/**
	 * Reference key for the achievement controller.
	 */
	public static final int KEY_ACHIEVEMENT_CONTROL = 12;
	/**
	 * Reference key for the SignManager.
	 */
	public static final int KEY_SIGNS = 13;
	/**
	 * Reference key for the ItemController.
	 */
	public static final int KEY_ITEM = 14;
	/**
	 * Reference key for the permission manager.
	 */
	public static final int KEY_FLOCK_PERMISSIONS = 15;
	/**
	 * Reference key for the quickbar shortcut manager.
	 */
	public static final int KEY_QUICKBAR = 16;
	/**
	 * Reference key for the item upgrade priority system.
	 */
	public static final int KEY_ITEMS_PERMISSIONS = 17;
	/**
	 * Reference key for the challenge controller.
	 */
	public static final int KEY_CHALLENGE = 18;
	/**
	 * Reference key for the score system.
	 */
	public static final int KEY_HAPPYPOINTS = 19;
	/**
	 * Reference key for the LevelController.
	 */
	public static final int KEY_LEVELCONTROL = 20;
	/**
	 * Reference key for the SheepTracker.
	 */
	public static final int KEY_SHEEP_TRACKER = 21;
	/**
	 * Reference key for the ShopGUI.
	 */
	public static final int KEY_SHOPGUI = 22;

	// VERSION CODES
	/**
	 * Reference version code for savegame blocks with the &quot;vanilla&quot; format.
	 */
	public static final int VERSION_CODE_VANILLA = 1;
	
	
	/**
	 * Reference version code for savegame blocks with goblet switch additions.
	 */
	public static final int VERSION_CODE_GOBLET = 2;
	
	/**
	 * Reference version code for savegame blocks with EM additions.
	 */
	public static final int VERSION_CODE_EM = 4;
	
	//header format: size|key// 2byte|2byte// 4byte

	private void writeBlock(OutputStream stream, IPastureObject obj) throws IOException {
		// Each object is serialized to memory first so its length is known before the header is
		// written. If obj.write throws, nothing of this block reaches the outer stream.
		ByteArrayOutputStream objStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(objStream);
		
		obj.write(dataStream);
		
		byte[] objBytes = objStream.toByteArray();
		// The header is four bytes, little-endian: size low, size high, key low, key high.
		// OutputStream.write keeps only the low 8 bits of its argument, so size 300 is written as
		// 44, 1, and bits above 16 are not stored.
		int size = objBytes.length;
		
		//block size
		stream.write(size);
		stream.write(size>>8);
		
		// saving key
		int key = obj.getSaveKey();
		stream.write(key);
		stream.write(key>>8);
		
		// writing data
		stream.write(objBytes);
	}
	
	/**
	 * Writes one block per object, in list order. An IOException ends the loop, and the bytes of
	 * the blocks completed so far are returned. The scene argument is not used.
	 */
	public byte[] write(PastureScene scene, ArrayList<IPastureObject> list) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			for (IPastureObject obj : list){
				writeBlock(stream, obj);
			}
		} catch (IOException e) {
		}
		return stream.toByteArray();
	}
	public static class SaveBlock {
		IPastureObject object;
		byte[] data;
	}
	/**
	 * Reads one header and its payload. The key is rebuilt as low + high * 256, so the bytes 2, 0
	 * give KEY_PROP. The instance comes from scene.createProperInstance and may be null.
	 */
	private SaveBlock readBlock(InputStream stream, PastureScene scene) throws IOException {
		SaveBlock result = new SaveBlock();
		
		
		int[] smallBuf = new int[2];
		for (int i=0; i<smallBuf.length; i++){
			smallBuf[i] = stream.read();
		}
		int size = smallBuf[0] + (smallBuf[1] << 8);
		
		for (int i=0; i<smallBuf.length; i++){
			smallBuf[i] = stream.read();
		}
		int key = smallBuf[0] + (smallBuf[1] << 8);
		
		result.data = new byte[size];
		stream.read(result.data);
		result.object = scene.createProperInstance(key);
		
		return result;
	}
	/**
	 * Works in two passes. Every block is split off and its instance created before read is called
	 * on any object. Blocks are taken until the buffer has no bytes left.
	 */
	public void read(byte[] buffer, PastureScene scene, ArrayList<IPastureObject> resultList) throws IOException {
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		
		ArrayList<SaveBlock> blocks = new ArrayList<SaveGame.SaveBlock>();
		while (stream.available() > 0){
			blocks.add(readBlock(stream, scene));
		}
		
		for (SaveBlock block: blocks){
			// Blocks with no instance are skipped. An object joins resultList only if its read
			// returns true without throwing. Otherwise it is dropped and the remaining blocks
			// still load, in saved order.
			if (block.object != null){
				boolean success;
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(block.data));
					success = block.object.read(in);
					if (success){
						resultList.add(block.object);
					}
				} catch (IOException e) {
				}
				// The payload is released once its block has been processed.
				block.data = null;
			}
		}
		blocks.clear();
	}
}
