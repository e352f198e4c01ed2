// Stand-in for the game SDK's entity.SDKGameResultMethod: the way an online match was decided.
package com.selrivio.sdk.entity;

public enum SDKGameResultMethod {
    NORMAL, BLOCKED, PLAYER_LEFT, CONNECTION_ERROR
}
