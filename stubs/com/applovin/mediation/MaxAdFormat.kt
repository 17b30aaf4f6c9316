// Stand-in for the AppLovin ad SDK's ad formats (not served by any registry here).
package com.applovin.mediation

enum class MaxAdFormat {
    BANNER,
    MREC
}
