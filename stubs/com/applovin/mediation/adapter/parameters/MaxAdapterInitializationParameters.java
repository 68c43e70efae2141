// Stand-in for the AppLovin MAX SDK (not served here): what MAX passes to an adapter's initialize.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
