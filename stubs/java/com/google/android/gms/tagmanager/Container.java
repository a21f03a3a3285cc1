// Stand-in for Google Tag Manager's Container (not served here): only the members the app calls.
// The default container holds no tags or macros, so the callbacks are never called.
package com.google.android.gms.tagmanager;

import java.util.Map;

public class Container {

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String functionName, Map<String, Object> parameters);
    }

    public void registerFunctionCallMacroCallback(String functionName, FunctionCallMacroCallback callback) {
    }

    public void registerFunctionCallTagCallback(String functionName, FunctionCallTagCallback callback) {
    }
}
