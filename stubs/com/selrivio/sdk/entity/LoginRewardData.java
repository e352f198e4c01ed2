// Stand-in for the game SDK's entity.LoginRewardData: the app gives no login reward, so only the
// type is used.
package com.selrivio.sdk.entity;

public class LoginRewardData {
}
