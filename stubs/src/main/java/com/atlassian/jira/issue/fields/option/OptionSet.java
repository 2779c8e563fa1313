package com.atlassian.jira.issue.fields.option;

import java.util.Collection;

/** Stand-in for Atlassian's option set interface. */
public interface OptionSet {
    Collection<Option> getOptions();
}
