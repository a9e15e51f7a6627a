package com.google.zxing.client.androidlegacy.common;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base of the managers that choose an implementation of managedInterface by SDK level. Subclasses
 * register the implementation class name for each minimum SDK level with addImplementationClass;
 * defaultImplementation stands for every level below those.
 */
public abstract class PlatformSupportManager<T> {

  private final Class<T> managedInterface;
  private final T defaultImplementation;
  private final SortedMap<Integer, String> implementations = new TreeMap<Integer, String>();

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    this.managedInterface = managedInterface;
    this.defaultImplementation = defaultImplementation;
  }

  /**
   * Records className as the implementation to use from SDK level minVersion on.
   */
  protected final void addImplementationClass(int minVersion, String className) {
    implementations.put(minVersion, className);
  }
}
