/*
 * Routes process lifecycle events to MainApp under the lifecycle library's GeneratedAdapter
 * contract; ON_START is the only event that reaches onMoveToForeground.
 */
package com.zenvenor.flashalert;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainApp_LifecycleAdapter implements GeneratedAdapter {
    final MainApp mainApp;

    MainApp_LifecycleAdapter(MainApp mainApp) {
        this.mainApp = mainApp;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // MainApp has no ON_ANY handler, so the onAny pass does nothing.
        if (onAny) {
            return;
        }
        // When a logger is supplied, it must approve the call first; with a null logger the method
        // always runs.
        if (event == Lifecycle.Event.ON_START && (logger == null || logger.approveCall("onMoveToForeground", 1))) {
            this.mainApp.onMoveToForeground();
        }
    }
}
