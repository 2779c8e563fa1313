/*
 * A class here, while Jira's custom field Option is an interface.
 */
package com.atlassian.jira.issue.customfields.option;

import java.util.List;

/** Stand-in for Atlassian's custom field option: id, value and child options. */
public class Option {
    private final Long optionId;
    private final String value;
    private final List<Option> childOptions;

    public Option(Long optionId, String value, List<Option> childOptions) {
        this.optionId = optionId;
        this.value = value;
        this.childOptions = childOptions;
    }

    public Long getOptionId() {
        return optionId;
    }

    public String getValue() {
        return value;
    }

    public List<Option> getChildOptions() {
        return childOptions;
    }

    @Override
    public String toString() {
        return value;
    }
}
