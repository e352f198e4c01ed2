// Stand-in for Unity LevelPlay's LevelPlayBannerAdViewListener; the app names the type only.
package com.unity3d.mediation.banner

interface LevelPlayBannerAdViewListener
