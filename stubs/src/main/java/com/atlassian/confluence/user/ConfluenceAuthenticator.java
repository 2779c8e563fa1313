package com.atlassian.confluence.user;

import com.atlassian.seraph.config.SecurityConfig;

import java.util.Map;

/** Stand-in for Atlassian's Seraph authenticator: {@code init} keeps what it is given. */
public class ConfluenceAuthenticator {
    private Map<String, String> params;
    private SecurityConfig config;

    public void init(Map<String, String> params, SecurityConfig config) {
        this.params = params;
        this.config = config;
    }
}
