package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for LongResult.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LongResult extends GenericJson {

  /**
   * Object-typed, so a number arrives as whatever numeric type the parser picks, not necessarily
   * Long.
   */
  @Key
  private Object data;

  public Object getData() {
    return data;
  }

  public LongResult setData(Object data) {
    this.data = data;
    return this;
  }

  @Key
  private String result;

  public String getResult() {
    return result;
  }

  public LongResult setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * Narrows the return type for chaining.
   */
  @Override
  public LongResult set(String fieldName, Object value) {
    return (LongResult) super.set(fieldName, value);
  }

  @Override
  public LongResult clone() {
    return (LongResult) super.clone();
  }

}
