// Stand-in for the engine's colour value types (no engine is shipped).
package com.hg.android.cocos2d;

public class CCTypes {

	public static class ccColor3B {
		public int r;
		public int g;
		public int b;

		public ccColor3B() {
		}

		public ccColor3B(int r, int g, int b) {
			set(r, g, b);
		}

		public ccColor3B(ccColor3B other) {
			set(other.r, other.g, other.b);
		}

		public void set(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}
	}

	public static class ccColor4B {
		public int r;
		public int g;
		public int b;
		public int a;

		public ccColor4B(int r, int g, int b, int a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}
}
