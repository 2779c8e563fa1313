package standin.host;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.ResponseException;
import com.atlassian.sal.api.net.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Stand-in for an application link of Atlassian's applinks: its authenticated requests go over HTTP (java.net) to the
 * linked application as the signed-in user (Basic); a relative URL is taken against the RPC URL.
 */
public class AppLink implements ApplicationLink {
    private final ApplicationId id;
    private final String name;
    private final URI url;
    private final Supplier<String> signedInUser;

    public AppLink(String name, URI url, Supplier<String> signedInUser) {
        this.id = idOf(url);
        this.name = name;
        this.url = url;
        this.signedInUser = signedInUser;
    }

    /** The id of the application at this URL: one application, one id, on every side of a link. */
    public static ApplicationId idOf(URI url) {
        // Applinks take the id from the linked application itself; here it is a name-based UUID of
        // the URL.
        return new ApplicationId(UUID.nameUUIDFromBytes(url.toString().getBytes(StandardCharsets.UTF_8)).toString());
    }

    @Override
    public ApplicationId getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public URI getDisplayUrl() {
        return url;
    }

    @Override
    public URI getRpcUrl() {
        // One URL serves as both the display and the RPC URL; applinks can keep the two apart.
        return url;
    }

    @Override
    public ApplicationLinkRequestFactory createAuthenticatedRequestFactory() {
        return new ApplicationLinkRequestFactory() {
            @Override
            public Request createRequest(Request.MethodType methodType, String target) {
                return new HttpRequest(methodType, target.startsWith("/") ? url + target : target);
            }

            @Override
            public URI getAuthorisationURI() {
                // A fixed login page, where applinks give the address at which the user authorises
                // the link, as with OAuth.
                return URI.create(url + "/login.jsp");
            }
        };
    }

    private class HttpRequest implements Request {
        private final MethodType method;
        private final String target;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        HttpRequest(MethodType method, String target) {
            this.method = method;
            this.target = target;
        }

        @Override
        public Request addHeader(String header, String value) {
            headers.put(header, value);
            return this;
        }

        @Override
        public Request setRequestBody(String requestBody) {
            body = requestBody;
            return this;
        }

        @Override
        public void execute(ResponseHandler handler) throws ResponseException {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setRequestMethod(method.name());
                headers.forEach(connection::setRequestProperty);
                String user = signedInUser.get();
                if (user != null) {
                    // Only the user name is sent, with an empty password; applinks sign the
                    // request with the link's configured authentication instead.
                    String credentials = Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8));
                    connection.setRequestProperty("Authorization", "Basic " + credentials);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String responseBody = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                handler.handle(new com.atlassian.sal.api.net.Response() {
                    @Override
                    public int getStatusCode() {
                        return status;
                    }

                    @Override
                    public String getResponseBodyAsString() {
                        return responseBody;
                    }
                });
            } catch (IOException e) {
                throw new ResponseException(e.toString());
            }
        }
    }
}
