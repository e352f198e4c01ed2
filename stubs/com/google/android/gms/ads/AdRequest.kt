// Stand-in for Google Mobile Ads' AdRequest and its Builder (no targeting is set by the app).
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
