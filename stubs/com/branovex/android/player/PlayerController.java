// Stand-in for the player SDK's player controller; no player runs here.
package com.branovex.android.player;

public class PlayerController {
}
