// Stand-in for New Relic's ViewInstrumentation (click-listener instrumentation), which the served
// android-agent 7.8.2 does not carry: it sets the listener on the view, as the instrumented call does.
package com.newrelic.agent.android.instrumentation;

import android.view.View;

public class ViewInstrumentation {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
