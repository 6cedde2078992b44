package com.dorteren.android.base;

/**
 * This is LoadableView() interface
 */
public interface LoadableView {
}
