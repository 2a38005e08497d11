package com.ixtavio.mobad.callback;

import android.os.IInterface;

/**
 * Binder callback of the video screen, handed to it with its start intent.
 */
public interface AdShowCallback extends IInterface {
}
