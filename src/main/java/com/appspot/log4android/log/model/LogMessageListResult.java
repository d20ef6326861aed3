package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for LogMessageListResult.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LogMessageListResult extends GenericJson {

  /**
   * Object-typed; for a list this may parse as a List of maps rather than LogMessage instances, so
   * check the runtime type.
   */
  @Key
  private Object data;

  public Object getData() {
    return data;
  }

  public LogMessageListResult setData(Object data) {
    this.data = data;
    return this;
  }

  @Key
  private String result;

  public String getResult() {
    return result;
  }

  public LogMessageListResult setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * Narrows the return type for chaining.
   */
  @Override
  public LogMessageListResult set(String fieldName, Object value) {
    return (LogMessageListResult) super.set(fieldName, value);
  }

  @Override
  public LogMessageListResult clone() {
    return (LogMessageListResult) super.clone();
  }

}
