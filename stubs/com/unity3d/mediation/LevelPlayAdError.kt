// Stand-in for Unity LevelPlay's LevelPlayAdError (a failed ad event); the app reads none of it.
package com.unity3d.mediation

class LevelPlayAdError
