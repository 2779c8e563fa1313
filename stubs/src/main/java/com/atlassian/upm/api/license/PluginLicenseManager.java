package com.atlassian.upm.api.license;

/** Stand-in for Atlassian's interface of this name; nothing in the plug-ins calls it. */
public interface PluginLicenseManager {
}
