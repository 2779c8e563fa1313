package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

/** Stand-in for Atlassian's custom field manager interface. */
public interface CustomFieldManager {
    CustomField getCustomFieldObject(String id);
}
