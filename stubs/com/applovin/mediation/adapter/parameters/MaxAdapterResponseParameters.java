// Stand-in for the AppLovin MAX SDK (not served here): what MAX passes to an adapter's load and show.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    String getBidResponse();

    String getThirdPartyAdPlacementId();

    Bundle getServerParameters();
}
