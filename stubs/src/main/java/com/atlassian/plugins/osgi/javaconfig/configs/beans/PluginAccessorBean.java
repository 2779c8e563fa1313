package com.atlassian.plugins.osgi.javaconfig.configs.beans;

/** Stand-in for Atlassian's configuration of this name; nothing in the plug-ins uses what it provides. */
public class PluginAccessorBean {
}
