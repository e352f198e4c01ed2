// Stand-in for Unity LevelPlay's LevelPlayAdInfo (the data of an ad event); the app reads none of it.
package com.unity3d.mediation

class LevelPlayAdInfo
