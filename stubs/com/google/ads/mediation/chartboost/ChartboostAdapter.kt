// Stand-in for the Chartboost mediation adapter, which no registry here serves: the class names
// the network that a request's extras are for, and its builder makes those extras.
package com.google.ads.mediation.chartboost

import android.os.Bundle

import com.chartboost.sdk.Chartboost

class ChartboostAdapter {

    class ChartboostExtrasBundleBuilder {
        private val extras = Bundle()

        fun setFramework(framework: Chartboost.CBFramework, version: String) = apply {
            extras.putString("framework", framework.name)
            extras.putString("frameworkVersion", version)
        }

        fun build(): Bundle = extras
    }
}
