/*
 * Drives one sheep's needs, health and choice of behaviour. Each frame, update first applies
 * damage from extreme needs. It then shifts the need values by what the sheep is doing and where
 * it stands, lowers affection and decays the per-plan intelligence. When the running Plan's update
 * returns 1, 2 or 3, it ends that plan and picks the best-rated plan from the set that PlanFactory
 * built. Plan ratings are fed by emoticon values computed from the needs, and plan ids index both
 * that set and the intelligence array. decideCollisionAction maps touched objects to ACTION_*
 * codes, and storeTo and restoreFrom save the needs, health and intelligence in one fixed order.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.scenes.EmoticonManager;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class SheepMind {

	/**
	 * getCurrentCondition tests conditions in priority order, not in this numeric order; the
	 * stored value also decides which needs updateNeeds lets change.
	 */
	public static final int CONDITION_NONE = 0;
	public static final int CONDITION_LOW_HEALTH = 1;
	public static final int CONDITION_HUNGER = 2;
	public static final int CONDITION_OVERFED = 3;
	public static final int CONDITION_APATHY = 4;
	public static final int CONDITION_LOVE = 5;
	public static final int CONDITION_THIRSTY = 6;
	public static final int CONDITION_OVERDRUNK = 7;
	public static final int CONDITION_TIRED = 8;
	public static final int CONDITION_HYPERACTIVE = 9;
	public static final int CONDITION_POISONED = 10;
	public static final int CONDITION_IMMUNE = 11;
	public static final int CONDITION_SHIVERING = 12;
	public static final int CONDITION_OVERHEATED = 13;
	public static final int CONDITION_CHARGED = 14;

	/**
	 * Action codes returned by decideCollisionAction; some are also passed straight to setPlan as
	 * plan ids, such as ACTION_SNUGGLE and ACTION_NONE.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_EAT = 1;
	public static final int ACTION_SNUGGLE = 2;
	public static final int ACTION_DRINK = 3;
	public static final int ACTION_SUN = 4;
	public static final int ACTION_PANIC = 5;
	public static final int ACTION_POOL = 6;
	public static final int ACTION_DANCE = 7;
	public static final int ACTION_TRAMPOLINE = 8;
	public static final int ACTION_RING_OF_FIRE = 9;
	public static final int ACTION_SNUGGLE_TOY = 10;

	/**
	 * Indices into the array built by getReasonOfDeath, with REASON_DEATH_COUNT as its length; -1
	 * is also what getBestDeathValue returns when no reason qualifies.
	 */
	public static final int REASON_DEATH_LIGHTNING = -1;
	public static final int REASON_DEATH_FROZEN = 0;
	public static final int REASON_DEATH_HEAT = 1;
	public static final int REASON_DEATH_HUNGER = 2;
	public static final int REASON_DEATH_POISON = 3;
	public static final int REASON_DEATH_THIRST = 4;
	public static final int REASON_DEATH_COUNT = 5;


	/**
	 * Value a plan's getEmoticon may return to show nothing; getNextEmoticon turns it into 0.
	 */
	static final int EMOTICON_IGNORE = -1;

	public static final int	RESOLUTION_BOUNCE = 0;
	public static final int	RESOLUTION_WAIT = 1;
	public static final int RESOLUTION_IGNORE = 2;

	Sheep mSheep;
	Plan mPlan;
	/**
	 * Key of mPlan in mPlanSet and index into mPlanIntelligence, so it must stay below 12; setPlan
	 * keeps mPlan and this id in step.
	 */
	int mPlanId;
	Map<Integer, Plan> mPlanSet;
	
	/**
	 * While true, decideCollisionAction returns ACTION_NONE for every object; the constructor and
	 * informUserAction set it.
	 */
	boolean mUserInteraction = false;
	/**
	 * Set by setGuessUserIntent and consumed by the next selectPlan, which then starts plan 4
	 * instead of rating plans.
	 */
	private boolean mGuessUserIntent = false;
	boolean mExecutingUserIntent = false;

	protected int mCondition = CONDITION_NONE;
	/**
	 * Need values are centred on 0. Beyond -50 or 50 they raise a condition, and below -90 (-50
	 * for poison) updateHealth takes health away every frame; heat also does damage above 90.
	 */
	float mNeedFood = 0.0f;
	float mNeedDrink = 0.0f;
	float mNeedSocial = 0.0f;
	float mNeedEnergy = 0.0f;
	float mNeedPoisoned = 0.0f;
	float mNeedHeat = 0.0f;
	float mNeedCharged = 0.0f;
	
	/**
	 * When true, update leaves the plan untouched for that frame, while needs and health still
	 * change.
	 */
	boolean mIsBusy = false;
	float mHealth = HEALTH_START;
	float mDrench = 0;
    /**
     * Learned bonus per plan id, each entry between 0 and 1, passed to the plan's rating and
     * start; mIntelligence holds the sum of all entries, capped at INTELLIGENCE_MAXIMUM.
     */
    float[] mPlanIntelligence;
    float mIntelligence = 0;

    /**
     * Item chosen for the pool, trampoline, dance or ring of fire; decideCollisionAction compares
     * later collisions against it.
     */
    ItemSprite mInteractItem;
    public Sheep mSignificantOther = null;
    public ItemToySheep mToySheep = null;

    /**
     * Time gathered since the last intelligence decay step.
     */
    private float mTimerInt = 0;
    
	/**
	 * Mirrors whether health is below 50, so the scene's injured-sheep count gets exactly one add
	 * and one remove per stretch of injury.
	 */
	private boolean mInjured = false;

    static final String[] conditionNames = { "CONDITION_NONE", "CONDITION_LOW_HEALTH", "CONDITION_HUNGER", "CONDITION_OVERFED", 
		"CONDITION_APATHY", "CONDITION_LOVE", "CONDITION_THIRSTY", "CONDITION_OVERDRUNK", "CONDITION_TIRED", "CONDITION_HYPERACTIVE",
		"CONDITION_POISONED", "CONDITION_IMMUNE", "CONDITION_SHIVERING", "CONDITION_OVERHEATED", "CONDITION_CHARGED"};

	/**
	 * Last two emoticon ids shown, newest at index 0.
	 */
	private int[] mRecentShownEmoticons = new int[2];
	/**
	 * Goblet values: food, drink and energy are only raised to these, while poison, heat and
	 * charge are set to them outright.
	 */
	public static final float GOBLET_FOOD_SATURATION = 75.0f;
	public static final float GOBLET_DRINK_SATURATION = 75.0f;
	public static final float GOBLET_AFFECTION_SATURATION = 15.0f;
	public static final float GOBLET_ENERGY_SATURATION = 80.0f;
	public static final float GOBLET_POISON_SATURATION = 50.0f;
	public static final float GOBLET_HEAT_SATURATION = 0.0f;
	public static final float GOBLET_CHARGE_SATURATION = -50.0f;
	
	// Number range: 0 = bad, 100 = good
	static final float HEALTH_MINIMUM = 0.0f;
	static final float HEALTH_MAXIMUM = 100.0f;
	public static final float RATING_FOR_EXTREME_CONDITION = 0.5f;
	
	/**
	 * Total learned intelligence over all plans may not exceed 3. Each plan may hold at most 1,
	 * and each rewarded plan gains 0.4.
	 */
	public static final float INTELLIGENCE_MAXIMUM = 3.0f;
	public static final float INTELLIGENCE_GAIN = 0.4f;
	public static final float INTELLIGENCE_LOSS_PER_SECOND = 0.05f;

	/**
	 * Per-second rates that are public and not final, so a change applies to every sheep at once.
	 */
	public static float HUNGER_LOSS_PER_SECOND = 0.275f;
	public static float THIRST_LOSS_PER_SECOND = 0.25f;
	public static float SOCIAL_LOSS_PER_SECOND = 0.02f;
	public static float ENERGY_LOSS_PER_SECOND = 0.125f;
	public static float POISON_DAMAGE_FACTOR = 0.1f;
	public static float POISON_DECAY = 1.0f;
	public static float HEAT_GAIN_PER_SECOND = 0.2f;
	
	static final float HEALT_GAINED_WHILE_SLEEPING = 0.2f;

	private static final float HEALTH_START = 100.0f;
	/**
	 * Emoticon strengths from 0 to 100, indexed by emoticon id. Index 0 doubles as a flag: it is
	 * -1 after a fresh calculation and 0 when getNextEmoticon marks the values as stale.
	 */
	private float[] mEmoticonValue = new float[10];
	
	static final float DRENCH_FROM_RAIN = 0.2f;
	static final float DRENCH_FROM_SUN = -0.01f;
	static final float DRENCH_FROM_SUNRAY = -0.2f;
	static final float DRENCH_FROM_SHADOW = -0.001f;
	static final float DRENCH_MINIMUM = 0.5f;
	static final float DRENCH_UPDATE_BOOST = 0.1f;
	
	/**
	 * Need values below this border start costing health; for heat the same border is also used
	 * mirrored, so heat above 90 hurts too.
	 */
	private static final int NEEDVALUE_DAMAGE_BORDER = -90;
	private static final int NEEDVALUE_DAMAGE_BORDER_POISON = -50;

	/* ---------------------------------------------------------------------- */
	/* Functions (SheepMind )                                                 */
	/* ---------------------------------------------------------------------- */

	public SheepMind( Sheep sheep ) {
		mSheep = sheep;

		// PlanFactory.preparePlans builds the set of plans, keyed by plan id
		mPlanSet = PlanFactory.preparePlans(sheep);  //--- Plan Setup
		// One slot per plan id; selectPlan reads a slot for each key of mPlanSet, so plan ids must
		// lie in 0 to 11.
		mPlanIntelligence = new float[12];
		for (int i = 0; i < mPlanIntelligence.length; ++i) {
			mPlanIntelligence[i] = 0;
		}
		// Starts in plan 2, the same plan informUserAction starts, with user interaction on, so at
		// first no collision triggers an action.
		setPlan(ACTION_SNUGGLE);
		mUserInteraction = true;
	}
	
	/**
	 * The factor rises by 1% per point of energy above 25 and is capped at 1.3: energy 45 gives
	 * 1.2, and anything from 55 up gives 1.3. The ring of fire plan always uses 2.
	 */
	float getSpeedFactor() {
		float speed = 1.0f;
		if (mPlanId == ACTION_RING_OF_FIRE) {
			speed = 2.0f;
		} else if (mNeedEnergy > 25.0f) {
			float slowness = 0.01f * (mNeedEnergy - 25.0f); 
			speed = Math.min(1.3f, 1.0f + slowness);
		}
		return speed;
	}

	/**
	 * Works out a change per need for this frame from the sheep's state. It then applies only the
	 * changes the current condition allows, and finally lets the flock permissions limit every
	 * value.
	 */
	private void updateNeeds(float dt) {
		// Needs.

		float foodChange = 0.0f;
		float drinkChange = 0.0f;
		float socialChange = 0.0f;
		float energyChange = 0.0f;
		float poisonChange = 0.0f;
		float heatChange = 0.0f;
		float chargeChange = 0.0f;
		
		// Charge rises by 1 per second when dry and falls by 1 when drenched, plus another 1 per
		// second while angry.
		if (mSheep.canChargeFlash(mSheep.getType())) {
			if (isDrenched()) {
				chargeChange -= 1.0f * dt;
			} else {
				chargeChange += 1.0f * dt;
			}
			if (mSheep.isAngry()) {
				chargeChange += 1.0f * dt;
			}
		}
		// --- Actions
		PropSprite food = mSheep.getConsumeObject();
		// A consume object sets food, drink and poison from its prop. The poison factor is
		// negated, so a positive factor pushes mNeedPoisoned down.
		if (food != null) {
			// Absorb food/water from nearby food/water.
			foodChange = food.prop.getFoodFactor() * dt;
			drinkChange = food.prop.getWaterFactor() * dt;
			poisonChange = -food.prop.getPoisonFactor() * dt;

			// Drinking while heat is above 25 cools the sheep by 3 per second; because heatChange
			// is then non-zero, the shadow and sun rules below are skipped.
			if (drinkChange > 0 && mNeedHeat > 25) {
				heatChange = -15 * HEAT_GAIN_PER_SECOND * dt;
			}
			if (!mSheep.isAngry()) {
				if (mSheep.canLove(mSheep.getType())) {
					socialChange = food.prop.getFlowerFactor() * dt;
				}
			} else {
				// An angry sheep at food gains affection through changeAffection instead of
				// getting the prop's flower-based social change.
				mSheep.changeAffection(5.0f/3.0f * dt, 0);
			}
			
		} else if (!mSheep.isEating()) {
			 // Standard hunger and thirst (incl. exhaustion) loss.
			foodChange = -HUNGER_LOSS_PER_SECOND * dt;
			// Only reached when nothing is being consumed and the sheep is not eating; eating
			// without a consume object changes none of these needs.
			socialChange = -SOCIAL_LOSS_PER_SECOND * dt;
			drinkChange = -THIRST_LOSS_PER_SECOND * dt;
		}
		// Poison drifts back toward neutral at 1 per second, but only on frames with no poison
		// intake.
		if (mNeedPoisoned < 0 && poisonChange == 0) {
			// purging process, being able to get back to neutral
			poisonChange = POISON_DECAY * dt;
		}

		// Sleep restores 0.625 energy per second; idling costs 0.0625, walking 0.25 and anything
		// else 0.125.
		if (mSheep.isSleeping()) {
			energyChange = 5 * ENERGY_LOSS_PER_SECOND * dt;
		} else if (mSheep.isIdling()) {
			energyChange = -0.5f * ENERGY_LOSS_PER_SECOND * dt;
		} else if (mSheep.isMovingOnGround()) {
			energyChange = -2 * ENERGY_LOSS_PER_SECOND * dt;
		} else {
			energyChange = -ENERGY_LOSS_PER_SECOND * dt;
		}

		// Shadow cools by 1 per second while heat is positive and by 0.4 otherwise. A sunray warms
		// by 4, 1.6 or 0.8 per second, faster the colder the sheep is. Anywhere else, heat creeps
		// up by 0.2.
		if (heatChange == 0) { // no factor already added; check for shadow and sun
			if (mSheep.mInShadow) {
				if (mNeedHeat > 0) {
					heatChange = -5 * HEAT_GAIN_PER_SECOND * dt;
				} else {
					heatChange = -2 * HEAT_GAIN_PER_SECOND * dt;
				}
			} else if (mSheep.mInSunray) {
				if (mNeedHeat < -50) {
					heatChange = 20 * HEAT_GAIN_PER_SECOND * dt;
				} else if (mNeedHeat < 0) {
					heatChange = 8 * HEAT_GAIN_PER_SECOND * dt;
				} else {
					heatChange = 4 * HEAT_GAIN_PER_SECOND * dt;
				}
			} else {
				heatChange = 1 * HEAT_GAIN_PER_SECOND * dt;
			}
		}
		
		// Kissing sheep spend social need at 20 per second, but only while it is above -20.
		if ((mSignificantOther != null || mToySheep != null) && mSheep.isKissing()) {
			mSheep.changeAffection(5.0f/6.0f * dt, 0);
			if (mNeedSocial > -20.0f) {
				socialChange = -20.0f * dt;
			}
		}
		
		// mood factors
		if (mSheep.isPooled()) {
			// Pool and dance override the earlier choices. The pool stops food and social change
			// and adds drink at 1 per second; dancing burns 0.375 energy per second.
			foodChange = 0.0f;
			socialChange = 0.0f;
			if (mNeedHeat > 0) {
				heatChange = - 4 * HEAT_GAIN_PER_SECOND * dt;
			}
			drinkChange = 4 * THIRST_LOSS_PER_SECOND * dt;
		} else if (mSheep.isDancing()) {
			foodChange = 0.0f;
			socialChange = 0.0f;
			energyChange = - 3 * ENERGY_LOSS_PER_SECOND * dt;
		}
		// the active condition decides which needs change
		switch (mCondition) {
			// These four conditions freeze energy, heat and charge.
			case CONDITION_HUNGER:
			case CONDITION_OVERFED:
			case CONDITION_THIRSTY:
			case CONDITION_OVERDRUNK:
				mNeedFood += foodChange;
				mNeedDrink += drinkChange;
				mNeedPoisoned += poisonChange;
				mNeedSocial += socialChange;
				break;
			// Love falls through to the default case after the extra loss of 3 per second.
			case CONDITION_LOVE:
				if (mSheep.isAngry() && mNeedSocial > 0) { // fast loss of affection to prevent animation from spamming
					mNeedSocial -= 3.0f * dt;
				}
			default:
				mNeedSocial += socialChange;
				mNeedEnergy += energyChange;
				mNeedPoisoned += poisonChange;
				if (!mSheep.isSleeping()) { // while asleep, charge and heat stay; food and drink drift towards -75
					mNeedCharged += chargeChange;
					mNeedHeat += heatChange;
					mNeedFood += foodChange;
					mNeedDrink += drinkChange;
				} else {
					// Example: while asleep, food at -40 drops by 0.1375 per second and food at
					// -80 rises by the same, so it settles near -75.
					if (mNeedFood > -75.0f) {
						mNeedFood -= 0.5f * HUNGER_LOSS_PER_SECOND * dt;
					} else {
						mNeedFood += 0.5f * HUNGER_LOSS_PER_SECOND * dt;
					}
					if (mNeedDrink > -75.0f) {
						mNeedDrink -= 0.5f * THIRST_LOSS_PER_SECOND * dt;
					} else {
						mNeedDrink += 0.5f * THIRST_LOSS_PER_SECOND * dt;
					}
				}
				updateNeedsByDrench(dt);
				break;
			// Tired and hyperactive change only energy.
			case CONDITION_TIRED:
			case CONDITION_HYPERACTIVE:
				mNeedEnergy += energyChange;
				break;
			// Overheated falls through to the heat update after the drench update, so both apply;
			// shivering applies the heat change alone.
			case CONDITION_OVERHEATED:
				updateNeedsByDrench(dt);
			case CONDITION_SHIVERING:
				mNeedHeat += heatChange;
				break;
		}
		
		// Every need passes through the flock permissions after the update, whichever case ran.
		FlockPermissions fp = mSheep.mScene.flockPermissions;
		mNeedSocial = fp.limitNeedSocial(mNeedSocial, dt);
		mNeedEnergy = fp.limitNeedEnergy(mNeedEnergy, dt);
		mNeedFood = fp.limitNeedFood(mNeedFood, dt);
		mNeedDrink = fp.limitNeedDrink(mNeedDrink, dt);
		mNeedPoisoned = fp.limitNeedPoisoned(mNeedPoisoned, dt);
		mNeedHeat = fp.limitNeedHeat(mNeedHeat, dt);
		mNeedCharged = fp.limitNeedCharged(mNeedCharged, dt);
	}

	/**
	 * Acts only when drench is strictly above DRENCH_MINIMUM, unlike isDrenched, which also counts
	 * the minimum itself. Example: drench 1.0 in rain with positive heat costs 5 heat and 10
	 * social per second.
	 */
	private void updateNeedsByDrench(float dt) {
		if (mDrench > DRENCH_MINIMUM) {
			if (mSheep.mRainedOn) {
				if (mNeedHeat > 0) {
					mNeedHeat -= 5.0f * mDrench * dt;
				}
				if (mNeedSocial > 0) {
					mNeedSocial -= 10.0f * mDrench * dt;
				}
			} else {
				if (mNeedHeat > 0) {
					mNeedHeat -= 2.0f * mDrench * dt;
				} else {
					mNeedHeat -= mDrench * 0.5f * dt;
				}
				if (mNeedSocial > 0) {
					mNeedSocial -= 1.0f * mDrench * dt;
				}
			}
		}
	}

	/**
	 * Reduces affection when health is low, when food, drink, poison or heat fall below -50,
	 * or when heat rises above 50.
	 */
	private void updateAffectionByNeeds(float dt) {
		// Affect affection grade based on health.
		float factor = 0.0f;
		// factor is overwritten, not summed, so the last matching check wins. A happy sheep with
		// low health loses affection at 5 per second, unless a need check below resets the rate to
		// 5/3.
		if (mHealth < 30) {
			if(mSheep.isHappy()) {
				factor = -5.0f * dt;
			} else {
				factor = -5.0f/3.0f * dt;
			}
		}

		if (mNeedFood < -50.0f) {
			factor = -5.0f/3.0f * dt;
		}
		if (mNeedDrink < -50.0f) {
			factor = -5.0f/3.0f * dt;
		}
		if (mNeedPoisoned < -50.0f) {
			factor = -5.0f/3.0f * dt;
		}
		if (mNeedHeat < -50.0f) {
			factor = -5.0f/3.0f * dt;
		}
		if (mNeedHeat > 50.0f) {
			factor = -5.0f/3.0f * dt;
		}
		
		mSheep.changeAffection(factor, 0);
	}
	
	private void updateIntelligence(float dt) {
		// Let plan intelligence decay, checked every half second
            mTimerInt += dt;
            // Decay uses the whole gathered time; for example, 0.6 seconds lowers an entry of 0.4
            // to 0.37. Entries at zero are skipped, and mIntelligence is rebuilt from the rest.
            if (mTimerInt > 0.5f) {
                    dt = mTimerInt;
                    mTimerInt = 0;

                    float sum = 0.0f;
                    for (int i = 0; i < 12; ++i) {
                            float intel = mPlanIntelligence[i]; 
                            if (intel > 0.0f) {
                                    intel -= INTELLIGENCE_LOSS_PER_SECOND * dt;
                                    if (intel < 0.0f) {
                                            intel = 0.0f;
                                    }
                                    sum += intel;
                                    mPlanIntelligence[i] = intel;
                            }
                    }
                    mIntelligence = sum;
            }
    }
	
	public void update( float dt ) {
		
		// Immune sheep skip every update, including health damage and plan progress.
		if (mSheep.isImmune()) {
			return;
		}
				
		// Health growth and loss.
		updateHealth(dt);
		// Health is updated before needs, so this frame's damage is judged on last frame's need
		// values.
		updateNeeds(dt);
		updateAffectionByNeeds(dt);
		updateIntelligence(dt);
		
		// Accomplish the plan.
		if (!mIsBusy) {
			// Result 1, 2 or 3 ends the plan and picks another; result 2 also stops the same plan
			// from being picked again at once.
			int result = mPlan.update(dt);
			switch (result) {
				case 1:
				case 2:
				case 3:
					selectPlan(result);
					break;
			}
		}
	}
	
	/**
	 * Clamps health to 0..100; updateHealth and triggerItem assign mHealth directly and so skip
	 * this clamp.
	 */
	public void changeHealth(float amount) {
		mHealth += amount;
		mHealth = Math.max(HEALTH_MINIMUM, Math.min(mHealth, HEALTH_MAXIMUM));
	}

	public void reduceHealthBy(float amount) {
		changeHealth(-amount);

	}

	public void gainHealthBy(float amount) {
		changeHealth(amount);
	}


	/**
	 * Energy is capped at 100 from above only.
	 */
	public void gainEnergyBy(float amount) {
		mNeedEnergy += amount;
		mNeedEnergy = Math.min(mNeedEnergy, HEALTH_MAXIMUM);
	}
	
	/**
	 * Damage grows with how far the value is past the border: with food at -100, border -90 and
	 * factor dt, health drops by 10 per second.
	 */
	private void inflictDamageByNeed(float value, float borderValue, float factor) {
		if (value < borderValue) {
			mHealth += (value - borderValue) * factor;
		}
	}
	
	private void updateHealth(float dt) {
		inflictDamageByNeed(mNeedFood, NEEDVALUE_DAMAGE_BORDER, 1.0f * dt);
		inflictDamageByNeed(mNeedDrink, NEEDVALUE_DAMAGE_BORDER, 1.0f * dt);
		inflictDamageByNeed(mNeedPoisoned, NEEDVALUE_DAMAGE_BORDER_POISON, SheepMind.POISON_DAMAGE_FACTOR * dt);
		inflictDamageByNeed(mNeedHeat, NEEDVALUE_DAMAGE_BORDER, 0.5f * dt);
		// Negating heat reuses the lower border for the upper side: heat 95 becomes -95, which is
		// 5 below -90.
		inflictDamageByNeed(-mNeedHeat, NEEDVALUE_DAMAGE_BORDER, 0.5f * dt);
		
		// If health's too low: we die.
		if ((mHealth <= HEALTH_MINIMUM) && ( mSheep.getScreenOffsetY() == 0 ) ) { // offset 0 -> on ground
			mSheep.die();
			// A dying injured sheep is taken off the injured count here, since the else branch
			// below does not run for it.
			if (mInjured) {
				mSheep.mScene.sheepTracker.removeInjuredSheep();
			}
		} else {
			// If a sheep is eating, it will regain some health, too.
			PropSprite prop = mSheep.getConsumeObject();
			// Health regained from a consume object is the prop's health factor per second, scaled
			// by dt.
			if (mHealth < HEALTH_MAXIMUM && prop != null) {
				mHealth += prop.prop.getHealthFactor() * dt;
			}
			
			// The flag is compared with the threshold every frame, so the tracker sees one add
			// when health falls below 50 and one remove when it climbs back.
			if (mInjured != (mHealth < 50.0f)) {
				if (mInjured) {
					mInjured = false;
					mSheep.mScene.sheepTracker.removeInjuredSheep();
				} else {
					mInjured = true;
					mSheep.mScene.sheepTracker.addInjuredSheep();
				}
			}
		}
	}

	public int getCondition() {
		return mCondition;
	}

	/**
	 * Checks run in a fixed priority and the first match wins: low health beats a charge above 50,
	 * which beats hunger, and so on down to heat. Example: food -60 with drink -70 yields
	 * CONDITION_HUNGER. Besides returning a value, the poisoned branch also unlocks sign 15 each
	 * time it is reached.
	 */
	protected int getCurrentCondition() {
		int condition = CONDITION_NONE;
		
		// find the dominant condition
		if (mHealth < 30.000002f) {
			condition = CONDITION_LOW_HEALTH;
		} else if (mNeedCharged > 50.0f) {
			condition = CONDITION_CHARGED; 
		} else if (mNeedFood < -50) {
			condition = CONDITION_HUNGER;
		} else if (mNeedFood > 50) {
			condition = CONDITION_OVERFED;
		} else if (mNeedDrink < -50) {
			condition = CONDITION_THIRSTY;
		} else if (mNeedDrink > 50) {
			condition = CONDITION_OVERDRUNK;
		} else if (mNeedSocial < -50) {
			condition = CONDITION_APATHY;
		} else if (mNeedSocial > 50) {
			condition = CONDITION_LOVE;
		} else if (mNeedEnergy < -50) {
			condition = CONDITION_TIRED;
		} else if (mNeedEnergy > 50) {
			condition = CONDITION_HYPERACTIVE;
		} else if (mNeedPoisoned < -50) {
			mSheep.mScene.signManager.unlockSign(15);
			condition = CONDITION_POISONED; 
		} else if (mNeedPoisoned > 50) {
			condition = CONDITION_IMMUNE;
		} else if (mNeedHeat < -50) {
			condition = CONDITION_SHIVERING;
		} else if (mNeedHeat > 50) {
			condition = CONDITION_OVERHEATED;
		}

		return condition;
	}

	/**
	 * Maps the finished plan's action to the plan id that earns intelligence: eat and drink map to
	 * 1, snuggle and flower release to 3, toy snuggling to 11, and anything else to 4, which means
	 * no mapping.
	 */
	private int retrieveGuessIntentPlanId() {

		int action = ACTION_NONE;
		
		if (mPlan instanceof PlanGuessIntent) {
			action = ((PlanGuessIntent)mPlan).getAction(); 
		} else if (mPlan instanceof PlanFlowerRelease) {
			action = ACTION_SNUGGLE;
		} else if (mPlan instanceof PlanFindToySheep) {
			action = ACTION_SNUGGLE_TOY;
		}
		
		int planId = 4;
		
		switch(action) {
		case ACTION_NONE: break;
		case ACTION_EAT:
			planId = 1;
			break;
		case ACTION_SNUGGLE: 
			planId = 3;
			break;
		case ACTION_DRINK: 
			planId = 1;
			break;
		case ACTION_SUN: break;
		case ACTION_PANIC: break;
		case ACTION_POOL: break;
		case ACTION_DANCE: break;
		case ACTION_TRAMPOLINE: break;
		case ACTION_RING_OF_FIRE: break;
		case ACTION_SNUGGLE_TOY: 
			planId = 11;
			break;
		}
		
		return planId;
	}
	
	/**
	 * planId must be 0 to 11. Example: a total of 2.8 with this plan at 0.2 and a rating of 0.4
	 * would give the plan 0.6 and a total of 3.2, so the plan gets 0.4 and the total ends at
	 * exactly 3.
	 */
	public void addPlanIntelligence(int planId, float rating) {
            // Add an amount of intelligence to the wanted plan without crossing the marks.
            float formerIntel = mPlanIntelligence[planId]; 

            float addedIntel = formerIntel + rating;
            if (addedIntel > 1.0f) {
                    addedIntel = 1.0f;
            }
            if ((mIntelligence - formerIntel) + addedIntel > INTELLIGENCE_MAXIMUM) {
                    addedIntel = INTELLIGENCE_MAXIMUM - mIntelligence + formerIntel;
            }
            mIntelligence = (mIntelligence - formerIntel) + addedIntel; 
            mPlanIntelligence[planId] = addedIntel;
    }
	
	/**
	 * Ends the current plan and reads its end value: 4 rewards the plan with intelligence, and 2
	 * skips the plan 4 remapping. It then either starts plan 4 for a pending guessed intent or
	 * rates every plan and starts the best one.
	 */
	private void selectPlan(int previousResult) {
		int endValue = mPlan.end();
		
		if (endValue != 2) {
			// When plan 4 finished, the reward goes to the plan whose action it carried out, and
			// any mapped id counts as a success.
			if (mPlanId == 4) {
				mPlanId = retrieveGuessIntentPlanId();
				if (mPlanId != 4) {
					endValue = 4;
				}
			}
		}

		if (endValue == 4) {
			addPlanIntelligence(mPlanId, INTELLIGENCE_GAIN);
		}
		
		if (mGuessUserIntent) { // execute the guessed user intent, unless this is a baby
			mGuessUserIntent = false;
			if (!mSheep.isBaby()) {
				mExecutingUserIntent = true;
				setPlan(4);
				mPlan.start(0);
				return;
			} 
		}
		{
			mExecutingUserIntent = false;
	
			calculateEmoticonValues();
	
			// A plan must beat EmoticonManager.RATE_REQUIREMENT to be chosen; babies rate nothing
			// and always fall back to plan 0.
			float bestRating = EmoticonManager.RATE_REQUIREMENT;
			float baseIntelligence = 0.0f;
			int bestPlanId = 0;
			Plan bestPlan = null;
			
			if (!mSheep.isBaby()) {
				for (int planId : mPlanSet.keySet()) {
					Plan plan = mPlanSet.get(planId);
					float intelligence = mPlanIntelligence[planId];
					float rating = plan.calculateRating(mEmoticonValue, intelligence);    
					if ((rating > bestRating) && !((plan == mPlan) && (previousResult == 2))) { // a plan that just aborted is not selected again right away
						bestPlanId = planId;
						bestPlan = plan;
						bestRating = rating;
						baseIntelligence = intelligence;
					}
					
				}
			}

			// Plan 0 is the fallback and starts with no intelligence bonus.
			if (bestPlan == null) {
				bestPlan = mPlanSet.get(0);
				bestPlanId = 0; 
			}

			mPlan = bestPlan;
			mPlanId = bestPlanId;
			mPlan.start(baseIntelligence);
		}
	}

	/**
	 * Stores the new condition and returns true only when it differs from the stored one.
	 */
	public boolean updateCondition() {
		int condition = getCurrentCondition();
		
		boolean changed = false; 
		if (condition != mCondition) {
			mCondition = condition;
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Returns the first matching action. Item checks may return early; if none does, food and
	 * water props are tried, and then other sheep and sunrays.
	 */
	public int decideCollisionAction(ICollisionObject collObject) {
		int action = SheepMind.ACTION_NONE;

		boolean ignoreObjects = mUserInteraction;
		
		// can't interact with objects while doing something forced by the user
		if(!ignoreObjects){
			// try to interact with an item
			if (collObject instanceof ItemSprite) {
				ItemSprite item = ((ItemSprite)collObject);
				if (collObject == mInteractItem) {
					// test interaction with already selected item
					if (mInteractItem.gameItem instanceof ItemPool && (((ItemPool) mInteractItem.gameItem).getSheep() == null )) {
						return ACTION_POOL;
					} else if (mInteractItem.gameItem instanceof ItemTrampoline ) {
						return ACTION_TRAMPOLINE;
					}
				} else if (mPlanId == 0) { // only while idle
					// find new interaction item 
		    		if (item.gameItem instanceof ItemPool && (((ItemPool) item.gameItem).getSheep() == null ) && (mNeedDrink < -25 || mNeedHeat > 50) ) {
		    			mInteractItem = item;
		    			return ACTION_POOL;
		    		} else if (item.gameItem instanceof ItemTrampoline && mNeedPoisoned > -60) {
		    			mInteractItem = item;
						return ACTION_TRAMPOLINE;
					}
				} else if (item.gameItem instanceof ItemToySheep && ((ItemToySheep)item.gameItem).getInteractor() == mSheep && mNeedSocial > 0) { // keep snuggling the own toy while the social need is positive
					return ACTION_SNUGGLE_TOY; 
				}
			} else if (collObject instanceof ItemGramophone.SoundArea) {
				ItemSprite item = ((ItemGramophone.SoundArea)collObject).getSoundObject();
				if (item == mInteractItem) { // dance to the selected gramophone
					// A squared distance of at least 1200 means about 34.6 units or more from the
					// gramophone, so a sheep right on top of it does not start dancing.
					float sqrOffsetX = mInteractItem.getWorldPosition().x - (mSheep.getWorldPosition().x);
					float sqrOffsetY = mInteractItem.getWorldPosition().y - (mSheep.getWorldPosition().y);
					float sqrDistance = sqrOffsetX * sqrOffsetX + sqrOffsetY * sqrOffsetY;
					
					if ((mInteractItem.gameItem instanceof ItemGramophone && ((ItemGramophone)mInteractItem.gameItem).isPlaying()) && (!mSheep.isDancing() && !mSheep.wasDancing()) && sqrDistance >= 1200 ) {
						return ACTION_DANCE;
					}
				} else { // find new nearby dance floor
					float sqrOffsetX = item.getWorldPosition().x - (mSheep.getWorldPosition().x);
					float sqrOffsetY = item.getWorldPosition().y - (mSheep.getWorldPosition().y);
					float sqrDistance = sqrOffsetX * sqrOffsetX + sqrOffsetY * sqrOffsetY;
					if (mPlanId == 0 && item.gameItem instanceof ItemGramophone && ((ItemGramophone)item.gameItem).isPlaying() && 
							mNeedEnergy > -50 && mSheep.getAffectionState() != 2 &&
							!mSheep.isDancing() && !mSheep.wasDancing() && sqrDistance >= 1200 ) {
						mInteractItem = item;
						return ACTION_DANCE;
					}
				}
			} else if (collObject instanceof ItemRingOfFire.CollisionArea) {
				ItemSprite item = ((ItemRingOfFire.CollisionArea) collObject).getCollisionObject();
				if (mPlanId == 0 && item.gameItem instanceof ItemRingOfFire && mNeedEnergy > -50 && mSheep.getAffectionState() != 2) {
	    			mInteractItem = item;
					return ACTION_RING_OF_FIRE;
				}
			} else if (collObject instanceof ItemToySheep.LoveArea) {
				ItemSprite item = ((ItemToySheep.LoveArea) collObject).getObject();
				ItemToySheep toy = (ItemToySheep)(item.gameItem);
				if (mNeedSocial > 0 && !toy.isInUse() && mSheep.mMind.mSignificantOther == null) {
					return ACTION_SNUGGLE_TOY;
				}
			}
			
			CGGeometry.CGPoint worldPos = mSheep.getWorldPosition();
			
			if( collObject instanceof PropSprite ) {	 
				// prevent eating the wrong item
				if( mSheep.mConsumeObject != null && mSheep.mConsumeObject != collObject ) {
					return ACTION_NONE;
				}
				
				// Get environment.
				float foodSupply = ((PropSprite) collObject).prop.getFoodSupply();
				// A prop feeds the sheep only if its supply exceeds the need plus 75; for example,
				// food at -30 needs a supply above 45. Water is tested only when that food test
				// fails.
				float waterSupply = ((PropSprite) collObject).prop.getWaterSupply();
		
				// Food supply.
				if( foodSupply > 0 && foodSupply > mNeedFood + 75 ) {
					// Direction's correct, check distance.
					CGGeometry.CGPoint collObjPos = collObject.getWorldPosition();
					float dX = collObjPos.x - worldPos.x;
					float dY = collObjPos.y - worldPos.y;
					// Eating happens only from the side: for a prop 40 wide, the sheep must be at
					// least 30 away horizontally, with a vertical gap under a third of the
					// horizontal one.
					if( Math.abs( dX ) >= ( ( ( (PropSprite) collObject ).contentSize().width / 2 + 20 ) * 0.75f ) && Math.abs( dX ) * 0.33f > Math.abs( dY ) ) {
						return ACTION_EAT;
					}
					
				} else 
				// Water supply.
				if( waterSupply > 0 && waterSupply > mNeedDrink + 75 ) {
					// Direction's correct, check distance.
					CGGeometry.CGPoint collObjPos = collObject.getWorldPosition();
					float dX = collObjPos.x - worldPos.x;
					float dY = collObjPos.y - worldPos.y;
					if( Math.abs( dX ) >= ( ( ( (PropSprite) collObject ).contentSize().width / 2 + 20 ) * 0.75f ) && Math.abs( dX ) * 0.33f > Math.abs( dY ) ) {
						return ACTION_DRINK;
					}
				}

			}
			
			// try to interact with another sheep
			if( collObject == mSignificantOther ) {
				action = ACTION_SNUGGLE;
			} else 
					// flee from black sheep while idle
				if( collObject instanceof Sheep && (  ((Sheep) collObject).isBlack() ) && mPlanId == 0 ) {
				action = ACTION_PANIC;    	    	
			} else if( collObject instanceof Sunray && (mNeedHeat < 0 || mPlanId == 7 ) ) {
				// high needHeat values suppresses sunray usage
				action = ACTION_SUN;
			} 
		}
		
		return action;
	}
		
	/**
	 * A plan that reports 2 on collision is ended and replaced by plan 0 at once.
	 */
	public void informCollision() {
		if( mPlan.handleCollision() == 2 ) {
			mPlan.end();
			setPlan( ACTION_NONE );
			mPlan.start( 0 );
		}
	}

	/**
	 * Ends the current plan before switching, so its end logic runs, then starts plan 2 with user
	 * interaction on.
	 */
	public void informUserAction() {
		mPlan.end();

		mUserInteraction = true;
		
		setPlan(2);
		mPlan.start(0);
	}
	
	public void setGuessUserIntent() {
		mGuessUserIntent = true;
	}
	
	public void resetGuessUserIntent() {
		mGuessUserIntent = false;
	}
	
	public boolean getGuessUserIntent() {
		return mGuessUserIntent;
	}
	
	/**
	 * Plan emoticons take priority. Only when the plan returns 0 is the strongest need emoticon
	 * chosen, and its value must exceed 1 out of 100 to replace 0. Setting index 0 to 0 first
	 * marks the values as stale for getEmoticonRating when the plan supplies the emoticon.
	 */
	public int getNextEmoticon() {
    	int emoticonId;
    	mEmoticonValue[0] = 0;
    	emoticonId = mPlan.getEmoticon();
    	if (emoticonId == 0) {
    		calculateEmoticonValues();
    		float best = 1.0f;
    		for (int i = 0; i < mEmoticonValue.length; i++) {
    			if (best < mEmoticonValue[i]) {
    				best = mEmoticonValue[i];
    				emoticonId = i;
    			}
    		}
    	}
    	if (emoticonId == EMOTICON_IGNORE) {
    		emoticonId = 0;
    	}
		return emoticonId;
	}

	/**
	 * Clears all values, then sets index 0 to -1 as a fresh marker. Energy below -50 and health
	 * below 50 map through (1 - value/100) * 66.66: health 40 gives about 40, and energy -80 gives
	 * about 120, capped at 100.
	 */
	private void calculateEmoticonValues() {
		
		final float maxRating = 100.0f;

		for (int i = 0; i < mEmoticonValue.length; i++) {
			mEmoticonValue[i] = 0;
		}
		mEmoticonValue[0] = -1;
		if (mNeedSocial > 0 && !mSheep.isAngry()) {
			if (mSheep.getGender() == Sheep.GENDER_MALE) {
				mEmoticonValue[5] = Math.min(mNeedSocial, maxRating);
			} else {
				mEmoticonValue[6] = Math.min(mNeedSocial, maxRating);
			}
		} 
		if (mNeedFood < 0) {
			mEmoticonValue[3] = Math.min(-mNeedFood, maxRating);
		}
		if (mNeedDrink < 0) {
			mEmoticonValue[9] = Math.min(-mNeedDrink, maxRating);
		}
		if (mNeedHeat < 0) {
			mEmoticonValue[8] = Math.min(-mNeedHeat, maxRating);
		} else if (mNeedHeat > 0) {
			mEmoticonValue[4] = Math.min(mNeedHeat, maxRating);
		}
		if (mNeedEnergy < -50) {
			mEmoticonValue[2] = Math.min((1.0f - mNeedEnergy/maxRating) * 66.66f, maxRating);
		}
		if (mHealth < 50) {
			mEmoticonValue[7] = Math.min((1.0f - mHealth/maxRating) * 66.66f, maxRating);
		}
	}

	/**
	 * Returns 0 to 1 by scaling the stored value; it recalculates first only when index 0 is 0.
	 */
	public float getEmoticonRating(int emoticonId) {
		if (mEmoticonValue[0] == 0) {
			calculateEmoticonValues();
		}
		return mEmoticonValue[emoticonId]*0.01f;
	}

	/**
	 * Shifts older entries toward the end, dropping the oldest.
	 */
	public void onShowEmoticon(int emoticonId) {
		for (int i = 1; i < mRecentShownEmoticons.length; i++) {
			mRecentShownEmoticons[i] = mRecentShownEmoticons[i - 1];
		}
		mRecentShownEmoticons[0] = emoticonId;
		return;
	}
    
	/**
	 * Ends only the observing sheep's plan and puts it in plan 3. Both sheep become each other's
	 * partner and walk to points on either side of their midpoint. Example: observer at (100, 50)
	 * and other at (60, 70) give a midpoint of (80, 60), so the observer aims at (85.5, 56.5) and
	 * the other at (74.5, 63.5), each staying on its own side.
	 */
	static void setupSnuggleCharge(Sheep snuggleSheep, Sheep observeSheep) {
		observeSheep.mMind.mPlan.end();
		snuggleSheep.mMind.mSignificantOther = observeSheep;
		
		observeSheep.mMind.mSignificantOther = snuggleSheep;
		observeSheep.mMind.setPlan(3);
		observeSheep.mMind.mPlan.start(0);

		// meet halfway between both sheep
		CGGeometry.CGPoint spot = new CGGeometry.CGPoint();
		spot.set(observeSheep.getWorldPosition());
		spot.x += snuggleSheep.getWorldPosition().x;
		spot.y += snuggleSheep.getWorldPosition().y;
		spot.x /= 2.0f;
		spot.y /= 2.0f;

		float factorX = 5.5f;
		float factorY = 3.5f;
		if (observeSheep.getWorldPosition().x > snuggleSheep.getWorldPosition().x) {
			factorX  = -factorX;
		}
		if (observeSheep.getWorldPosition().y > snuggleSheep.getWorldPosition().y) {
			factorY  = -factorY;
		}

		observeSheep.setTarget(spot.x - factorX, spot.y - factorY);
		
		snuggleSheep.setTarget(spot.x + factorX, spot.y + factorY);
		
	}

	/**
	 * The target lies 4 units across and 8 along y from the toy, on the sheep's side; a null toy
	 * leaves everything untouched.
	 */
	static void setupSnuggleChargeWithToy(Sheep sheep, ItemToySheep itemToySheep) {
		if (itemToySheep != null) {
			sheep.mMind.mToySheep = itemToySheep;
			CGGeometry.CGPoint spot = new CGGeometry.CGPoint();
			spot.set(itemToySheep.getItemSprite().getWorldPosition());

			float factorX = 4.0f;
			float factorY = 8.0f;
			if (itemToySheep.getItemSprite().getWorldPosition().x > sheep.getWorldPosition().x) {
				factorX = -factorX;
			}
			if (itemToySheep.getItemSprite().getWorldPosition().y > sheep.getWorldPosition().y) {
				factorY = -factorY;
			}
			sheep.setTarget(spot.x + factorX, spot.y + factorY);
		}
	}
	
    /**
     * planId must be a key of mPlanSet and below 12; callers start the new plan themselves after
     * this.
     */
    public void setPlan(int planId) {
		mPlan = mPlanSet.get(planId);
        mPlanId = planId;
	}

    public boolean isDrenched() {
    	return mDrench >= DRENCH_MINIMUM;
    }

	/**
	 * Writes nine floats in a fixed order that restoreFrom reads back identically, then 12 index
	 * and value pairs for the plan intelligence. The condition is not written.
	 */
	public void storeTo(DataOutputStream stream) throws IOException {
		stream.writeFloat(mNeedDrink);
		stream.writeFloat(mNeedEnergy);
		stream.writeFloat(mNeedFood);
		stream.writeFloat(mNeedHeat);
		stream.writeFloat(mNeedPoisoned);
		stream.writeFloat(mNeedSocial);
		stream.writeFloat(mNeedCharged);
		stream.writeFloat(mDrench);
		stream.writeFloat(mHealth);

		int nSize = 12;
		stream.writeInt(nSize);
		for (int i = 0; i < nSize; ++i) {
			stream.writeInt(i);
			stream.writeFloat(mPlanIntelligence[i]);
		}
	}

	public void restoreFrom(DataInputStream stream) throws IOException {
		mNeedDrink = stream.readFloat();
		mNeedEnergy = stream.readFloat();
		mNeedFood = stream.readFloat();
		mNeedHeat = stream.readFloat();
		mNeedPoisoned = stream.readFloat();
		mNeedSocial = stream.readFloat();
		mNeedCharged = stream.readFloat();
		mDrench = stream.readFloat();
		mHealth = stream.readFloat();

		// Each pair is read even when its index is out of range, which keeps the stream aligned;
		// such entries are dropped.
		int nSize = stream.readInt();
		for (int i = 0; i < nSize; ++i) {
			int index = stream.readInt();
			float value = stream.readFloat();
			if (index >= 0 && index < 12) {
				mPlanIntelligence[index] = value;
			}
		}
	}

	public int getCollisionResolution() {
		return mPlan.getCollisionResolution();
	}
	
	/**
	 * Reads one need, applies the change and writes the result back. An unknown need reads 0 and
	 * writes nothing, and an unknown change type leaves the value as read. Values are not clamped:
	 * need 1 with type 3 and amount 150 sets health to 150.
	 */
	public void triggerItem(int need, int changeType, int amount) {
		float value = 0.0f;
		// need: 1 health, 2 poisoned, 3 drink, 4 food, 5 heat, 6 energy, 7 social
		switch (need) {
		case 7:
			value = mNeedSocial;
			break;
		case 6:
			value = mNeedEnergy;
			break;
		case 4:
			value = mNeedFood;
			break;
		case 3:
			value = mNeedDrink;
			break;
		case 5:
			value = mNeedHeat;
			break;
		case 2:
			value = mNeedPoisoned;
			break;
		case 1:
			value = mHealth;
			break;
		}

		// changeType: 1 add, 2 subtract, 3 absolute, 4 at least, 5 at most
		switch (changeType) {
		case 1:
			value += amount;
			break;
		case 2:
			value -= amount;
			break;
		case 3:
			value = amount;
			break;
		case 4:
			value = Math.max(value, amount);
			break;
		case 5:
			value = Math.min(value, amount);
			break;
		}
		
		switch (need) {
		case 7:
			mNeedSocial = value;
			break;
		case 6:
			mNeedEnergy = value;
			break;
		case 4:
			mNeedFood = value;
			break;
		case 3:
			mNeedDrink = value;
			break;
		case 5:
			mNeedHeat = value;
			break;
		case 2:
			mNeedPoisoned = value;
			break;
		case 1:
			mHealth = value;
			break;
		}
	}

	void onNewLevelEnter() {
		// Clamps needs into 0..100 and heat into -25..25, leaving charge as it is; for example,
		// food at -60 becomes 0.
		mNeedEnergy = Math.max(0.0f, Math.min(mNeedEnergy, 100.0f));
		mNeedDrink = Math.max(0.0f, Math.min(mNeedDrink, 100.0f));
		mNeedFood = Math.max(0.0f, Math.min(mNeedFood, 100.0f));
		mNeedHeat = Math.max(-25.0f, Math.min(mNeedHeat, 25.0f));
		mNeedPoisoned = Math.max(0.0f, Math.min(mNeedPoisoned, 100.0f));
		mNeedSocial = Math.max(0.0f, Math.min(mNeedSocial, 100.0f));
		
		// Health is at least full on a new level.
		mHealth = Math.max(100.0f, mHealth);
	}

	public void onUsingGobletOfLife() {
		// Health is set to full whatever its previous value.
		mHealth = 100.0f;
		if (mNeedFood < GOBLET_FOOD_SATURATION) {
			mNeedFood = GOBLET_FOOD_SATURATION;
		}

		if (mNeedDrink < GOBLET_DRINK_SATURATION) {
			mNeedDrink = GOBLET_DRINK_SATURATION;
		}
		
		if (mNeedEnergy < GOBLET_ENERGY_SATURATION) {
			mNeedEnergy = GOBLET_ENERGY_SATURATION;
		}
		
		mNeedPoisoned = GOBLET_POISON_SATURATION;
		mNeedHeat = GOBLET_HEAT_SATURATION;
		mNeedCharged = GOBLET_CHARGE_SATURATION;
		mSheep.increaseHappinessOnUsingGoblet();
	}

	public int getReasonOfDeath() {
		
		float[] values = new float[REASON_DEATH_COUNT];
		// Rates how far each need lies past its damage border, scaled so that 10 points past the
		// border give 1 (50 points for poison). Example: heat -100 gives a frozen value of 1.0 and
		// a heat value of -19.
		values[REASON_DEATH_FROZEN] = (NEEDVALUE_DAMAGE_BORDER - mNeedHeat) * 0.1f;
		values[REASON_DEATH_HEAT] = (mNeedHeat + NEEDVALUE_DAMAGE_BORDER) * 0.1f;
		values[REASON_DEATH_HUNGER] = (NEEDVALUE_DAMAGE_BORDER - mNeedFood) * 0.1f;
		values[REASON_DEATH_POISON] = (NEEDVALUE_DAMAGE_BORDER_POISON - mNeedPoisoned) * 0.02f;
		values[REASON_DEATH_THIRST] = (NEEDVALUE_DAMAGE_BORDER - mNeedDrink) * 0.1f;
		
		return getBestDeathValue(values);
	}
	
	private int getBestDeathValue(float[] values) {
		// Picks the largest value above 0 and at most 1, ignoring values past 1. Example: hunger
		// 0.5 and thirst 0.9 give REASON_DEATH_THIRST. With no value in range it returns -1, which
		// equals REASON_DEATH_LIGHTNING.
		int id = -1;
		float bestValue = 0;
		
		for (int i = 0; i < values.length; ++i) {
			float value = values[i];
			if (value <= 1.0f) {
				if (value > bestValue) {
					bestValue = value;
					id = i;
				}
			}
		}
		
		return id;
	}
}
