package com.ixtavio.process.bridge.provider;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service half of the bridge: a bound service returns one of these, which reads each call in
 * the {@link BridgeWire} format, hands it to {@link #onCall} and writes back its result or error.
 */
public abstract class BridgeBinder extends Binder {

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != BridgeWire.TRANSACTION_CALL) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(BridgeWire.DESCRIPTOR);
        ClassLoader loader = getClass().getClassLoader();
        Bundle call = data.readBundle(loader);
        Bundle result;
        try {
            result = BridgeWire.writeResult(onCall(BridgeWire.getTarget(call), BridgeWire.getMethodId(call),
                    BridgeWire.getExtras(call), BridgeWire.readArgs(call, loader)));
        } catch (BridgeExecuteException e) {
            result = BridgeWire.writeError(e.getCode(), e.getMessage());
        } catch (BridgeDispatchException | RuntimeException e) {
            result = BridgeWire.writeError(BridgeExecuteException.CODE_FAILED, String.valueOf(e));
        }
        reply.writeNoException();
        reply.writeBundle(result);
        return true;
    }

    /**
     * Runs method {@code methodId} of {@code targetClass}; callback arguments arrive as IBinders.
     */
    protected abstract Object onCall(String targetClass, int methodId, Bundle extras, Object[] args)
            throws BridgeExecuteException;
}
