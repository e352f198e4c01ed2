// Stand-in for the game SDK's entity.AvatarData: the app offers no avatars, so only the type is used.
package com.selrivio.sdk.entity;

public class AvatarData {
}
