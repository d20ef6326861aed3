package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for IntResult.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class IntResult extends GenericJson {

  /**
   * Typed as Object, so the parser fills in whatever JSON value arrives; callers must check its
   * runtime type.
   */
  @Key
  private Object data;

  public Object getData() {
    return data;
  }

  public IntResult setData(Object data) {
    this.data = data;
    return this;
  }

  @Key
  private String result;

  public String getResult() {
    return result;
  }

  public IntResult setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * Narrows the return type for chaining.
   */
  @Override
  public IntResult set(String fieldName, Object value) {
    return (IntResult) super.set(fieldName, value);
  }

  @Override
  public IntResult clone() {
    return (IntResult) super.clone();
  }

}
