// Stand-in for Unity's UnityPlayer, with only what Push uses: the host sets currentActivity to
// the game's activity. The build leaves it out of the jar, since the game brings the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	/**
	 * Stays null until a test sets it, whereas Unity's player sets it itself.
	 */
	public static Activity currentActivity;
}
