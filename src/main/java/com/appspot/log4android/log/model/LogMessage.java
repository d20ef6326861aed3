/*
 * Carries one log entry as JSON: app and device details, the message text, a stack trace and two
 * DateTime values, each bound to its JSON member by @Key for the google-api-client JSON parser.
 * Each setter returns this, so an entry can be filled in one chained expression before it is sent
 * as request content. Fields left unset stay null and are left out when the object is serialized.
 */
package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for LogMessage.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LogMessage extends GenericJson {

  @Key
  private String appName;

  public String getAppName() {
    return appName;
  }

  public LogMessage setAppName(String appName) {
    this.appName = appName;
    return this;
  }

  @Key
  private String appVersion;

  public String getAppVersion() {
    return appVersion;
  }

  public LogMessage setAppVersion(String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  /**
   * DateTime is written as an RFC 3339 text value, and a value in that form is parsed back into a
   * DateTime.
   */
  @Key
  private DateTime creationDate;

  public DateTime getCreationDate() {
    return creationDate;
  }

  public LogMessage setCreationDate(DateTime creationDate) {
    this.creationDate = creationDate;
    return this;
  }

  @Key
  private String deviceName;

  public String getDeviceName() {
    return deviceName;
  }

  public LogMessage setDeviceName(String deviceName) {
    this.deviceName = deviceName;
    return this;
  }

  @Key @JsonString
  private Long id;

  public Long getId() {
    return id;
  }

  public LogMessage setId(Long id) {
    this.id = id;
    return this;
  }

  @Key
  private String message;

  public String getMessage() {
    return message;
  }

  public LogMessage setMessage(String message) {
    this.message = message;
    return this;
  }

  @Key
  private String osName;

  public String getOsName() {
    return osName;
  }

  public LogMessage setOsName(String osName) {
    this.osName = osName;
    return this;
  }

  @Key
  private String osVersion;

  public String getOsVersion() {
    return osVersion;
  }

  public LogMessage setOsVersion(String osVersion) {
    this.osVersion = osVersion;
    return this;
  }

  /**
   * Holds the whole trace as one string, and the JSON writer escapes its line breaks.
   */
  @Key
  private String stackTrace;

  public String getStackTrace() {
    return stackTrace;
  }

  public LogMessage setStackTrace(String stackTrace) {
    this.stackTrace = stackTrace;
    return this;
  }

  /**
   * Kept apart from creationDate, so each of the two DateTime values can be set or left null on
   * its own.
   */
  @Key
  private DateTime timestamp;

  public DateTime getTimestamp() {
    return timestamp;
  }

  public LogMessage setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }

  @Override
  public LogMessage set(String fieldName, Object value) {
    return (LogMessage) super.set(fieldName, value);
  }

  @Override
  public LogMessage clone() {
    return (LogMessage) super.clone();
  }

}
