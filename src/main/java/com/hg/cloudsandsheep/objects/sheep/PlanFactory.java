package com.hg.cloudsandsheep.objects.sheep;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each sheep's own set of plans, keyed by the plan ids SheepMind and Sheep use.
 */
public class PlanFactory {

	public static Map<Integer, Plan> preparePlans(Sheep sheep) {
		Map<Integer, Plan> plans = new HashMap<Integer, Plan>();
		plans.put(0, new PlanIdle(sheep));
		plans.put(1, new PlanFoodhunt(sheep));
		plans.put(2, new PlanUserInteraction(sheep));
		plans.put(3, new PlanFlowerRelease(sheep));
		plans.put(4, new PlanGuessIntent(sheep));
		plans.put(5, new PlanFindPlaceToSleep(sheep));
		plans.put(6, new PlanFindShadow(sheep));
		plans.put(7, new PlanFindSunray(sheep));
		plans.put(9, new PlanPanic(sheep));
		plans.put(10, new PlanRingOfFire(sheep));
		plans.put(11, new PlanFindToySheep(sheep));
		return plans;
	}
}
