package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The shade under the crown of a big prop such as a tree.
 */
public class PropShadow extends Shadow {

	public PropShadow(PastureScene scene, float radius) {
		super(scene, radius);
		mDepth = 1;
	}
}
