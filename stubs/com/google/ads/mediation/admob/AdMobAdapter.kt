// Stand-in for the AdMob mediation adapter, which no registry here serves: the class names the
// network that a request's extras are for.
package com.google.ads.mediation.admob

class AdMobAdapter
