package com.hg.cloudsandsheep;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;

/** Taps a node where it is drawn (its centre, moved dx pixels to the side), as a finger would. */
public final class NodeTap {

	public static void tap(Host host, CCNode node, float dx) {
		CGPoint o = node.convertToNodeSpace(new CGPoint(0, 0));
		CGPoint ex = node.convertToNodeSpace(new CGPoint(1, 0));
		CGPoint ey = node.convertToNodeSpace(new CGPoint(0, 1));
		float ax = ex.x - o.x, ay = ex.y - o.y, bx = ey.x - o.x, by = ey.y - o.y;
		float cx = node.contentSize().width / 2 - o.x, cy = node.contentSize().height / 2 - o.y;
		float det = ax * by - bx * ay;
		host.tap((cx * by - bx * cy) / det + dx, 480 - (ax * cy - cx * ay) / det);
	}

	public static void tap(Host host, CCNode node) {
		tap(host, node, 0);
	}
}
