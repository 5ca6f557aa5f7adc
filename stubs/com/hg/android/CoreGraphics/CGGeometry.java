// Stand-in for the engine's geometry value types (no engine is shipped): points, sizes and rects.
package com.hg.android.CoreGraphics;

public class CGGeometry {

	public static class CGPoint {
		public float x;
		public float y;

		public CGPoint() {
		}

		public CGPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(CGPoint p) {
			x = p.x;
			y = p.y;
		}
	}

	public static class CGSize {
		public float width;
		public float height;

		public CGSize() {
		}

		public CGSize(float w, float h) {
			width = w;
			height = h;
		}

		public void set(float w, float h) {
			width = w;
			height = h;
		}
	}

	public static class CGRect {
		public CGPoint origin = new CGPoint();
		public CGSize size = new CGSize();

		public CGRect() {
		}

		public void set(float x, float y, float w, float h) {
			origin.set(x, y);
			size.set(w, h);
		}
	}
}
