// Stand-in for the game SDK's entity.SDKGameResult: how an online match ended for the player.
package com.selrivio.sdk.entity;

public enum SDKGameResult {
    WIN, LOSE, DRAW
}
