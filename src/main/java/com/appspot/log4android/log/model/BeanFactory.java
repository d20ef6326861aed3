package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for BeanFactory.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class BeanFactory extends GenericJson {


  /**
   * Has no declared fields; all parsed keys are reached by name through get and set.
   */
  @Override
  public BeanFactory set(String fieldName, Object value) {
    return (BeanFactory) super.set(fieldName, value);
  }

  @Override
  public BeanFactory clone() {
    return (BeanFactory) super.clone();
  }

}
