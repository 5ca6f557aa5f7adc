/*
 * Spatial hashing for collision tests: the pasture is split along x into strips of fixed width,
 * each holding one object list per layer, plus a separate shadow layer with one list per strip.
 * Objects register through positionUpdate, which records their strips in a CollisionInfo or
 * CollisionInfoExtended; the caller must keep that record and pass it back on the next update and
 * to remove. checkCollisions tests only objects that share a strip, using a prepared circle or
 * line helper, and reports each hit to both objects through onCollide. externalCollision and
 * getBestFreeChunkId read the same strips without changing them.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A system to check collision quickly between a lot of ICollisionObject.
 *
 */
public class CollisionChecker {
	/**
	 * Only objects in this layer act as sources in checkCollisions; objects in other layers are
	 * tested only against them or against the shadow layer.
	 */
	public static final int LAYER_DEFAULT = 0;
	
	/**
	 * Multiplies the vertical gap in the collision tests, so shapes behave as ellipses half as
	 * tall as wide: two circles of radius 5 touch at a dx below 10, but at a dy only below 5.
	 */
	public static final float COLLISION_Y_WEIGHT = 2;
	
	/**
	 * Special CollisionInfo object used with positionUpdate.
	 * Forces an update.
	 */
	public static final CollisionInfo JUST_SPAWNED = new CollisionInfo();
	
	/**
	 * Special CollisionInfoExtended object used with positionUpdate.
	 * Forces an update.
	 */
	public static final CollisionInfoExtended JUST_SPAWNED_EXT = new CollisionInfoExtended();

	
	/**
	 * Record for positionUpdate on the main layers: one main strip from the object's centre, and
	 * at most one neighbouring off strip when the radius reaches past the strip edge; -1 in either
	 * field means no strip.
	 */
	public static class CollisionInfo {
		static final int NON_ID = -1;
		int mainChunkId = NON_ID;
		int offChunkId = NON_ID;
	}
	
	/**
	 * Record for the range-based positionUpdate: the last position, radius and type passed in, and
	 * the set of strip indices the object sits in, which the next update diffs against.
	 */
	public static class CollisionInfoExtended {
		float worldX;
		float worldY;
		float radius;
		int type;
		/**
		 * main chunk + off chunks
		 */
		HashSet<Integer> chunkIds = new HashSet<Integer>();
	}

	
	/**
	 * Strip width in world units; a strip index is floor(x / width) + 1, so index 0 lies left of x
	 * = 0.
	 */
	final float mWorldChunkWidth;
	/**
	 * Contains chunks - layers - objects
	 */
	private ArrayList<ArrayList<ArrayList<ICollisionObject>>> mWorldChunks;
	private PastureScene mScene;

	/**
	 * Strips covering the pasture width plus one border strip at each end; a width of 1000 with
	 * strip width 100 gives 12 strips, 0 and 11 being borders. Main ids are clamped to
	 * 1..mChunkCount-2, so border lists fill only through off strips.
	 */
	int mChunkCount;
	
	/**
	 * One object list per strip, with the same count and indexing as the main layers;
	 * checkCollisions tests its objects against the main layers' objects in the same strip.
	 */
	public class SecondaryLayer {
		ArrayList<ArrayList<ICollisionObject>> mSubWorldChunks;
		SecondaryLayer(){
			mSubWorldChunks = new ArrayList<ArrayList<ICollisionObject>>(mChunkCount);
			
			for (int i=0; i<mChunkCount; i++){
				ArrayList<ICollisionObject> chunk = new ArrayList<ICollisionObject>();				
				mSubWorldChunks.add(chunk);				
			}
		}

		/**
		 * Works like the outer range-based positionUpdate, but position, radius and type come from
		 * the arguments rather than the object. A null info gets a fresh record, which must be
		 * kept for later updates and remove.
		 */
		public CollisionInfoExtended positionUpdate(ICollisionObject obj, float worldX, float worldY,
				float radius, int type, CollisionInfoExtended info) {
			if (info == null){
				info = new CollisionInfoExtended();
			}			
			info.worldX = worldX; 
			info.worldY = worldY;
			info.radius = radius;
			info.type = type;
			
			// Covers every strip from the left to the right edge of the radius; x 250, radius 120
			// and width 100 give floor(1.3)+1 = 2 to floor(3.7)+1 = 4, so strips 2, 3 and 4.
			int startId = Math.round((float)Math.floor((info.worldX-info.radius)/getWorldChunkWidth())) + 1;
			int endId = Math.round((float)Math.floor((info.worldX+info.radius)/getWorldChunkWidth())) + 1;
			startId = Math.max(1, Math.min(startId, mChunkCount-2));
			endId = Math.max(1, Math.min(endId, mChunkCount-2));
			
			
			// Drops strips outside the new range first, removing through the iterator so the set
			// can change while it is walked; strips kept from the last update are left alone.
			Iterator<Integer> iterate = info.chunkIds.iterator();
			while(iterate.hasNext()){
				int i = iterate.next();
				if ((i < startId) || (i > endId)){
					//chunk no longer visible
					mSubWorldChunks.get(i).remove(obj);
					iterate.remove();
				}
			}
			
			// Adds only strips missing from the set, so an object that has not moved changes no
			// lists.
			for (int i=startId; i<=endId; i++){
				if (!info.chunkIds.contains(i)){
					//new chunk
					info.chunkIds.add(i);
					mSubWorldChunks.get(i).add(obj);
				}
			}	
			return info;
		}
		/**
		 * Takes the object out of each recorded strip and empties the set, so the record can later
		 * be passed to positionUpdate to register the object again.
		 */
		public void remove(ICollisionObject obj, CollisionInfoExtended info) {
			
			for(int i : info.chunkIds){
				if ((i >= 0) && (i < mSubWorldChunks.size())){
					mSubWorldChunks.get(i).remove(obj);
				}
			}
			info.chunkIds.clear();
		}
		
		/**
		 * Unlike positionUpdate, clamps to 0..mChunkCount-1, so an offset can reach the border
		 * strips; offset shifts the result by whole strips.
		 */
		public ArrayList<ICollisionObject> getChunkFor(float worldX, int offset) {
			
			int id = Math.round((float)Math.floor((worldX) / mWorldChunkWidth))+1 + offset;
			id = Math.max(0, Math.min(id, mChunkCount-1));
			
			return mSubWorldChunks.get(id);
		}
	}	
	/**
	 * Built at the end of the constructor, after mChunkCount is set, since SecondaryLayer sizes
	 * its lists from it.
	 */
	private SecondaryLayer mShadowLayer;

	
	/**
	 * Internal interface to abstract different types of collisions.
	 *
	 */
	private interface ICollisionCheck {
		/**
		 * Caches the source's position and radius in the helper's fields, which collides reads;
		 * prepare must run before the collides calls for each new source.
		 */
		void prepare(ICollisionObject base);
		boolean collides(ICollisionObject target);
	}
	
	public SecondaryLayer getShadowLayer(){
		return mShadowLayer;
	}
	
	/**
	 * Creates a new collision checker.
	 * @param pastureScene
	 * @param chunkWidth
	 * @param layerCount
	 */
	public CollisionChecker(PastureScene pastureScene, float chunkWidth, int layerCount){
		mWorldChunkWidth = chunkWidth;
		mScene = pastureScene;
		
		mChunkCount = Math.round((float)Math.ceil((mScene.getPastureWidth() / getWorldChunkWidth()))) + 2;
		mWorldChunks = new ArrayList<ArrayList<ArrayList<ICollisionObject>>>(mChunkCount);
		
		for (int i=0; i<mChunkCount; i++){
			ArrayList<ArrayList<ICollisionObject>> chunk = new ArrayList<ArrayList<ICollisionObject>>();
			mWorldChunks.add(chunk);
			for (int layer = 0; layer < layerCount; layer++) {
				chunk.add(new ArrayList<ICollisionObject>());				
			}
		}
		
		mShadowLayer = new SecondaryLayer();
	}
	/**
	 * Performs the collision checking.
	 */
	public void checkCollisions(){
		int chunkIndex = 0;
		
		int wc_n = mWorldChunks.size();
		for (int wc_i = 0; wc_i < wc_n; wc_i++) {
			ArrayList<ArrayList<ICollisionObject>> layeredChunk = mWorldChunks.get(wc_i);
			
			ArrayList<ICollisionObject> chunk = layeredChunk.get(LAYER_DEFAULT);
			ArrayList<ICollisionObject> shadowChunk = mShadowLayer.mSubWorldChunks.get(chunkIndex);
			// The index grows before the border test, so 1 marks strip 0 and the list size marks
			// the last strip; objects held there as off strips are not tested in this pass.
			chunkIndex++;
			// the first and last chunks are border chunks and are skipped
			if ((chunkIndex == 1) || (chunkIndex == mShadowLayer.mSubWorldChunks.size())){
				continue;
			}
			
			// 1st order collision (between members of the same layer)
			for (int index = chunk.size()-1 ; index >= 0 ; index--){
				// Walks backwards and pairs each source only with lower indices, so each pair in
				// the default layer is tested once per strip; two objects sharing two strips are
				// reported in each.
				ICollisionObject source = chunk.get(index);
				
				ICollisionCheck helper = null;
				
				// Type 0 is a circle and 1 a line; any other type gets no helper, so it is never a
				// source, and as a target it matches nothing.
				switch (source.getCollisionType()) {
				case 0: // circle
					helper = mCircleBase;
					break;
				case 1: // line
					helper = mLineBase;
					break;
				}
				
				if (helper != null){
					helper.prepare(source);
					for (int collIndex = index-1 ; collIndex >= 0 ; collIndex--){
						ICollisionObject target = chunk.get(collIndex);	
						if (helper.collides(target)){
							source.onCollide(target);
							target.onCollide(source);
						}
					}
					
					int n = layeredChunk.size();
					// Layer 0 sources are also tested against every object in layers 1 and up;
					// those layers are never tested against each other.
					for (int i = 1; i < n; i++) {
	
						ArrayList<ICollisionObject> subChunk = layeredChunk.get(i);
						
						int sub_n = subChunk.size();
						for (int sub_i = 0; sub_i < sub_n; sub_i++) {
							ICollisionObject target = subChunk.get(sub_i);
							
							if (helper.collides(target)){
								source.onCollide(target);
								target.onCollide(source);
							}					
						}						
					}
					// to shadow layer
					int shadow_n = shadowChunk.size();
					for (int shadow_i = 0; shadow_i < shadow_n; shadow_i++) {
						ICollisionObject target = shadowChunk.get(shadow_i);						
						
						if (helper.collides(target)){
							source.onCollide(target);
							target.onCollide(source);
						}
					}

				}					
			}
			
			// 2nd order collision (between members of different layers)
			int n = layeredChunk.size();
			// Second pass: each upper layer against the shadow strip, which layer 0 sources
			// already met above.
			for (int i = 1; i < n; i++) {

				ArrayList<ICollisionObject> subChunk = layeredChunk.get(i);
				
				ArrayList<ICollisionObject> chunkA;
				ArrayList<ICollisionObject> chunkB;
				
				// Uses the shorter list as sources so prepare runs fewer times; onCollide is still
				// called on both objects.
				if (subChunk.size() > shadowChunk.size()) { 
					chunkA = shadowChunk ;
					chunkB = subChunk;
				} else {
					chunkA = subChunk;
					chunkB = shadowChunk;
				}
				
				int sub_n = chunkA.size();
				for (int sub_i = 0; sub_i < sub_n; sub_i++) {
					ICollisionObject source = chunkA.get(sub_i);
					
					ICollisionCheck helper = null;
					
					switch (source.getCollisionType()) {
					case 0: // circle
						helper = mCircleBase;
						break;
					case 1: // line
						helper = mLineBase;
						break;
					}	
					
					if (helper != null){
						helper.prepare(source);
						
						int shadow_n = chunkB.size();
						for (int shadow_i = 0; shadow_i < shadow_n; shadow_i++) {
							ICollisionObject target = chunkB.get(shadow_i);
							
							if (helper.collides(target)){
								source.onCollide(target);
								target.onCollide(source);
							}	
						}							
					}			
				}
			}
		}
	}
	
	/**
	 * Checks external collision between the specified world point and 
	 * the objects of the specified layer.
	 * @param worldX
	 * @param worldY
	 * @param radius
	 * @param yWeight
	 * @param layer
	 * @return
	 */
	public ArrayList<ICollisionObject> externalCollision(float worldX, float worldY,
			float radius, float yWeight, int layer) {		
		ArrayList<ICollisionObject> result = new ArrayList<ICollisionObject>();
		ArrayList<ICollisionObject> chunk;
		int collision_n;
		
		// Steps one strip width at a time from one strip left of the radius to one strip right of
		// it; x 250, radius 10 and width 100 sample 140, 240 and 340, so strips 2, 3 and 4.
		// getChunkFor clamps, so near the ends a strip may be read twice.
		float currentX = worldX - radius - getWorldChunkWidth();
		do {			
			chunk = getChunkFor(currentX, 0).get(layer);			
			float squareRadius = radius * radius;
			collision_n = chunk.size();
			for (int collIndex = collision_n-1 ; collIndex >= 0 ; collIndex--){
				ICollisionObject target = chunk.get(collIndex);	
				
				CGGeometry.CGPoint targetPos = target.getWorldPosition();
				float targetSqR = target.getSquareRadius();
				float targetR = target.getRadius();				
				
				float dx = targetPos.x - worldX;
				// The y gap is scaled by the caller's yWeight on top of COLLISION_Y_WEIGHT; a
				// yWeight of 0 ignores height.
				float dy = (targetPos.y - worldY) * COLLISION_Y_WEIGHT * yWeight;
				
				boolean collision = false;
				
				switch (target.getCollisionType()) {
				case 0: // circle
					
					float distSq = dx*dx + dy*dy;
					
					// Expanded form of distSq < (radius + targetR)^2; radius 10 and target radius
					// 5 give a threshold of 225, so a centre distance under 15.
					if (distSq < radius*2*targetR + squareRadius + targetSqR){
						collision = true;
					} else {
						collision = false;
					}
					break;

				case 1: // line
					// A line target is a horizontal segment of half-length targetR centred on its
					// position: within the radius vertically, it hits when the point lies over the
					// segment, and otherwise only if the nearest end is within the radius.
					if (Math.abs(dy) < radius){
						if (Math.abs(dx) < targetR){		
							collision = true;
						} else if (Math.abs(dx) < targetR+radius){
							//handle circle hitting edge
							if (dx < 0){
								// Measures dx from the nearer end; targetR 20, radius 10, dx 25
								// and dy 4 give dx 5 and distSq 41, below 100, so it hits.
								dx += targetR;
							} else {
								dx -= targetR;
							}
							distSq = dx*dx + dy*dy;
							
							if (distSq < squareRadius){
								collision = true;								
							} else {
								collision = false;
							}
						}
					} else {
						collision = false;
					}
					break;
				}
				if (collision) {
					// An object held in both a main and an off strip, or in a strip read twice,
					// would otherwise be added again.
					if (!result.contains(target)){
						result.add(target);
					}
				}
			}
			
			currentX += getWorldChunkWidth();
		} while (currentX <= worldX + radius + getWorldChunkWidth());
		
		return result;
	}
	
	/**
	 * Looks for the best free chunk in the current world with at least the specified size.
	 * @param minSize
	 * @param layer
	 * @return
	 */
	public float getBestFreeChunkId(int minSize, int layer) {
		// Scans all strips, borders included, for runs of empty lists in the layer; on a tie the
		// earlier run wins, since only a strictly longer run replaces the best.
		int startChunk = -1;
		int bestStartChunk = -1;
		int bestFreeSize = -1;
		int freeSize = 0;
		
		if (minSize < 1){
			return -1;
		}
		
		int n = mWorldChunks.size();
		for (int i = 0; i < n; i++) {
			// check for free chunk in current layer
			ArrayList<ICollisionObject> chunk = mWorldChunks.get(i).get(layer);
			
			if (chunk.isEmpty() == true) {
				if (startChunk == -1){
					// new free space
					startChunk = i;
					freeSize = 1;
				} else {
					freeSize++;
				}
			} else {
				
				if (freeSize > bestFreeSize){
					bestFreeSize = freeSize;
					bestStartChunk = startChunk;
				}
				startChunk = -1;
				freeSize = 0;
			}
		}
		
		// A run reaching the last strip is never closed inside the loop, so it is compared here.
		if (freeSize > bestFreeSize){
			bestFreeSize = freeSize;
			bestStartChunk = startChunk;
		}
		
		if (bestFreeSize >= minSize){
			// Returns the run's midpoint in strip-index units, not a world x; empty strips 4 to 8
			// give 4 + 5 * 0.5 = 6.5. A longest run shorter than minSize gives -1.
			return bestStartChunk + (bestFreeSize * 0.5f);
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns the index of the chunk for the specified x coordinate.
	 * @param worldX
	 * @return
	 */
	public int getChunkId(float worldX){
		int newId = Math.round((float)Math.floor((worldX) / getWorldChunkWidth()))+1;
		newId = Math.max(1, Math.min(newId, mChunkCount-2));
		
		return newId;
	}
	
	/**
	 * Updates the chunks that the specified object is in, based on its position.
	 * @param obj
	 * @param info
	 * @param layer
	 * @return
	 */
	public CollisionInfo positionUpdate(ICollisionObject obj,
			CollisionInfo info, int layer) {
		// The shared JUST_SPAWNED record is swapped for a fresh one and never written to; the
		// fresh record's -1 ids make every strip count as new.
		if (info == JUST_SPAWNED){
			info = new CollisionInfo();
		}
		
		int oldMain = info.mainChunkId;
		int oldOff = info.offChunkId;
		
		// new ids
		
		CGGeometry.CGPoint pos = obj.getWorldPosition();
		
		int newId = Math.round((float)Math.floor((pos.x) / getWorldChunkWidth()))+1;
		newId = Math.max(1, Math.min(newId, mChunkCount-2));
		// Offset of x inside its strip, used to see whether the radius spills into a neighbour; x
		// 250, width 100 and radius 60 give main strip 3 and remains 50, below 60, so off strip 2.
		float remains = pos.x % getWorldChunkWidth();
		
		// adding to new chunks
		if (newId != oldMain &&
			newId != oldOff){
			// New strips are added before old ones are removed, and only when not already held, so
			// this call never gives a strip a second copy.
			ArrayList<ICollisionObject> curChunk = mWorldChunks.get(newId).get(layer);
			curChunk.add(obj);
		}
		int newOff = -1;
		float r = obj.getRadius();
		// At most one neighbour is taken, on the side the radius spills over; newOff is not
		// clamped, so it can be a border strip.
		if (remains < r) {
			newOff = newId - 1;	
		} else if (remains > getWorldChunkWidth()-r){
			newOff = newId + 1;
		}
		if ((newOff != -1) && 
			 newOff != oldMain &&
			 newOff != oldOff){
			ArrayList<ICollisionObject> curChunk = mWorldChunks.get(newOff).get(layer);
			curChunk.add(obj);
		}
		
		// adopting new values
		info.mainChunkId = newId;
		info.offChunkId = newOff;
		
		// removing from out-chunks
		if (oldMain != -1 &&
			oldMain != newId &&
			oldMain != newOff){
			// An old strip is dropped only if neither new id still covers it.
			ArrayList<ICollisionObject> curChunk = mWorldChunks.get(oldMain).get(layer);
			curChunk.remove(obj);
		}
		
		if (oldOff != -1 &&
			oldOff != newId &&
			oldOff != newOff){
			ArrayList<ICollisionObject> curChunk = mWorldChunks.get(oldOff).get(layer);
			curChunk.remove(obj);
		}
		
		return info;
	}

	/**
	 * Removes the specified object from the chunks it was stored in.
	 * @param obj
	 * @param info
	 * @param layer
	 */
	public void remove(ICollisionObject obj, CollisionInfo info, int layer) {
		// Skips the shared JUST_SPAWNED record, which was never registered in any strip.
		if (info != JUST_SPAWNED){
			if (info.mainChunkId != -1){
				mWorldChunks.get(info.mainChunkId).get(layer).remove(obj);
			}
			if (info.offChunkId != -1){
				mWorldChunks.get(info.offChunkId).get(layer).remove(obj);
			}
		}
	}
	
	/**
	 * Updates the chunks that the specified object is in, covering every chunk
	 * touched by its radius.
	 * @param obj
	 * @param info
	 * @param layer
	 * @return
	 */
	public CollisionInfoExtended positionUpdate(ICollisionObject obj,
			CollisionInfoExtended info, int layer) {
		
		// Same range-diff scheme as SecondaryLayer.positionUpdate, but position, radius and type
		// are read from the object, and the shared JUST_SPAWNED_EXT record is also swapped for a
		// fresh one, so it is never modified.
		if ((info == null) || (info == JUST_SPAWNED_EXT)) { 
			info = new CollisionInfoExtended();
		}
		
		CGGeometry.CGPoint pos = obj.getWorldPosition();
		info.worldX = pos.x; 
		info.worldY = pos.y;
		info.radius = obj.getRadius();
		info.type = obj.getCollisionType();
		
		int startId = Math.round((float)Math.floor((info.worldX-info.radius)/getWorldChunkWidth())) + 1;
		int endId = Math.round((float)Math.floor((info.worldX+info.radius)/getWorldChunkWidth())) + 1;
		startId = Math.max(1, Math.min(startId, mChunkCount-2));
		endId = Math.max(1, Math.min(endId, mChunkCount-2));
		
		
		Iterator<Integer> iterate = info.chunkIds.iterator();
		while(iterate.hasNext()){
			int i = iterate.next();
			if ((i < startId) || (i > endId)){
				//chunk no longer visible
				mWorldChunks.get(i).get(layer).remove(obj);
				iterate.remove();
			}
		}
		
		for (int i=startId; i<=endId; i++){
			if (!info.chunkIds.contains(i)){
				//new chunk
				info.chunkIds.add(i);
				mWorldChunks.get(i).get(layer).add(obj);
			}
		}		
		
		return info;
	}

	/**
	 * Removes the specified object from the chunks it was stored in.
	 * @param obj
	 * @param info
	 * @param layer
	 */
	public void remove(ICollisionObject obj, CollisionInfoExtended info, int layer) {
		
		// Unlike SecondaryLayer.remove, indices are not range checked; positionUpdate stores them
		// clamped to 1..mChunkCount-2.
		for(int i : info.chunkIds){
			mWorldChunks.get(i).get(layer).remove(obj);
		}
		info.chunkIds.clear();
	}

	/**
	 * Returns the chunk for the specified world X value.
	 * @param worldX
	 * @param offset
	 * @return
	 */
	public ArrayList<ArrayList<ICollisionObject>> getChunkFor(float worldX, int offset) {
		
		int id = Math.round((float)Math.floor((worldX) / getWorldChunkWidth()))+1 + offset;
		// Clamped to 0..mChunkCount-1, so any x, even off the pasture, maps to an existing strip,
		// border strips included.
		id = Math.max(0, Math.min(id, mChunkCount-1));
		
		return mWorldChunks.get(id);
	}

	/**
	 * Returns the main chunk associated with the specified CollisionInfo object.
	 * @param info
	 * @return
	 */
	public ArrayList<ArrayList<ICollisionObject>> getMainChunk(CollisionInfo info){
		// Null for a record with no main strip; otherwise every layer of that strip.
		return (info.mainChunkId != -1) ? mWorldChunks.get(info.mainChunkId) : null;
	}
	
	/**
	 * Returns the off chunk associated with the specified CollisionInfo object.
	 * @param info
	 * @return
	 */
	public ArrayList<ArrayList<ICollisionObject>> getOffChunk(CollisionInfo info){
		return (info.offChunkId != -1) ? mWorldChunks.get(info.offChunkId) : null;	
	}

	public float getWorldChunkWidth() {
		return mWorldChunkWidth;
	}
	
	
	/**
	 * Circle base collision check.
	 */
	private ICollisionCheck mCircleBase = new ICollisionCheck() {
		// Set by prepare; valid only for the source prepared last.
		CGGeometry.CGPoint mBasePos;
		float mBaseR;
		float mBaseSqR;
		
		@Override
		public void prepare(ICollisionObject base) {
			mBasePos = base.getWorldPosition();
			mBaseSqR = base.getSquareRadius();
			mBaseR = base.getRadius();
		}

		@Override
		public boolean collides(ICollisionObject target) {
			boolean result = false;
			
			CGGeometry.CGPoint targetPos = target.getWorldPosition();
			float targetR = target.getRadius();
			
			float dx = targetPos.x - mBasePos.x;
			float dy = (targetPos.y - mBasePos.y) * COLLISION_Y_WEIGHT;
			
			switch (target.getCollisionType()) {
			case 0: // circle
				
				float targetSqR = target.getSquareRadius();
				
				float distSq = dx*dx + dy*dy;
				
				// Same expanded (r1 + r2)^2 test as externalCollision, with the y gap weighted by
				// COLLISION_Y_WEIGHT alone.
				if (distSq < mBaseSqR + mBaseR*2*targetR + targetSqR){
					result = true;
				} else {
					result = false;
				}
				break;

			case 1: // line
				// A circle source meets a line target as in externalCollision: inside the band of
				// the circle's radius over the segment, or within that radius of the nearest end.
				if (Math.abs(dy) < mBaseR){
					if (Math.abs(dx) < targetR){		
						result = true;
					} else if (Math.abs(dx) < targetR+mBaseR){
						//handle circle hitting edge
						if (dx < 0){
							dx += targetR;
						} else {
							dx -= targetR;
						}
						distSq = dx*dx + dy*dy;
						
						if (distSq < mBaseSqR){
							result = true;								
						} else {
							result = false;
						}
					}
				} else {
					result = false;
				}
				break;
			}
			
			return result;
		}		
	};
	/**
	 * Line base collision check.
	 */
	private ICollisionCheck mLineBase = new ICollisionCheck() {
		CGGeometry.CGPoint mBasePos;
		float mBaseRadius;
		
		@Override
		public void prepare(ICollisionObject base) {
			mBasePos = base.getWorldPosition();
			mBaseRadius = base.getRadius();
		}

		@Override
		public boolean collides(ICollisionObject target) {
			boolean result = false;
			
			CGGeometry.CGPoint targetPos = target.getWorldPosition();
			float targetRadius = target.getRadius();
			
			// Mirrors the circle-source line case with roles swapped: the circle's radius bounds
			// the weighted y gap and the line's half-length bounds dx.
			float dy = (targetPos.y - mBasePos.y) * COLLISION_Y_WEIGHT;	
			switch (target.getCollisionType()) {
			case 0: // circle
				if (Math.abs(dy) < targetRadius){
					float dx = targetPos.x - mBasePos.x;
					
					if (Math.abs(dx) < mBaseRadius){
						result = true;
					} else if (Math.abs(dx) < mBaseRadius+targetRadius){
						//handle circle hitting edge
						if (dx < 0){
							dx += mBaseRadius;
						} else {
							dx -= mBaseRadius;
						}
						float distSq = dx*dx + dy*dy;
						
						if (distSq < target.getSquareRadius()){
							result = true;								
						} else {
							result = false;
						}
					}
				} else {
					result = false;
				}
				break;

			case 1: // line
				// Two lines meet only when their unweighted y values differ by less than 1 and
				// their half-lengths overlap along x; half-lengths 20 and 10 meet at an x gap
				// under 30.
				if (Math.abs(targetPos.y - mBasePos.y) < 1){
					if (Math.abs(targetPos.x - mBasePos.x) < mBaseRadius + targetRadius){
						result = true;
					} else {
						result = false;
					}
				}
				break;
			}
			
			return result;
		}		
	};
}
