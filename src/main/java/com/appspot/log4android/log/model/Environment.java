package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for Environment.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Environment extends GenericJson {


  /**
   * Has no declared fields; all parsed keys are reached by name through get and set.
   */
  @Override
  public Environment set(String fieldName, Object value) {
    return (Environment) super.set(fieldName, value);
  }

  @Override
  public Environment clone() {
    return (Environment) super.clone();
  }

}
