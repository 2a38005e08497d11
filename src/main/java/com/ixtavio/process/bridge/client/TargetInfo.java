/*
 * Holds one component's package, class and the action it was found under, all fixed at
 * construction. toString joins them as package/class (action), the form the clients put in their
 * dispatch error messages.
 */
package com.ixtavio.process.bridge.client;

/**
 * One installed component that answers a client's action.
 */
public class TargetInfo {
    private final String packageName;
    private final String className;
    private final String action;

    public TargetInfo(String packageName, String className, String action) {
        this.packageName = packageName;
        this.className = className;
        this.action = action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return packageName + "/" + className + " (" + action + ")";
    }
}
