package com.appspot.log4android.log;

import com.appspot.log4android.log.model.LogMessage;
import com.appspot.log4android.log.model.LogMessageResult;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Service definition for Log: the client of the Log4Android endpoint.
 */
@SuppressWarnings("javadoc")
public class Log extends AbstractGoogleJsonClient {

  /** The default root URL of the service, ending with "/". */
  public static final String DEFAULT_ROOT_URL = "https://log4android.appspot.com/_ah/api/";

  /** The service path of this API, relative to the root URL, ending with "/". */
  public static final String DEFAULT_SERVICE_PATH = "log/v1/";

  Log(Builder builder) {
    super(builder);
  }

  /**
   * Creates a request that stores one log message; call execute() on it to send it.
   */
  public Add add(LogMessage content) throws IOException {
    Add result = new Add(content);
    initialize(result);
    return result;
  }

  public class Add extends LogRequest<LogMessageResult> {

    private static final String REST_PATH = "add";

    protected Add(LogMessage content) {
      super(Log.this, "POST", REST_PATH, content, LogMessageResult.class);
    }
  }

  /**
   * Builder for {@link Log}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH,
          httpRequestInitializer, false);
    }

    @Override
    public Log build() {
      return new Log(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }
  }
}
