package standin.jira;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.confluence.ConfluenceApplicationType;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.PrioritySchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.option.OptionSet;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.index.IssueIndexingService;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.ApplicationProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Jira's services that the Jira plug-in is built with, over the content of {@link JiraSample}
 * (kept here in memory) and the user of the current request.
 */
public class JiraServices implements ProjectManager, IssueTypeScreenSchemeManager, IssueTypeManager, CustomFieldManager,
        FieldLayoutManager, OptionsManager, PrioritySchemeManager, OptionSetManager, ProjectComponentManager,
        ConstantsManager, VersionManager, ApplicationProperties, IssueManager, ApplicationLinkService,
        IssueIndexingService, JiraAuthenticationContext, IssueSecuritySchemeService, PermissionManager,
        IssueSecuritySchemeManager, IssueSecurityLevelManager {

    final Map<Long, Project> projects = new LinkedHashMap<>();
    final Map<String, IssueType> issueTypes = new LinkedHashMap<>();
    final Map<String, CustomField> customFields = new LinkedHashMap<>();
    final Map<Long, IssueTypeScreenScheme> screenSchemes = new LinkedHashMap<>();
    final Map<Long, FieldLayout> fieldLayouts = new LinkedHashMap<>();
    final Map<Long, FieldConfigScheme> prioritySchemes = new LinkedHashMap<>();
    final Map<Long, List<ProjectComponent>> components = new LinkedHashMap<>();
    final Map<Long, List<Version>> versions = new LinkedHashMap<>();
    final List<Resolution> resolutions = new ArrayList<>();
    final Map<Long, Scheme> securitySchemes = new LinkedHashMap<>();
    final Map<Long, List<IssueSecurityLevel>> securityLevels = new LinkedHashMap<>();
    final Map<String, Set<String>> permissions = new LinkedHashMap<>();
    final Map<String, MutableIssue> issues = new LinkedHashMap<>();

    private final String baseUrl;
    private final ApplicationLink confluenceLink;
    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<>();

    public JiraServices(String baseUrl, ApplicationLink confluenceLink) {
        this.baseUrl = baseUrl;
        this.confluenceLink = confluenceLink;
        JiraSample.fill(this);
    }

    /** The sign-in stand-in sets the user of each request (null: anonymous). */
    public void setLoggedInUser(String name) {
        user.set(name == null ? null : new ApplicationUser(name));
    }

    @Override
    public ApplicationUser getLoggedInUser() {
        return user.get();
    }

    @Override
    public Project getProjectObj(Long id) {
        return projects.get(id);
    }

    @Override
    public IssueTypeScreenScheme getIssueTypeScreenScheme(Project project) {
        return screenSchemes.get(project.getId());
    }

    @Override
    public IssueType getIssueType(String id) {
        return issueTypes.get(id);
    }

    @Override
    public CustomField getCustomFieldObject(String id) {
        return customFields.get(id);
    }

    @Override
    public FieldLayout getFieldLayout(Project project, String issueTypeId) {
        // The issue type is ignored, so each project has one field layout here; Jira picks the
        // layout for the issue type through the project's field configuration scheme.
        return fieldLayouts.get(project.getId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Option> getOptions(FieldConfig fieldConfig) {
        return (List<Option>) fieldConfig.getOptions();
    }

    @Override
    public FieldConfigScheme getScheme(Project project) {
        return prioritySchemes.get(project.getId());
    }

    @Override
    public String getDefaultOption(FieldConfig fieldConfig) {
        return (String) fieldConfig.getDefaultValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public OptionSet getOptionsForConfig(FieldConfig config) {
        return () -> (Collection<com.atlassian.jira.issue.fields.option.Option>) config.getOptions();
    }

    @Override
    public Collection<ProjectComponent> findAllForProject(Long projectId) {
        return components.getOrDefault(projectId, List.of());
    }

    @Override
    public Collection<Resolution> getResolutions() {
        return resolutions;
    }

    @Override
    public Collection<Version> getVersions(Project project) {
        return versions.getOrDefault(project.getId(), List.of());
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public MutableIssue getIssueObject(Long id) {
        return issues.values().stream().filter(issue -> issue.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public MutableIssue getIssueObject(String key) {
        return issues.get(key);
    }

    @Override
    public Issue updateIssue(ApplicationUser applicationUser, MutableIssue issue, EventDispatchOption option, boolean sendMail) {
        // Nothing is stored, no event is dispatched and no mail is sent, whatever the option and
        // flag; Jira's update saves the changes and fires the issue event.
        return issue;
    }

    @Override
    public ApplicationLink getPrimaryApplicationLink(Class<?> type) {
        // Only a request for the Confluence type gets a link; any other type gives null, even
        // where Jira would have a primary link of that type.
        return type == ConfluenceApplicationType.class ? confluenceLink : null;
    }

    @Override
    public void reIndex(Issue issue) {
        // the stand-in has no index to update: searches read the issues themselves
    }

    @Override
    public boolean hasPermission(String permissionKey, Project project, ApplicationUser applicationUser) {
        // The project is ignored and a null user is always refused. Jira checks the project's
        // permission scheme and can grant a permission to anonymous users.
        return applicationUser != null && permissions.getOrDefault(permissionKey, Set.of()).contains(applicationUser.getName());
    }

    @Override
    public Scheme getSchemeFor(Project project) {
        return securitySchemes.get(project.getId());
    }

    @Override
    public List<IssueSecurityLevel> getIssueSecurityLevels(long schemeId) {
        return securityLevels.getOrDefault(schemeId, List.of());
    }
}
