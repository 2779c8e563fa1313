/*
 * Rewrites a Content-Security-Policy value so its frame-ancestors directive allows 'self' plus the
 * origin of every application link. Each link contributes both its display URL and its RPC URL.
 * FrameAncestorsLoader computes that source set and the cache keeps it under the single key "*",
 * so application links are read only when that entry is loaded. Merging follows three cases: an
 * empty header becomes just the directive, an existing frame-ancestors directive is extended (or
 * replaced when it is 'none'), and otherwise the directive is appended. The other loader maps a
 * referrer to the first link whose origin without the scheme matches it.
 */
package com.dorlelor.plugins.pagePreview.servlet;

import com.atlassian.applinks.api.ReadOnlyApplicationLink;
import com.atlassian.applinks.api.ReadOnlyApplicationLinkService;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.istack.NotNull;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

@Named
public class SecurityInterceptorEnhancer implements DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(SecurityInterceptorEnhancer.class);

    private static final Function<URI, Optional<String>> URL_TO_STRING = uri -> Optional.of(uri.toString());
    /**
     * Origin without the scheme: the host alone when the port is unset, 0 or 80, otherwise
     * host:port.
     */
    private static final Function<URI, String> URL_ORIGIN = uri -> getOrigin(uri.getHost(), uri.getPort());
    /**
     * Origin with the scheme: drops the default port (443 for https, 80 for http) and falls back
     * to URL_ORIGIN when there is no scheme.
     */
    private static final Function<URI, String> URL_ORIGIN_WITH_SCHEME = SecurityInterceptorEnhancer::getOriginWithScheme;


    private final Cache<String, Set<String>> myFrameAncestorsCache;
    private final ReadOnlyApplicationLinkService myLinkService;

    @Inject
    public SecurityInterceptorEnhancer(final @ComponentImport ReadOnlyApplicationLinkService linkService, final @ComponentImport CacheManager cacheManager) {
        myLinkService = linkService;
        // Cache misses are filled by FrameAncestorsLoader.
        myFrameAncestorsCache = cacheManager.getCache("com.dorlelor.plugins.pagePreview.app-links", new FrameAncestorsLoader());
    }

    public void setContentSecurityPolicy(final HttpServletResponse httpResponse, @Nullable String currentHeader) {

        logger.trace("current header: " + currentHeader);

        // The key is constant, so the whole application shares one cached source set.
        Set<String> ancestorSources = myFrameAncestorsCache.get("*");
        // A null header is treated as empty, and the result is then only the frame-ancestors
        // directive.
        final String newHeader = addAncestorSources(currentHeader != null ? currentHeader.trim() : "", ancestorSources);

        httpResponse.setHeader("Content-Security-Policy", newHeader);

        logger.trace("new header: " + newHeader);
    }

    private String addAncestorSources(@NotNull String currentHeader, Set<String> ancestorSources) {
        if (currentHeader.isEmpty())
            return buildFrameAncestorsOption(ancestorSources);

        // Directives are split and rejoined on ";" without trimming the others, so only the
        // matched directive loses its surrounding spaces. Example: "default-src 'self';
        // frame-ancestors 'none'" becomes "default-src 'self';frame-ancestors 'self' <link
        // origins>".
        final String[] directives = currentHeader.split(";");
        for (int i = 0; i < directives.length; i++) {
            final String directive = directives[i].trim();
            // The match ignores case and needs a space after the name; only the first matching
            // directive is rewritten.
            if (directive.toLowerCase().startsWith("frame-ancestors ")) {
                directives[i] = extendFrameAncestorsDirective(directive, ancestorSources);
                return String.join(";", directives);
            }
        }

        // Adds the separator before appending, so "default-src 'self'" becomes "default-src
        // 'self';frame-ancestors ...".
        if (!currentHeader.endsWith(";"))
            currentHeader += ";";

        return currentHeader + buildFrameAncestorsOption(ancestorSources);
    }

    private String extendFrameAncestorsDirective(final String originalDirective, final Set<String> ancestorSources) {
        final String[] options = originalDirective.substring("frame-ancestors ".length()).split("\\s+");

        // In CSP, 'none' cannot be combined with other sources, so a lone 'none' is replaced by
        // the link sources instead of being merged with them.
        if (options.length == 0 || (options.length == 1 && "'none'".equalsIgnoreCase(options[0]))) {
            return buildFrameAncestorsOption(ancestorSources);
        }

        // Existing sources keep their order and come first; link origins already present are not
        // repeated.
        Set<String> ancestorSet = new LinkedHashSet<>(Arrays.asList(options));
        ancestorSet.addAll(ancestorSources);

        return buildFrameAncestorsOption(ancestorSet);
    }

    private String buildFrameAncestorsOption(final Iterable<String> frameAncestors) {
        return "frame-ancestors " + String.join(" ", frameAncestors);
    }

    @NotNull
    private Predicate<URI> sameOrigin(String origin) {
        // Compares origins without the scheme, ignoring case.
        return uri -> Objects.equals(URL_ORIGIN.apply(uri).toLowerCase(), origin.toLowerCase());
    }

    @NotNull
    private Set<URI> getKnownReferrers() {
        // Each URL is reduced to scheme, host and port, and the set removes entries shared by
        // several links.
        Iterable<ReadOnlyApplicationLink> links = myLinkService.getApplicationLinks();
        Set<URI> knownReferrers = new LinkedHashSet<>();
        for (ReadOnlyApplicationLink link : links) {
            knownReferrers.add(cutUrl(link.getDisplayUrl()));
            knownReferrers.add(cutUrl(link.getRpcUrl()));
        }
        return knownReferrers;
    }

    @NotNull
    private static URI cutUrl(@NotNull URI url) {
        try {
            // Path, query and fragment are dropped; if the URI cannot be rebuilt, the error is
            // logged and the full URL is returned unchanged.
            return new URI(url.getScheme(), null, url.getHost(), url.getPort(), null, null, null);
        } catch (URISyntaxException e) {
            logger.error("Cannot cut the URL " + url, e);
        }
        return url;
    }

    private static String getOriginWithScheme(final URI uri) {
        final String scheme = uri.getScheme();
        int port = uri.getPort();
        if (scheme == null) {
            return getOrigin(uri.getHost(), port);
        }
        if (scheme.equals("https") && port == 443 || scheme.equals("http") && port == 80) {
            port = -1;
        }

        String withScheme = scheme + "://" + uri.getHost();

        return (port > 0) ? (withScheme + ":" + port) : withScheme;
    }

    private static String getOrigin(@NotNull String host, int port) {
        // Only an unset port or 80 is dropped, so port 443 without a scheme gives "host:443".
        return (port > 0) && (port != 80) ? (host + ":" + port) : host;
    }

    @Override
    public void destroy() throws Exception {
        logger.warn(this + " stopping");
    }

    private class KnownReferrerLoader implements CacheLoader<String, Optional<String>> {
        @Override
        @Nonnull
        public Optional<String> load(@Nonnull String referrer) {
            Set<URI> knownReferrers = getKnownReferrers();
            // With no application links there is nothing to match, so the result is empty.
            if (CollectionUtils.isEmpty(knownReferrers))
                return Optional.empty();
            try {
                // A referrer that is not valid URI syntax is logged and gives an empty result.
                String origin = URL_ORIGIN.apply(new URI(referrer));
                return knownReferrers.stream()
                        .filter(sameOrigin(origin))
                        .findFirst()
                        .flatMap(URL_TO_STRING::apply);
            } catch (URISyntaxException e) {
                logger.error("Cannot load know referrer", e);
                return Optional.empty();
            }
        }
    }

    private class FrameAncestorsLoader implements CacheLoader<String, Set<String>> {
        @Override
        @Nonnull
        public Set<String> load(@Nonnull String referrer) {
            Set<String> ancestorsSet = new LinkedHashSet<>();

            // Each link URL becomes a scheme origin; 'self' is added first, so it always heads the
            // list.
            List<String> knownReferrers = getKnownReferrers().stream().map(URL_ORIGIN_WITH_SCHEME).collect(Collectors.toList());

            ancestorsSet.add("'self'");
            ancestorsSet.addAll(knownReferrers);

            return ancestorsSet;
        }
    }
}
