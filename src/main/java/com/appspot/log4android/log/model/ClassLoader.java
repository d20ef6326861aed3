package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ClassLoader.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class ClassLoader extends GenericJson {

  @Key
  private Boolean defaultAssertionStatus;

  public Boolean getDefaultAssertionStatus() {
    return defaultAssertionStatus;
  }

  public ClassLoader setDefaultAssertionStatus(Boolean defaultAssertionStatus) {
    this.defaultAssertionStatus = defaultAssertionStatus;
    return this;
  }

  /**
   * Recursive type; the chain of parents ends at a null or missing parent.
   */
  @Key
  private ClassLoader parent;

  public ClassLoader getParent() {
    return parent;
  }

  public ClassLoader setParent(ClassLoader parent) {
    this.parent = parent;
    return this;
  }

  /**
   * Narrows the return type; a matching name writes the declared field, and any other name goes to
   * the unknown-key map.
   */
  @Override
  public ClassLoader set(String fieldName, Object value) {
    return (ClassLoader) super.set(fieldName, value);
  }

  @Override
  public ClassLoader clone() {
    return (ClassLoader) super.clone();
  }

}
