// Stand-in for the AMap SDK's UiSettings.
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /**
     * Only stores the flag, while the SDK shows or hides its location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
