// Stands in for three ad-network SDKs' init classes. The SDK keeps one init object per class name, so each
// stand-in network needs its own class; all behave as StandInNetwork.
package com.xmediator.stubs.networks

class AlphaNetwork : StandInNetwork()

class BetaNetwork : StandInNetwork()

class GammaNetwork : StandInNetwork()
