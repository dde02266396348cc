package com.unity3d.player;

import android.app.Activity;

/** Stand-in for Unity's player class: the game sets the activity that it runs in. */
public class UnityPlayer {
    public static Activity currentActivity;
}
