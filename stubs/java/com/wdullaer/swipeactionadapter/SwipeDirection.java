// Stand-in for SwipeActionAdapter (com.wdullaer.swipeactionadapter): which way, and how far, a row was swiped.
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
	DIRECTION_FAR_LEFT, DIRECTION_NORMAL_LEFT, DIRECTION_NEUTRAL, DIRECTION_NORMAL_RIGHT, DIRECTION_FAR_RIGHT
}
