// Stand-in for the AdMob SDK's Ad: the type an AdListener is told about.
package com.google.ads;

public interface Ad {
}
