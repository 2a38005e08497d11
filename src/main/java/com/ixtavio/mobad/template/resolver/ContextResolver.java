package com.ixtavio.mobad.template.resolver;

import android.content.Context;

/**
 * Gives the context (e.g. the host Activity) that a template needs beyond the one it is built with.
 */
public interface ContextResolver {
    Context resolve(Context context);
}
