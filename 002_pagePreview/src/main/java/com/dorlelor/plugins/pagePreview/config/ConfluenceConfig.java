/*
 * Exposes host Confluence, SAL, application-link and cache services as Spring beans by fetching
 * each from the OSGi service registry, and wires the plugin's own objects from them. Spring fills
 * bean-method parameters by type, so the enhancer gets the read-only link service and cache
 * manager defined here, the security filter gets that enhancer, and the page event listener gets
 * the event publisher, link service and host application. The imported module-factory and
 * plugin-accessor configurations add their beans to the same context.
 */
package com.dorlelor.plugins.pagePreview.config;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.ReadOnlyApplicationLinkService;
import com.atlassian.applinks.host.spi.HostApplication;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.ContentPropertyService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.ModuleFactoryBean;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.PluginAccessorBean;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.dorlelor.plugins.pagePreview.listener.CustomPageEventListener;
import com.dorlelor.plugins.pagePreview.servlet.SecurityFilter;
import com.dorlelor.plugins.pagePreview.servlet.SecurityInterceptorEnhancer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Marks the class as a bean-definition source; every method below yields one singleton bean that
 * other beans here receive by type.
 */
@Configuration
@Import({ModuleFactoryBean.class, PluginAccessorBean.class})
public class ConfluenceConfig {
    // The page event listener registers itself with this publisher during construction, so the
    // listener cannot be built before this bean.
    @Bean
    public EventPublisher eventPublisher() { return OsgiServices.importOsgiService(EventPublisher.class); }

    @Bean
    public ContentPropertyService contentPropertyService() {
        return OsgiServices.importOsgiService(ContentPropertyService.class);
    }

    @Bean
    public ContentPropertyManager contentPropertyManager() {
        return OsgiServices.importOsgiService(ContentPropertyManager.class);
    }

    @Bean
    public BandanaManager bandanaManager() {
        return OsgiServices.importOsgiService(BandanaManager.class);
    }

    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return OsgiServices.importOsgiService(PluginLicenseManager.class);
    }

    @Bean
    public HttpContext httpContext() {
        return OsgiServices.importOsgiService(HttpContext.class);
    }

    @Bean
    public UserManager userManager() {
        return OsgiServices.importOsgiService(UserManager.class);
    }

    @Bean
    public LoginUriProvider loginUriProvider() { return OsgiServices.importOsgiService(LoginUriProvider.class); }

    @Bean
    public TemplateRenderer templateRenderer() { return OsgiServices.importOsgiService(TemplateRenderer.class); }

    @Bean
    public PluginSettingsFactory pluginSettingsFactory() { return OsgiServices.importOsgiService(PluginSettingsFactory.class); }

    @Bean
    public TransactionTemplate transactionTemplate() { return OsgiServices.importOsgiService(TransactionTemplate.class); }

    // Used by the page event listener both for relative Jira REST calls and to look up the primary
    // Jira link's RPC URL.
    @Bean
    public ApplicationLinkService applicationLinkService() {
        return OsgiServices.importOsgiService(ApplicationLinkService.class);
    }

    // Supplies the base URL and application id that the page event listener writes into each
    // remote link it creates in Jira.
    @Bean
    public HostApplication hostApplication() {
        return OsgiServices.importOsgiService(HostApplication.class);
    }

    @Bean
    public SpaceService spaceService() { return OsgiServices.importOsgiService(SpaceService.class); }

    @Bean
    public ReadOnlyApplicationLinkService readOnlyApplicationLinkService() { return OsgiServices.importOsgiService(ReadOnlyApplicationLinkService.class); }

    // Needed here so it can be passed into the security interceptor enhancer below along with the
    // read-only link service.
    @Bean
    public CacheManager cacheManager() {
        return OsgiServices.importOsgiService(CacheManager.class);
    }

    // Built directly rather than imported from OSGi; its two arguments are resolved from the
    // read-only link service and cache manager beans in this class.
    @Bean
    public SecurityInterceptorEnhancer securityInterceptorEnhancer(ReadOnlyApplicationLinkService linkService, CacheManager cacheManager) {
        return new SecurityInterceptorEnhancer(linkService, cacheManager);
    }

    // The filter wraps the enhancer bean, so both share one enhancer instance.
    @Bean
    public SecurityFilter securityFilter(SecurityInterceptorEnhancer enhancer) {
        return new SecurityFilter(enhancer);
    }
    @Bean
    public PageManager pageManager() { return OsgiServices.importOsgiService(PageManager.class); }

    @Bean
    public PageBuilderService pageBuilderService() { return OsgiServices.importOsgiService(PageBuilderService.class); }

    @Bean
    public ApplicationProperties applicationProperties() { return OsgiServices.importOsgiService(ApplicationProperties.class); }

    // Constructing this bean also subscribes it to page events, because the constructor registers
    // the listener with the event publisher.
    @Bean
    public CustomPageEventListener customPageEventListener(EventPublisher eventPublisher, ApplicationLinkService applicationLinkService, HostApplication hostApplication) {
        return new CustomPageEventListener(eventPublisher, applicationLinkService, hostApplication);
    }
}
