package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for AutowireCapableBeanFactory.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class AutowireCapableBeanFactory extends GenericJson {


  /**
   * Has no declared fields, so every key parsed from JSON is reached only through get and set by
   * name.
   */
  @Override
  public AutowireCapableBeanFactory set(String fieldName, Object value) {
    return (AutowireCapableBeanFactory) super.set(fieldName, value);
  }

  @Override
  public AutowireCapableBeanFactory clone() {
    return (AutowireCapableBeanFactory) super.clone();
  }

}
