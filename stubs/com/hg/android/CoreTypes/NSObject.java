// Stand-in for the engine's root object type (no engine is shipped): CCNode and CCAction derive from it.
package com.hg.android.CoreTypes;

public class NSObject {
}
