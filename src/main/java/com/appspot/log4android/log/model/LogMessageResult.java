package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for LogMessageResult.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LogMessageResult extends GenericJson {

  /**
   * Object-typed; the parsed value may come back as a generic map, not a LogMessage.
   */
  @Key
  private Object data;

  public Object getData() {
    return data;
  }

  public LogMessageResult setData(Object data) {
    this.data = data;
    return this;
  }

  @Key
  private String result;

  public String getResult() {
    return result;
  }

  public LogMessageResult setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * Narrows the return type for chaining.
   */
  @Override
  public LogMessageResult set(String fieldName, Object value) {
    return (LogMessageResult) super.set(fieldName, value);
  }

  @Override
  public LogMessageResult clone() {
    return (LogMessageResult) super.clone();
  }

}
