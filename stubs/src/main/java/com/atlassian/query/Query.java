package com.atlassian.query;

/** Stand-in for Atlassian's parsed JQL query; the search stand-in holds what it parsed. */
public interface Query {
}
