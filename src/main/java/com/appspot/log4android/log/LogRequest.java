package com.appspot.log4android.log;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base class for all Log requests.
 */
@SuppressWarnings("javadoc")
public abstract class LogRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public LogRequest(Log client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // The template is expanded against this request's @Key fields, so a field whose name matches a
    // template variable fills the path instead of the query string.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Data format for the response. */
  @Key
  private String alt;

  /** Data format for the response. */
  public String getAlt() {
    // Null means the parameter is left out of the request URL.
    return alt;
  }

  /** Data format for the response. */
  public LogRequest<T> setAlt(String alt) {
    // Setters return this so calls can be chained before execute().
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public LogRequest<T> setFields(String fields) {
    // Null leaves out the selector, so the whole response is returned.
    this.fields = fields;
    return this;
  }

  /**
   * API key. Your API key identifies your project and provides you with API access, quota, and
   * reports. Required unless you provide an OAuth 2.0 token.
   */
  @Key
  private String key;

  /** API key. Your API key identifies your project and provides you with API access, quota, and
reports. Required unless you provide an OAuth 2.0 token.
   */
  public String getKey() {
    return key;
  }

  /**
   * API key. Your API key identifies your project and provides you with API access, quota, and
   * reports. Required unless you provide an OAuth 2.0 token.
   */
  public LogRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public LogRequest<T> setOauthToken(String oauthToken) {
    // Sent as the "oauth_token" query parameter; the @Key name differs from the Java field name.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public LogRequest<T> setPrettyPrint(Boolean prettyPrint) {
    // Boxed Boolean so that null can mean "not sent", which differs from an explicit false.
    this.prettyPrint = prettyPrint;
    return this;
  }

  /**
   * Available to use for quota purposes for server-side applications. Can be any arbitrary string
   * assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided.
   */
  @Key
  private String quotaUser;

  /**
   * Available to use for quota purposes for server-side applications. Can be any arbitrary string
   * assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided.
   */
  public String getQuotaUser() {
    return quotaUser;
  }

  /**
   * Available to use for quota purposes for server-side applications. Can be any arbitrary string
   * assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided.
   */
  public LogRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user
limits. */
  @Key
  private String userIp;

  /** IP address of the site where the request originates. Use this if you want to enforce per-user
limits. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user
limits. */
  public LogRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Final so that every request in this API hands back the Log client it was built with; the cast
   * holds because the constructor only accepts a Log.
   */
  @Override
  public final Log getAbstractGoogleClient() {
    return (Log) super.getAbstractGoogleClient();
  }

  /**
   * Overridden only to narrow the return type so chained calls keep the LogRequest setters.
   */
  @Override
  public LogRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (LogRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public LogRequest<T> setRequestHeaders(HttpHeaders headers) {
    // Narrows the return type for chaining; the headers go out with this request only.
    return (LogRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public LogRequest<T> set(String parameterName, Object value) {
    // Sets an arbitrary query parameter by name and keeps the LogRequest type for chaining.
    return (LogRequest<T>) super.set(parameterName, value);
  }
}
