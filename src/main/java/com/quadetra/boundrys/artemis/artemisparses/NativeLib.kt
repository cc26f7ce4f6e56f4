package com.quadetra.boundrys.artemis.artemisparses

object NativeLib {
    external fun getJsonConfig(): String
    external fun getJsonConfigIndustry(): String
    external fun getJsonConfigConfig(): String
    external fun getJsonConfigKeywords(): String
    external fun getJsonConfigAdKeywords(): String

    // Loads the 'artemis' native library when this object is first used.
    init {
        // The external functions above fail unless this library is loaded first; loadLibrary
        // throws UnsatisfiedLinkError when it is missing.
        System.loadLibrary("artemis")
    }
}
