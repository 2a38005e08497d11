package com.ixtavio.mobad;

import android.content.Context;

/**
 * The ad context of one host app.
 */
public interface AdManager {
    Context getContext();
}
