// Stand-in for the social SDK's Otto bus holder: one Bus for the whole app.
package com.elbbbird.android.socialsdk.otto;

import com.squareup.otto.Bus;

public class BusProvider {
    private static Bus sBus = new Bus();

    public static Bus getInstance() {
        return sBus;
    }
}
