// Stand-in for the AppLovin MAX SDK (not served here): an error an adapter reports to MAX.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

public class MaxAdapterError extends MaxError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");

    public MaxAdapterError(int code, String message) {
        super(code, message);
    }
}
