// Stand-in for the Chartboost SDK's error codes (the SDK is not served here): the ones that the
// stand-in reports and that the delegate's callbacks name.
package com.chartboost.sdk.Model

class CBError {
    enum class CBImpressionError { NO_AD_FOUND }
    enum class CBClickError { URI_INVALID }
}
