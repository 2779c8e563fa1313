/*
 * Servlet filter that also extends ConfluenceAuthenticator and changes two kinds of response
 * output for HTTP traffic. Each cookie added downstream is sent a second time as a raw Set-Cookie
 * header carrying SameSite=None and Secure. Each Content-Security-Policy set through setHeader is
 * handed to SecurityInterceptorEnhancer, which adds frame-ancestors sources. The filter
 * re-initialises the inherited authenticator from the request's Seraph configuration before
 * passing a wrapped response down the chain. Non-HTTP requests pass through unchanged.
 */
package com.dorlelor.plugins.pagePreview.servlet;

import com.atlassian.confluence.user.ConfluenceAuthenticator;
import com.atlassian.confluence.util.SeraphUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityFilter extends ConfluenceAuthenticator implements Filter {
    private static final Logger log = LoggerFactory.getLogger(SecurityFilter.class);

    /**
     * Receives CSP headers caught by the wrapper and writes the extended header onto the unwrapped
     * response.
     */
    private final SecurityInterceptorEnhancer securityInterceptorEnhancer;

    public SecurityFilter(SecurityInterceptorEnhancer securityInterceptorEnhancer) {
        log.debug("in SecurityFilter constructor");
        log.debug("enhancer: " + securityInterceptorEnhancer);
        this.securityInterceptorEnhancer = securityInterceptorEnhancer;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug("in SecurityFilter init function");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        log.debug("in SecurityFilter doFilter function");

        // Both the request and the response must be HTTP types; if either is not, nothing is
        // wrapped or initialised.
        if (!(request instanceof HttpServletRequest && response instanceof HttpServletResponse)) {
            log.debug("not http request");
            chain.doFilter(request, response);

            return;
        }

        HttpServletRequest httpRequest = (HttpServletRequest) request;

        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Runs on every HTTP request with an empty parameter map and the Seraph config found
        // through this request.
        init(new HashMap(), SeraphUtils.getConfig(httpRequest));

        // The anonymous wrapper closes over httpResponse. The enhancer writes to that unwrapped
        // object, so its setHeader call does not come back into the override below and loop.
        HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper(httpResponse) {

            @Override
            public void addCookie(Cookie cookie) {
                log.debug("in SecurityFilter HttpServletResponseWrapper addCookie function");
                log.debug("cookie: " + cookie);

                // The standard cookie goes out first and the rebuilt header second. Example:
                // cookie "JSESSIONID=abc", max age -1, path "/", HttpOnly becomes "JSESSIONID=abc;
                // Path=/; HttpOnly; SameSite=None; Secure". A negative max age leaves out Max-Age,
                // so it stays a session cookie.
                super.addCookie(cookie);

                // re-emit the cookie with SameSite=None so it is sent in cross-site frames (browsers keep the last header of a cookie)
                String header = cookie.getName() +
                        "=" + cookie.getValue() +
                        (cookie.getMaxAge() >= 0 ? "; Max-Age=" + cookie.getMaxAge() : "") +
                        (cookie.getPath() != null ? "; Path=" + cookie.getPath() : "") +
                        (cookie.getDomain() != null ? "; Domain=" + cookie.getDomain() : "") +
                        (cookie.isHttpOnly() ? "; HttpOnly" : "") +
                        "; SameSite=None" +
                        "; Secure"
                        ;

                // addHeader is not overridden, so this header goes straight to the wrapped
                // response.
                addHeader("Set-Cookie", header);
                log.debug("header set for cookie: " + cookie.getName());
            }

            @Override
            public void setHeader(String name, String value) {
                log.debug("in SecurityFilter HttpServletResponseWrapper setHeader function");
                log.debug("name: " + name);

                // The header name is matched ignoring case; only setHeader is intercepted, so a
                // CSP added through addHeader is not changed.
                if ("Content-Security-Policy".equalsIgnoreCase(name)) {
                    securityInterceptorEnhancer.setContentSecurityPolicy(httpResponse, value);
                } else {
                    super.setHeader(name, value);
                }
            }

        };

        log.debug("before chain");
        // Only the response is wrapped; the request reaches the rest of the chain as it came in.
        chain.doFilter(request, wrapper);
    }

}
