/*
 * Fills the in-memory JiraServices with fixed sample content: two projects, three issue types, a
 * priority scheme per project, components and versions for DEMO, resolutions, an issue security
 * scheme, seven custom fields with their contexts, field layouts, screens and four issues. Both
 * projects share one field layout map and one screen scheme object, so an edit to either applies
 * to both.
 */
package standin.jira;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.scheme.Scheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** The content of the Jira stand-in, in one place: change it here. */
final class JiraSample {

    /** The C4J configuration that the stand-in's Jira side answers (the fields of the plug-in's ConfigResourceModel). */
    static final String CONFIGURATION = "{\"defaultSize\":\"medium\",\"disallowedProjects\":[],\"allowNewProjects\":\"true\","
            + "\"disallowedIssueTypes\":[],\"displayPin\":\"true\",\"previewPanelLocation\":\"right\",\"allowPageCreate\":\"true\","
            + "\"allowPageEdit\":\"true\",\"showExportView\":\"false\",\"removeCreateIssueButton\":\"false\","
            + "\"customFieldSize\":\"medium\",\"trackPageChanges\":\"true\",\"updatedPageColor\":\"#ffab00\"}";

    /** The names of the system fields on the screens. */
    private static final Map<String, String> SYSTEM_FIELDS = Map.ofEntries(Map.entry("summary", "Summary"),
            Map.entry("issuetype", "Issue Type"), Map.entry("priority", "Priority"), Map.entry("components", "Component/s"),
            Map.entry("security", "Security Level"), Map.entry("description", "Description"),
            Map.entry("environment", "Environment"), Map.entry("attachment", "Attachment"), Map.entry("assignee", "Assignee"),
            Map.entry("reporter", "Reporter"), Map.entry("labels", "Labels"), Map.entry("duedate", "Due Date"),
            Map.entry("fixVersions", "Fix Version/s"), Map.entry("resolution", "Resolution"),
            Map.entry("timetracking", "Time Tracking"));

    private JiraSample() {
    }

    static void fill(JiraServices jira) {
        Project demo = new Project(10000L, "DEMO");
        Project ops = new Project(10001L, "OPS");
        jira.projects.put(demo.getId(), demo);
        jira.projects.put(ops.getId(), ops);

        IssueType epic = new IssueType("10000", "Epic", "/images/icons/issuetypes/epic.svg");
        IssueType bug = new IssueType("10001", "Bug", "/images/icons/issuetypes/bug.svg");
        IssueType task = new IssueType("10002", "Task", "/images/icons/issuetypes/task.svg");
        for (IssueType type : List.of(epic, bug, task)) {
            jira.issueTypes.put(type.getId(), type);
        }

        // priorities: DEMO's scheme names a default, OPS's does not (the plug-in then takes "Medium")
        List<com.atlassian.jira.issue.fields.option.Option> priorities = List.of(
                priority("1", "Highest"), priority("2", "High"), priority("3", "Medium"), priority("4", "Low"));
        jira.prioritySchemes.put(demo.getId(), new FieldConfigScheme(List.of(demo.getId()), List.of(), new FieldConfig(priorities, "2")));
        jira.prioritySchemes.put(ops.getId(), new FieldConfigScheme(List.of(ops.getId()), List.of(), new FieldConfig(priorities, null)));

        jira.components.put(demo.getId(), List.of(new ProjectComponent(10100L, "Backend"), new ProjectComponent(10101L, "Frontend")));
        jira.versions.put(demo.getId(), List.of(new Version(10200L, "1.0"), new Version(10201L, "2.0")));
        jira.resolutions.addAll(List.of(new Resolution("10000", "Done"), new Resolution("10001", "Won't Do")));

        // issue security: only DEMO has a scheme; only admin may set a level
        jira.securitySchemes.put(demo.getId(), new Scheme(10000L));
        jira.securityLevels.put(10000L, List.of(new IssueSecurityLevel(10100L, "Internal"), new IssueSecurityLevel(10101L, "Management")));
        jira.permissions.put(ProjectPermissions.SET_ISSUE_SECURITY, Set.of("admin"));

        // custom fields: a context with no project is for all projects, one with no issue type for all issue types
        Option major = new Option(10302L, "Major", List.of());
        Option linux = new Option(10310L, "Linux", List.of());
        Option mac = new Option(10311L, "Mac", List.of());
        Option paris = new Option(10321L, "Paris", List.of());
        Option europe = new Option(10320L, "Europe", List.of(paris, new Option(10322L, "Berlin", List.of())));
        Option america = new Option(10323L, "America", List.of(new Option(10324L, "New York", List.of())));
        Map<String, Option> europeParis = new LinkedHashMap<>();
        europeParis.put(null, europe);
        europeParis.put("1", paris);
        customField(jira, "customfield_10100", "Epic Name", "Text Field (single line)", "A short name for the epic",
                context(List.of(), List.of(), List.of(), null));
        customField(jira, "customfield_10101", "Time in Status", "Scripted Field", null,
                context(List.of(), List.of(), List.of(), null));
        customField(jira, "customfield_10102", "Severity", "Select List (single choice)", "How bad it is",
                context(List.of(), List.of(), List.of(new Option(10301L, "Critical", List.of()), major, new Option(10303L, "Minor", List.of())), major));
        customField(jira, "customfield_10103", "Platforms", "Select List (multiple choices)", null,
                context(List.of(demo.getId()), List.of(), List.of(linux, mac, new Option(10312L, "Windows", List.of())), List.of(linux, mac)));
        customField(jira, "customfield_10104", "Location", "Select List (cascading)", null,
                context(List.of(), List.of(), List.of(europe, america), europeParis),
                context(List.of(ops.getId()), List.of(), List.of(europe, america), Collections.singletonMap(null, america)));
        customField(jira, "customfield_10105", "Legacy Code", "Text Field (single line)", "Only for OPS bugs",
                context(List.of(ops.getId()), List.of("10001"), List.of(), null));
        customField(jira, "customfield_10106", "Reviewer", "User Picker (single user)", null,
                context(List.of(), List.of(), List.of(), null));

        Map<String, FieldLayoutItem> layout = new LinkedHashMap<>();
        layout.put("summary", new FieldLayoutItem(true, false, "What it is about, in a line"));
        layout.put("issuetype", new FieldLayoutItem(true, false, null));
        layout.put("environment", new FieldLayoutItem(false, true, null));
        layout.put("customfield_10102", new FieldLayoutItem(true, false, null));
        jira.fieldLayouts.put(demo.getId(), new FieldLayout(layout));
        jira.fieldLayouts.put(ops.getId(), new FieldLayout(layout));

        // The screens are built after every customField call because tab looks each id up in
        // jira.customFields; an id not found there becomes a system field named from
        // SYSTEM_FIELDS, and an id missing there too gets a null name.
        FieldScreen create = new FieldScreen(List.of(
                tab(jira, "Field Tab", "summary", "issuetype", "priority", "components", "security", "description",
                        "environment", "attachment", "customfield_10100", "customfield_10101", "customfield_10102",
                        "customfield_10103", "customfield_10104", "customfield_10105"),
                tab(jira, "More", "assignee", "reporter", "labels", "duedate", "fixVersions", "customfield_10106")));
        FieldScreen edit = new FieldScreen(List.of(
                tab(jira, "Field Tab", "summary", "priority", "description", "resolution", "labels", "customfield_10102"),
                tab(jira, "Planning", "fixVersions", "timetracking", "assignee")));
        IssueTypeScreenScheme screens = new IssueTypeScreenScheme(new FieldScreenScheme(create, edit), Map.of());
        jira.screenSchemes.put(demo.getId(), screens);
        jira.screenSchemes.put(ops.getId(), screens);

        issue(jira, 10001L, "DEMO-1", "Login page fails on Safari", bug, demo);
        issue(jira, 10002L, "DEMO-2", "Write the release notes", task, demo);
        issue(jira, 10003L, "DEMO-3", "Checkout redesign", epic, demo);
        issue(jira, 10004L, "OPS-1", "Rotate the server's TLS certificates", task, ops);
    }

    private static com.atlassian.jira.issue.fields.option.Option priority(String id, String name) {
        return new com.atlassian.jira.issue.fields.option.Option(id, name, "/images/icons/priorities/" + name.toLowerCase() + ".svg");
    }

    private static FieldConfigScheme context(List<Long> projectIds, List<String> issueTypeIds, List<Option> options, Object defaultValue) {
        return new FieldConfigScheme(projectIds, issueTypeIds, new FieldConfig(options, defaultValue));
    }

    private static void customField(JiraServices jira, String id, String name, String type, String description, FieldConfigScheme... contexts) {
        CustomField field = new CustomField(id, name, new CustomFieldType(type), description, List.of(contexts));
        for (FieldConfigScheme context : contexts) {
            // Each context's configs point back at the field they belong to, so code that starts
            // from a config can reach its field.
            context.getConfigs().values().forEach(config -> config.setCustomField(field));
        }
        jira.customFields.put(id, field);
    }

    // a screen tab of fields: custom fields and system fields by id
    private static FieldScreenTab tab(JiraServices jira, String name, String... fieldIds) {
        return new FieldScreenTab(name, Arrays.stream(fieldIds)
                .map(id -> jira.customFields.containsKey(id) ? jira.customFields.get(id)
                        : new OrderableField(id, SYSTEM_FIELDS.get(id)))
                .map(FieldScreenLayoutItem::new)
                .collect(Collectors.toList()));
    }

    private static void issue(JiraServices jira, Long id, String key, String summary, IssueType type, Project project) {
        jira.issues.put(key, new MutableIssue(id, key, summary, type, project));
    }
}
