/*
 * Parcelable container that exposes its ads as a typed list.
 */
package com.ixtavio.mobad.core;

import android.os.Parcelable;

import java.util.List;

/**
 * 多广告响应接口
 */
public interface IMultiResponse<T extends AdResponse> extends Parcelable {

    public List<T> getItems();
}
