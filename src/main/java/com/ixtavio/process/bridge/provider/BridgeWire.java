package com.ixtavio.process.bridge.provider;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;

/**
 * The bridge's one wire format. A call is a Bundle: the target class, the method id, the client's
 * extras and the arguments by position ("0", "1", ...); a callback argument travels as its binder.
 * A service gets the call in one transaction ({@link #TRANSACTION_CALL}: interface token, call
 * Bundle; reply: result Bundle), an activity as the intent extra {@link #EXTRA_CALL}. A result is a
 * Bundle holding the value, or an error code and message.
 */
public final class BridgeWire {

    public static final String DESCRIPTOR = "com.ixtavio.process.bridge";
    public static final int TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION;
    public static final String EXTRA_CALL = "com.ixtavio.process.bridge.CALL";

    private static final String KEY_TARGET = "target";
    private static final String KEY_METHOD = "method";
    private static final String KEY_EXTRAS = "extras";
    private static final String KEY_COUNT = "count";
    private static final String KEY_RESULT = "result";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    private BridgeWire() {
    }

    public static Bundle writeCall(String targetClass, int methodId, Bundle extras, Object... args)
            throws BridgeDispatchException {
        Bundle call = new Bundle();
        call.putString(KEY_TARGET, targetClass);
        call.putInt(KEY_METHOD, methodId);
        call.putBundle(KEY_EXTRAS, extras);
        int count = null == args ? 0 : args.length;
        call.putInt(KEY_COUNT, count);
        for (int i = 0; i < count; i++) {
            put(call, String.valueOf(i), args[i]);
        }
        return call;
    }

    public static String getTarget(Bundle call) {
        return call.getString(KEY_TARGET);
    }

    public static int getMethodId(Bundle call) {
        return call.getInt(KEY_METHOD);
    }

    public static Bundle getExtras(Bundle call) {
        return call.getBundle(KEY_EXTRAS);
    }

    /**
     * The arguments in order; a callback comes back as an IBinder for the target to wrap.
     */
    @SuppressWarnings("deprecation")
    public static Object[] readArgs(Bundle call, ClassLoader loader) {
        call.setClassLoader(loader);
        Object[] args = new Object[call.getInt(KEY_COUNT)];
        for (int i = 0; i < args.length; i++) {
            args[i] = call.get(String.valueOf(i));
        }
        return args;
    }

    public static Bundle writeResult(Object result) throws BridgeDispatchException {
        Bundle bundle = new Bundle();
        put(bundle, KEY_RESULT, result);
        return bundle;
    }

    public static Bundle writeError(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CODE, code);
        bundle.putString(KEY_MESSAGE, message);
        return bundle;
    }

    @SuppressWarnings("deprecation")
    public static Object readResult(Bundle reply, ClassLoader loader) throws BridgeExecuteException {
        if (null == reply) {
            return null;
        }
        reply.setClassLoader(loader);
        int code = reply.getInt(KEY_CODE);
        if (0 != code) {
            throw new BridgeExecuteException(reply.getString(KEY_MESSAGE), code);
        }
        return reply.get(KEY_RESULT);
    }

    private static void put(Bundle bundle, String key, Object value) throws BridgeDispatchException {
        if (null == value || value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof Bundle) {
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof IInterface) {
            bundle.putBinder(key, ((IInterface) value).asBinder());
        } else if (value instanceof IBinder) {
            bundle.putBinder(key, (IBinder) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else {
            throw new BridgeDispatchException("unsupported bridge value: " + value.getClass().getName());
        }
    }
}
