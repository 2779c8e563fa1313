/*
 * Serves Jira data to a REST layer in three ways: it describes the fields on a project's create or
 * edit screen, it adds or removes remote links from an issue to Confluence pages, and it searches
 * issues by summary or key. getFieldsRelatedToIssueType walks the screen chosen by the project's
 * issue type screen scheme. For each field it gets a type label, and that label drives the option
 * list, the default value and the autocomplete endpoint. Custom field options and defaults both go
 * through findConfig, so a custom field with no configuration for the project and issue type gets
 * null options and is left off the screen. The instance keeps no mutable state beyond the injected
 * managers, and each call reads the logged-in user from the authentication context.
 */
package com.dorlelor.plugins.impl;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.application.confluence.ConfluenceApplicationType;
import com.atlassian.jira.bc.issue.link.RemoteIssueLinkService;
import com.atlassian.jira.bc.issue.search.SearchService;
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
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.PrioritySchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.option.Option;
import com.atlassian.jira.issue.fields.option.OptionSet;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexingService;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.RemoteIssueLink;
import com.atlassian.jira.issue.link.RemoteIssueLinkBuilder;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.sal.api.ApplicationProperties;
import com.dorlelor.plugins.model.FieldModel;
import com.dorlelor.plugins.model.IssueModel;
import com.dorlelor.plugins.model.OptionFieldModel;
import com.dorlelor.plugins.model.ScreenTabModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the Jira and SAL services it needs as final fields set once by the constructor. Every
 * public method reads those services on demand and caches nothing between calls.
 */
public class RestResourceImpl {

    /**
     * One logger is shared by all instances; the constructor forces its level to INFO every time
     * an instance is built.
     */
    private static final Logger log = Logger.getLogger(RestResourceImpl.class);

    private final ProjectManager projectManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final IssueTypeManager issueTypeManager;
    private final CustomFieldManager customFieldManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final OptionsManager optionsManager;
    private final PrioritySchemeManager prioritySchemeManager;
    private final ProjectComponentManager projectComponentManager;
    private final OptionSetManager optionSetManager;
    private final ConstantsManager constantsManager;
    private final VersionManager versionManager;
    private final ApplicationProperties applicationProperties;
    private final IssueManager issueManager;
    private final ApplicationLinkService applicationLinkService;
    private final RemoteIssueLinkService remoteIssueLinkService;
    private final IssueIndexingService issueIndexingService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final SearchService searchService;
    private final IssueSecuritySchemeService issueSecuritySchemeService;
    private final PermissionManager permissionManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final IssueSecurityLevelManager issueSecurityLevelManager;

    public RestResourceImpl(ProjectManager projectManager, IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                            IssueTypeManager issueTypeManager, CustomFieldManager customFieldManager,
                            FieldLayoutManager fieldLayoutManager, OptionsManager optionsManager,
                            PrioritySchemeManager prioritySchemeManager, OptionSetManager optionSetManager,
                            ProjectComponentManager projectComponentManager, ConstantsManager constantsManager,
                            VersionManager versionManager, ApplicationProperties applicationProperties,
                            IssueManager issueManager, ApplicationLinkService applicationLinkService,
                            RemoteIssueLinkService remoteIssueLinkService, IssueIndexingService issueIndexingService,
                            JiraAuthenticationContext jiraAuthenticationContext, SearchService searchService,
                            IssueSecuritySchemeService issueSecuritySchemeService,
                            PermissionManager permissionManager, IssueSecuritySchemeManager issueSecuritySchemeManager,
                            IssueSecurityLevelManager issueSecurityLevelManager)
    {
        this.projectManager = projectManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.issueTypeManager = issueTypeManager;
        this.customFieldManager = customFieldManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.optionsManager = optionsManager;
        this.prioritySchemeManager = prioritySchemeManager;
        this.optionSetManager = optionSetManager;
        this.projectComponentManager = projectComponentManager;
        this.constantsManager = constantsManager;
        this.versionManager = versionManager;
        this.applicationProperties = applicationProperties;
        this.issueManager = issueManager;
        this.applicationLinkService = applicationLinkService;
        this.remoteIssueLinkService = remoteIssueLinkService;
        this.issueIndexingService = issueIndexingService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.searchService = searchService;
        this.issueSecuritySchemeService = issueSecuritySchemeService;
        this.permissionManager = permissionManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.issueSecurityLevelManager = issueSecurityLevelManager;
        log.setLevel(Level.INFO);
    }

    /**
     * Builds one ScreenTabModel per tab of the screen, in screen order, and keeps tabs whose field
     * list ends up empty. projectId must parse as a Long and issueTypeId is the string id. Only
     * "edit" selects the edit screen; any other operation string, including "create", selects the
     * create screen.
     */
    public List<ScreenTabModel> getFieldsRelatedToIssueType(String projectId, String issueTypeId, String operation){
        List<ScreenTabModel> screenTabs = new ArrayList<>();
        // Project
        Project project = projectManager.getProjectObj(Long.valueOf(projectId));
        // issue type screen scheme
        IssueTypeScreenScheme issueTypeScreenScheme = issueTypeScreenSchemeManager.getIssueTypeScreenScheme(project);
        // issueType
        IssueType issueType = issueTypeManager.getIssueType(issueTypeId);
        // The issue type name is used only by the Epic Name filter below.
        String issueTypeName = issueType.getName();
        // effective screen scheme for the issue type
        FieldScreenScheme fieldScreenScheme = issueTypeScreenScheme.getEffectiveFieldScreenScheme(issueType);
        // The field layout supplies required, hidden and description for each field, scoped to
        // this project and issue type.
        FieldLayout fieldLayout = fieldLayoutManager.getFieldLayout(project, issueTypeId);

        // pick the screen operation; anything unknown falls back to create
        ScreenableIssueOperation screenableOperation;
        switch (operation){
            case "create":
                screenableOperation = IssueOperations.CREATE_ISSUE_OPERATION;
                break;
            case "edit":
                screenableOperation = IssueOperations.EDIT_ISSUE_OPERATION;
                break;
            default:
                screenableOperation = IssueOperations.CREATE_ISSUE_OPERATION;
        }
        FieldScreen fieldScreen = fieldScreenScheme.getFieldScreen(screenableOperation);
        List<FieldScreenTab> tabs = fieldScreen.getTabs();
        for (FieldScreenTab tab : tabs) {
            List<FieldModel> fields = new ArrayList<>();
            List<FieldScreenLayoutItem> items = tab.getFieldScreenLayoutItems();
            for (FieldScreenLayoutItem item : items) {
                OrderableField orderableField = item.getOrderableField();
                // Screen items without an orderable field are skipped entirely.
                if (orderableField != null) {
                    String id = orderableField.getId();
                    // The filter below keeps every field except one named "Epic Name" on an issue
                    // type not named "Epic"; both names are compared as exact strings.
                    String name = orderableField.getName();
                    // Epic Name is only shown for Epic issue types
                    if (name.equals("Epic Name") && issueTypeName.equals("Epic") || !name.equals("Epic Name")) {
                        // modal fields
                        FieldLayoutItem fieldLayoutItem = fieldLayout.getFieldLayoutItem(orderableField);
                        // Stays null unless one of the two branches below fills it.
                        String description = null;
                        String type;
                        String autoCompleteUrl;
                        // Any id containing "customfield_" is treated as a custom field. Its type
                        // comes from the custom field type name, its description from the field
                        // itself rather than the layout, and its autocomplete URL from the type
                        // label. System fields are mapped by id instead.
                        if (id.contains("customfield_")) {
                            type = getCustomFieldType(id);
                            description = getCustomFieldDescription(id);
                            autoCompleteUrl = getAutoCompleteUrlCustomField(type, project.getKey());
                        } else {
                            type = getFieldType(id);
                            description = fieldLayoutItem.getFieldDescription();
                            autoCompleteUrl = getAutoCompleteUrl(id, project.getKey());
                        }
                        // scripted fields are excluded
                        if(!type.equals("scriptedField")){
                            // These flags come from the layout for both system and custom fields,
                            // so the layout must have an item for every orderable field on the
                            // screen.
                            boolean required = fieldLayoutItem.isRequired();
                            boolean hidden = fieldLayoutItem.isHidden();
                            // The result is null for system fields outside getFieldOption's cases
                            // and for custom fields with no matching configuration. Otherwise it
                            // is a list, possibly empty, and the display check below depends on
                            // that difference.
                            List<OptionFieldModel> fieldOptions = getFieldOption(project, id, issueTypeId, type);
                            // Only custom fields and priority can get a non-null default; the
                            // options list is passed in so that defaults come back as the same
                            // OptionFieldModel entries.
                            Object defaultValue = getDefaultValue(id, Long.parseLong(projectId), fieldOptions, issueTypeId, type);
                            // security levels show only for user which have permission
                            boolean displaySecurity = false;
                            // The security field passes only when the project has an issue
                            // security scheme and the logged-in user holds SET_ISSUE_SECURITY in
                            // it; every other field passes this step.
                            if(id.equals("security")){
                                ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
                                Scheme securityScheme = issueSecuritySchemeManager.getSchemeFor(project);
                                if(securityScheme != null){
                                    boolean hasPermissionSetIssueSecurity = permissionManager.hasPermission(ProjectPermissions.SET_ISSUE_SECURITY, project, user);
                                    if(hasPermissionSetIssueSecurity){
                                        displaySecurity = true;
                                    }
                                }
                            } else {
                                displaySecurity = true;
                            }

                            /* Validation checks when to display modal field
                            (hidden / custom field without a configuration for this project and issue type / security not permitted / attachments)
                            * */
                            if (!hidden
                                    && (fieldOptions instanceof ArrayList || !id.contains("customfield_"))
                                    && displaySecurity
                                    && !id.equals("attachment")){

                                // A field is added only if it is not hidden, has display
                                // permission and is not the attachment field. A custom field also
                                // needs non-null options, because null fails the ArrayList check.
                                // For example, a custom field configured only for another project
                                // gets null from findConfig, then null options, and is dropped. A
                                // configured text custom field gets an empty ArrayList and stays.
                                FieldModel fieldModel = new FieldModel(id, name, type, required, fieldOptions, autoCompleteUrl, defaultValue, description);
                                fields.add(fieldModel);
                            }
                        }
                    }
                }
            }
            // The tab is added even if every field on it was filtered out.
            ScreenTabModel screenTabModel = new ScreenTabModel(tab.getName(), fields);
            screenTabs.add(screenTabModel);
        }
        return screenTabs;
    }

    /**
     * Custom fields delegate to customFieldDefaultVal. Among system fields only "priority" gets a
     * default, and every other id returns null.
     */
    private Object getDefaultValue(String fieldId, Long projectId, List<OptionFieldModel> fieldOptions, String issueTypeId, String type) {
        Object defaultVal = null;
        if (fieldId.contains("customfield_")) {
            defaultVal = customFieldDefaultVal(fieldId, projectId, fieldOptions, issueTypeId, type);
        } else {
            switch (fieldId){
                case "priority":
                    defaultVal = priorityDefaultVal(projectId, fieldOptions);
                    // When the priority scheme names no default, or its default id matches no
                    // option, the option named exactly "Medium" is used. If no option has that
                    // name the result stays null.
                    if(defaultVal == null){
                        // fall back to the "Medium" priority
                        for (OptionFieldModel opt : fieldOptions) {
                            if (opt.getName().equals("Medium")) {
                                defaultVal = opt;
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        return defaultVal;
    }

    /**
     * Reads the project's priority scheme and the default option id of its first config, then
     * returns the option whose id equals it. This is the same first config getPriorityOptions
     * lists, so the ids line up. Returns null when the project has no priority scheme or no
     * default.
     */
    private Object priorityDefaultVal(Long projectId,  List<OptionFieldModel> fieldOptions) {
        Project project = projectManager.getProjectObj(projectId);
        FieldConfigScheme fieldConfigScheme = prioritySchemeManager.getScheme(project);
        if (fieldConfigScheme == null) return null;
        // returnFirstOfCollection takes the element at index 0, so a scheme with an empty configs
        // map throws here rather than returning null.
        FieldConfig fieldConfig = returnFirstOfCollection(fieldConfigScheme.getConfigs().values());
        String defaultValue = prioritySchemeManager.getDefaultOption(fieldConfig);
        if(defaultValue == null) return null;
        //Loop through priority options to find out default one
        for (OptionFieldModel opt : fieldOptions) {
            if (defaultValue.equals(opt.getId())) {
                return opt;
            }
        }
        return null;
    }

    /**
     * Gets the default from the custom field type for the config matched by findConfig. It parses
     * that default's toString form and matches it against option names, not ids. The three shapes
     * handled are cascading maps in braces, lists in brackets, and a single value.
     */
    private Object customFieldDefaultVal(String fieldId, Long projectId, List<OptionFieldModel> fieldOptions, String issueTypeId, String type) {

        CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
        FieldConfig config = null;
        if(customField != null){
            config = findConfig(customField, projectId, issueTypeId);
        }

        if(config != null){
            // The custom field is read back from the config, so it is the field the config belongs
            // to.
            Object objDefaultValue = config.getCustomField().getCustomFieldType().getDefaultValue(config);
            if (objDefaultValue == null) {
                return null;
            }
            String strDefaultValue = objDefaultValue.toString();
            //cascading list
            if(type.equals("selectListCascading") && strDefaultValue .contains("{") && strDefaultValue .contains("}")){
                // Traced example: "{null=Europe, 1=France}" loses its braces, splits on ", " into
                // "null=Europe" and "1=France", and the prefixes are stripped to give ["Europe",
                // "France"]. The first entry picks the parent option by name and the second picks
                // the child.
                List<OptionFieldModel> defaultValue = new ArrayList<>();
                strDefaultValue  = strDefaultValue .substring(1, strDefaultValue .length() - 1);
                String[] values = strDefaultValue.split(", ");
                for (int i =0; i<values.length; i++) {
                    values[i] = values[i].replace("null=","").replace("1=","");
                }
                List<String> defaultList = new ArrayList<String>(Arrays.asList(values));
                for (OptionFieldModel opt : fieldOptions) {
                    if(defaultList.get(0).equals(opt.getName())){
                        List<OptionFieldModel> optChildrens = opt.getChildOptions();
                        List<OptionFieldModel> childOptions = new ArrayList<>();
                        for(OptionFieldModel child : optChildrens){
                            // The size check covers a default that names only a parent; that
                            // yields the parent with an empty child list.
                            if(defaultList.size() > 1 && defaultList .get(1).equals(child.getName())){
                                childOptions.add(child);
                            }
                        }
                        // A fresh model is built so that it carries only the selected child; the
                        // parent's image URL is not kept.
                        OptionFieldModel defaultOption = new OptionFieldModel(opt.getId(), opt.getName(), null, childOptions);
                        defaultValue.add(defaultOption);
                    }
                }
                return defaultValue;
            } else if (strDefaultValue.contains("[") && strDefaultValue.contains("]")){//array of default values
                // List defaults such as "[Red, Blue]" become ["Red", "Blue"]. Every option whose
                // name is in that list is added, in option order rather than default order.
                List<OptionFieldModel> defaultValue = new ArrayList<>();
                strDefaultValue = strDefaultValue.substring(1, strDefaultValue.length() - 1);
                List<Object> defaultList = new ArrayList<Object>(Arrays.asList(strDefaultValue.split(", ")));
                for (OptionFieldModel opt : fieldOptions) {
                    if (defaultList.contains(opt.getName())) {
                        defaultValue.add(opt);
                    }
                }
                return defaultValue;
            }

            //Loop through custom field options to find out default one
            for (OptionFieldModel opt : fieldOptions) {
                // Single defaults are matched by name, e.g. a default printing as "High" returns
                // the option named "High".
                if (strDefaultValue.equals(opt.getName())) {
                    return opt;
                }
            }
        }
        // Returned when there is no field, no config, or no option matching the default.
        return null;
    }

    /**
     * Picks the option source from the field id. Every system field not named here gets null, and
     * custom fields go to getCustomFieldOptions whatever their type label.
     */
    private List<OptionFieldModel> getFieldOption(Project project, String fieldId, String issueTypeId , String type){
        List<OptionFieldModel> options = null;
        switch (fieldId) {
            case "priority":
                options = getPriorityOptions(project);
                break;
            case "components":
                options = getComponentsOptions(project);
                break;
            case "resolution":
                options = getResolutionOptions();
                break;
            case "security":
                options = getSecurityOptions(project);
                break;
            default:
                if (fieldId.contains("customfield_")) {
                    // Custom fields reach this call even for text or number types, and a
                    // configured field then gets an empty list rather than null.
                    options = getCustomFieldOptions(project.getId(), fieldId, issueTypeId);
                }
                break;
        }
        return options;
    }

    /**
     * Returns a server-relative path the client can call for suggestions, or null for ids with no
     * picker. The project key is appended as-is for assignee and version lookups.
     */
    private String getAutoCompleteUrl(String fieldId, String projectKey){
        String autoCompleteUrl = null;
        switch (fieldId) {
            case "assignee":
                autoCompleteUrl = "/rest/api/latest/user/assignable/search?project=" + projectKey;
                break;
            case "reporter":
                autoCompleteUrl = "/rest/api/latest/user/search";
                break;
            case "labels":
                autoCompleteUrl = "/rest/restresource/1.0/resource/getLabels";
                break;
            case "issuelinks":
                autoCompleteUrl = "/rest/api/2/issue/picker?showSubTaskParent=true&showSubTasks=true";
                break;
            case "fixVersions":
            case "versions":
                autoCompleteUrl = "/rest/api/2/project/" + projectKey + "/versions";
                break;
        }
        return autoCompleteUrl;
    }

    /**
     * Keyed on the label from getCustomFieldType rather than the field id, so all user pickers
     * share one endpoint; labels not listed get null.
     */
    private String getAutoCompleteUrlCustomField(String type, String projectKey){
        String autoCompleteUrl = null;
        switch (type) {
            case "singleUser":
            case "multiUser":
                autoCompleteUrl = "/rest/api/2/user/picker";
                break;
            case "singleGroup":
            case "multiGroup":
                autoCompleteUrl = "/rest/api/2/groups/picker";
                break;
            case "epicLink":
                autoCompleteUrl = "/rest/greenhopper/1.0/epics?maxResults=100&hideDone=true&projectKey=" + projectKey;
                break;
            case "sprint":
                autoCompleteUrl = "/rest/greenhopper/1.0/sprint/picker";
                break;
            case "singleVersion":
            case "multiVersion":
                autoCompleteUrl = "/rest/api/2/project/" + projectKey + "/versions";
                break;
        }
        return autoCompleteUrl;
    }

    /**
     * Maps system field ids to client widget labels. Unlisted ids, and the default case, give
     * "input"; priority gets "singleSelectSearch" and both version fields get "multiVersion".
     */
    private String getFieldType(String fieldId){
        String type = "input";
        switch (fieldId) {
            case "assignee":
                type = "assignee";
                break;
            case "reporter":
                type = "reporter";
                break;
            case "labels":
                type = "labels";
                break;
            case "issuelinks":
                type = "issuelinks";
                break;
            case "priority":
                type = "singleSelectSearch";
                break;
            case "components":
                type = "multiSelect";
                break;
            case "fixVersions":
            case "versions":
                type = "multiVersion";
                break;
            case "resolution":
            case "security":
                type = "singleSelect";
                break;
            case "duedate":
                type = "date";
                break;
            case "description":
                type = "textArea";
                break;
            case "attachment":
                type = "attachment";
                break;
            case "timetracking":
                type = "timetracking";
                break;
            case "issuetype":
                type = "issueType";
                break;
            case "project":
                type = "project";
                break;
            default:
                type = "input";
                break;
        }
        return type;
    }

    /**
     * Maps the custom field type's display name to a client widget label by exact string
     * comparison. A field that cannot be found, or any type name not listed, gives "input".
     */
    private String getCustomFieldType(String fieldId){
        CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
        String type = "input";
        if(customField != null){
            String fieldType = customField.getCustomFieldType().getName();
            switch (fieldType) {
                case "Group Picker (single group)":
                    type =  "singleGroup";
                    break;
                case "Group Picker (multiple groups)":
                    type =  "multiGroup";
                    break;
                case "User Picker (single user)":
                    type =  "singleUser";
                    break;
                case "User Picker (multiple users)":
                    type =  "multiUser";
                    break;
                case "Version Picker (single version)":
                    type =  "singleVersion";
                    break;
                case "Select List (single choice)":
                    type =  "singleSelect";
                    break;
                case "Select List (cascading)":
                    type =  "selectListCascading";
                    break;
                case "Select List (multiple choices)":
                // A Labels custom field is rendered as a multi-select, unlike the system labels
                // field.
                case "Labels":
                    type =  "multiSelect";
                    break;
                case "Version Picker (multiple versions)":
                    type =  "multiVersion";
                    break;
                case "Checkboxes":
                    type =  "checkBox";
                    break;
                case "Number Field":
                    type =  "number";
                    break;
                case "Radio Buttons":
                    type =  "radioButtons";
                    break;
                case "Date Picker":
                    type =  "date";
                    break;
                case "Date Time Picker":
                    type =  "dateTime";
                    break;
                case "Text Field (multi-line)":
                    type =  "textArea";
                    break;
                case "URL Field":
                    type =  "url";
                    break;
                case "Epic Link Relationship":
                    type =  "epicLink";
                    break;
                case "Jira Sprint Field":
                    type =  "sprint";
                    break;
                // This label makes getFieldsRelatedToIssueType drop the field before options or
                // defaults are computed.
                case "Scripted Field":
                    type =  "scriptedField";
                    break;
                default:
                    type =  "input";
                    break;
            }
        }
        return type;
    }

    /**
     * Called only for ids containing "customfield_"; a field that cannot be found throws here,
     * before getCustomFieldType's null check could help.
     */
    private String getCustomFieldDescription(String fieldId){
        CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
        return customField.getDescription();
    }

    private List<OptionFieldModel> getPriorityOptions(Project project){
        FieldConfigScheme fieldConfigScheme = prioritySchemeManager.getScheme(project);
        FieldConfig fieldConfig = returnFirstOfCollection(fieldConfigScheme.getConfigs().values());
        OptionSet optSet = optionSetManager.getOptionsForConfig(fieldConfig);
        Collection<Option> collOptions = optSet.getOptions();
        List<OptionFieldModel> options = new ArrayList<>();
        String baseUrl = applicationProperties.getBaseUrl();
        for (Option option : collOptions) {
            OptionFieldModel optionFieldModel = new OptionFieldModel(option.getId(), option.getName(), baseUrl + option.getImagePath(), null);
            options.add(optionFieldModel);
        }
        return options;
    }

    private List<OptionFieldModel> getComponentsOptions(Project project){
        List<OptionFieldModel> options = new ArrayList<>();
        // Every component of the project becomes an option whose id is the component id as a
        // string.
        Collection<ProjectComponent> projectComponents = projectComponentManager.findAllForProject(project.getId());
        for(ProjectComponent projComp : projectComponents){
            OptionFieldModel optionFieldModel = new OptionFieldModel(projComp.getId().toString(), projComp.getName(), null, null);
            options.add(optionFieldModel);
        }
        return options;
    }

    /**
     * Lists the levels of the project's issue security scheme. With no scheme the list is empty
     * rather than null, so the field still passes the options check and is controlled by the
     * permission check instead.
     */
    private List<OptionFieldModel> getSecurityOptions(Project project){
        List<OptionFieldModel> options = new ArrayList<>();
        Scheme securityScheme = issueSecuritySchemeManager.getSchemeFor(project);
        if(securityScheme != null){
            List<IssueSecurityLevel> issueSecurityLevels = issueSecurityLevelManager.getIssueSecurityLevels(securityScheme.getId());
            for(IssueSecurityLevel issueSecurityLevel : issueSecurityLevels){
                OptionFieldModel optionFieldModel = new OptionFieldModel(issueSecurityLevel.getId().toString(), issueSecurityLevel.getName(), null, null);
                options.add(optionFieldModel);
            }
        }

        return options;
    }

    /**
     * Resolutions are global, so the project plays no part and every project gets the same list.
     */
    private List<OptionFieldModel> getResolutionOptions(){
        List<OptionFieldModel> options = new ArrayList<>();
        Collection<Resolution> resolutions = constantsManager.getResolutions();
        for(Resolution resolution : resolutions){
            OptionFieldModel optionFieldModel = new OptionFieldModel(resolution.getId(), resolution.getName(), null, null);
            options.add(optionFieldModel);
        }
        return options;
    }

    /**
     * One option per version of the project, with the version id as its string id; a version with
     * a null id throws from requireNonNull.
     */
    private List<OptionFieldModel> getVersionsOptions(Project project){
        List<OptionFieldModel> options = new ArrayList<>();
        Collection<Version> projectVersions = versionManager.getVersions(project);
        for (Version version : projectVersions) {
            OptionFieldModel optionFieldModel = new OptionFieldModel(Objects.requireNonNull(version.getId()).toString(), version.getName(), null, null);
            options.add(optionFieldModel);
        }
        return options;
    }

    /**
     * Returns null when the field is missing or findConfig finds no config for this project and
     * issue type, and a list, possibly empty, otherwise. Callers use that null to hide the field.
     */
    private List<OptionFieldModel> getCustomFieldOptions(Long projectId, String customFieldId , String issueTypeId){

        List<OptionFieldModel> options = new ArrayList<>();
        CustomField customField = customFieldManager.getCustomFieldObject(customFieldId);
        FieldConfig config = null;
        if(customField != null) {
            config = findConfig(customField, projectId, issueTypeId);
        }
        if(config != null) {
            List<com.atlassian.jira.issue.customfields.option.Option> allOptions = optionsManager.getOptions(config);
            for (com.atlassian.jira.issue.customfields.option.Option option : allOptions) {
                // Child options are attached to every option; only cascading selects have any, and
                // for others the list is empty.
                List<OptionFieldModel> childOptions = getChildOptionsList(option);
                OptionFieldModel optionFieldModel = new OptionFieldModel(Objects.requireNonNull(option.getOptionId()).toString(), option.getValue(), null, childOptions);
                options.add(optionFieldModel);
            }

            return options;
        }
        return null;
    }

    /**
     * Converts one level of children; children of children are not read.
     */
    private List<OptionFieldModel> getChildOptionsList(com.atlassian.jira.issue.customfields.option.Option option) {
        List<com.atlassian.jira.issue.customfields.option.Option> childOptionsList = option.getChildOptions();
        List<OptionFieldModel> childOptions = new ArrayList<>();
        for (com.atlassian.jira.issue.customfields.option.Option childOption : childOptionsList) {
            OptionFieldModel optionChildModel = new OptionFieldModel(Objects.requireNonNull(childOption.getOptionId()).toString(), childOption.getValue(), null, null);
            childOptions.add(optionChildModel);
        }
        return childOptions;
    }

    /**
     * Chooses which configuration scheme of a custom field applies to a project and issue type.
     * Schemes are scanned in order, and the first scheme naming the project decides the outcome.
     * Global schemes only count if no project scheme is found, and a later global match replaces
     * an earlier one.
     */
    private FieldConfig findConfig(CustomField customField, Long projectId, String issueTypeId)
    {
        List<FieldConfigScheme> configurationSchemes = customField.getConfigurationSchemes();
        FieldConfigScheme configScheme = null;
        for (FieldConfigScheme configurationScheme : configurationSchemes)
        {
            List<Long> projects = configurationScheme.getAssociatedProjectIds();
            Collection<String> issueTypes = configurationScheme.getAssociatedIssueTypeIds();
            boolean projectConfigScheme = false;
            boolean issueTypeConfigScheme = false;

            for (Long project : projects)
            {
                // Null project ids in a scheme are skipped so that equals is never called on null.
                if (project != null)
                {
                    if (project.equals(projectId))
                    {
                        projectConfigScheme = true;
                        break;
                    }
                }
            }

            for (String issueType : issueTypes)
            {
                if (issueType != null)
                {
                    if (issueType.equals(issueTypeId))
                    {
                        issueTypeConfigScheme = true;
                        break;
                    }
                }
            }

            // Example: schemes [global all types, project 10000 with types {"10001"}]. For project
            // 10000 and type "10002", the global scheme is set first, then the project scheme
            // matches the project but not the type. The method therefore returns null, and the
            // global scheme is not used.
            if (projectConfigScheme && (issueTypeConfigScheme || configurationScheme.isAllIssueTypes()))
            {
                configScheme = configurationScheme;
                break;
            }
            else if (projectConfigScheme)
            {
                // A scheme that names the project but excludes this issue type ends the search
                // with no config, overriding any global scheme found earlier.
                configScheme = null;
                break;
            }
            else if (configurationScheme.isAllProjects() && !configurationScheme.isAllIssueTypes() && issueTypeConfigScheme)
            {
                // A global scheme restricted to issue types applies when this type is among them;
                // the loop continues, so a later project-specific scheme can still replace it.
                configScheme = configurationScheme;
            }
            else if (configurationScheme.isAllProjects() && configurationScheme.isAllIssueTypes())
            {
                // A fully global scheme applies to every project and type unless a
                // project-specific scheme appears later in the list.
                configScheme = configurationScheme;
            }
        }

        if (configScheme == null)
        {
            return null;
        }

        // Each scheme is read through its first config only.
        return returnFirstOfCollection(configScheme.getConfigs().values());

    }

    /**
     * Copies the collection to a list and returns its first element in iteration order; an empty
     * collection throws IndexOutOfBoundsException.
     */
    private FieldConfig returnFirstOfCollection(Collection<FieldConfig> fieldConfigs){
        ArrayList<FieldConfig> fieldConfigsList = new ArrayList<>(fieldConfigs);
        return fieldConfigsList.get(0);
    }

    /**
     * An issueKey without "-" is parsed as a numeric issue id, so a non-numeric key without a dash
     * throws NumberFormatException. Only "add" and "delete" change anything, and any other
     * operation returns null. After either change the issue is reindexed and summarised. An
     * IndexException from reindexing also returns null, even though the link change has already
     * happened.
     */
    public IssueModel remoteLinkToConfluence(String pageId, String pageTitle, String issueKey, String operation){
        IssueModel issueModel = null;
        try {
            MutableIssue issueObject;
            if(!issueKey.contains("-")){
                issueObject = issueManager.getIssueObject(Long.valueOf(issueKey));
            } else {
                issueObject = issueManager.getIssueObject(issueKey);
            }
            ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
            // Both the page base URL and the link metadata come from the primary Confluence
            // application link.
            String confluenceBaseUrl = getPrimaryConfluenceLink();
            ApplicationLink confluenceLink = applicationLinkService.getPrimaryApplicationLink(ConfluenceApplicationType.class);
            if (operation.equals("add")){
                RemoteIssueLinkBuilder linkBuilder = new RemoteIssueLinkBuilder();
                linkBuilder.issueId(issueObject.getId());
                // Delete finds links by comparing against this exact URL, so the two must be built
                // the same way.
                linkBuilder.url( confluenceBaseUrl + "/pages/viewpage.action?pageId=" + pageId);
                linkBuilder.relationship("mentioned in");
                linkBuilder.title(pageTitle);
                linkBuilder.applicationType("com.atlassian.confluence");
                linkBuilder.applicationName(confluenceLink.getName());
                // The global id pairs the application link id with the page id, e.g. "appId=<link
                // id>&pageId=123".
                linkBuilder.globalId("appId=" + confluenceLink.getId() + "&pageId=" + pageId);
                RemoteIssueLinkService.CreateValidationResult validationResult = remoteIssueLinkService.validateCreate(user, linkBuilder.build());
                // A rejected link is only logged; the issue is still reindexed and returned as if
                // the call had succeeded.
                if (validationResult.isValid()) {
                    remoteIssueLinkService.create(user, validationResult);
                } else {
                    log.error(validationResult.getErrorCollection().getErrorMessages().toString());
                }
                issueIndexingService.reIndex(issueObject);
                issueModel = getIssueModel(issueObject);

            } else if (operation.equals("delete")){

                // Removes every remote link whose URL equals the one add builds, so links to the
                // same page stored under another URL form are left in place.
                RemoteIssueLinkService.RemoteIssueLinkListResult links = remoteIssueLinkService.getRemoteIssueLinksForIssue(user, issueObject);
                List<RemoteIssueLink> remoteLink = links.getRemoteIssueLinks();
                for (RemoteIssueLink link : remoteLink) {
                    if (link.getUrl().equals(confluenceBaseUrl + "/pages/viewpage.action?pageId=" + pageId)) {
                        RemoteIssueLinkService.DeleteValidationResult validateDelete = remoteIssueLinkService.validateDelete(user, link.getId());
                        remoteIssueLinkService.delete(user, validateDelete);
                    }
                }
                issueIndexingService.reIndex(issueObject);
                issueModel = getIssueModel(issueObject);
            }
        } catch (IndexException e) {
            issueModel = null;
            e.printStackTrace();
        }

        return issueModel;
    }

    /**
     * Package-private so other classes in the package can reuse it; null input gives null. The
     * icon URL is the base URL plus the issue type's icon URL.
     */
    IssueModel getIssueModel(Issue issue) {
        if (issue == null) return null;

        String baseUrl = applicationProperties.getBaseUrl();
        String avatarUrl = baseUrl + issue.getIssueType().getIconUrl();
        return new IssueModel (
                        issue.getId().toString(),
                        issue.getKey(),
                        avatarUrl,
                        issue.getSummary()
                );
    }

    /**
     * Returns the display URL of the primary Confluence link as a string.
     */
    private String getPrimaryConfluenceLink (){
        ApplicationLink conflLink = applicationLinkService.getPrimaryApplicationLink(ConfluenceApplicationType.class);
        return conflLink.getDisplayUrl().toString();
    }

    /**
     * Parses the JQL as the logged-in user; an invalid query throws JqlParseException carrying the
     * parser's errors. The unlimited pager loads every match in one call, and a null result gives
     * an empty list.
     */
    private List<Issue> getIssuesByJQL(String jqlQuery) throws SearchException, JqlParseException, InvocationTargetException, IllegalAccessException {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        SearchService.ParseResult parseResult = searchService.parseQuery(user, jqlQuery);
        List<Issue> issues = new ArrayList<>();
        if (parseResult.isValid()){
            SearchResults results = searchService.search(user, parseResult.getQuery(), PagerFilter.getUnlimitedFilter());
            if (results != null) {
                // The results accessor is named getIssues or getResults depending on the Jira API,
                // so it is looked up by reflection.
                Method getResultsMethod = null;

                try {
                    // getIssues is tried first and getResults second; if neither is found the
                    // RuntimeException below is thrown.
                    getResultsMethod = SearchResults.class.getMethod("getIssues");

                } catch (NoSuchMethodException e) {
                    try {
                        getResultsMethod = SearchResults.class.getMethod("getResults");

                    } catch (NoSuchMethodError e2) {
                        log.error("SearchResults.getResults does not exist!");
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    }
                }

                //
                // Invoke the method
                //
                if (getResultsMethod == null) {
                    throw new RuntimeException("ICT: SearchResults Service from JIRA NOT AVAILABLE (getIssue / getResults)");
                }
                // The reflective result is cast unchecked to a list of issues.
                issues = (List<Issue>) getResultsMethod.invoke(results);
            }

        } else {
            throw new JqlParseException(null, parseResult.getErrors().toString());
        }

        return issues;
    }

    /**
     * fieldID is the numeric part of the custom field id, e.g. "10010" becomes
     * "customfield_10010". The value is written and saved as the logged-in user with an
     * ISSUE_UPDATED event and the notification-mail flag off.
     */
    private <T> void updateField(String issueKey, String fieldID, T value){
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        MutableIssue issueToUpdate = issueManager.getIssueObject(issueKey);
        CustomField customField =  customFieldManager.getCustomFieldObject("customfield_" + fieldID);
        issueToUpdate.setCustomFieldValue(customField, value);
        issueManager.updateIssue(user, issueToUpdate, EventDispatchOption.ISSUE_UPDATED, false);
    }

    /**
     * Finds issues whose summary or key matches query as a case-insensitive regular expression. A
     * non-empty subQuery is ANDed in front, e.g. "project = ABC AND (...)". Search and parse
     * errors are printed and give back whatever was collected, which is an empty list.
     */
    public List<IssueModel> getIssues(String subQuery, String query) {
        List<IssueModel> list = new ArrayList<>();
        if(!"".equals(subQuery)){
            subQuery = subQuery + " AND ";
        }
        // escape backslashes and quotes so the search text stays inside the JQL string literal
        String escapedQuery = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");
        String jql = subQuery + "(issueFunction in issueFieldMatch('','summary','(?i)" + escapedQuery + "') OR issueFunction in issueFieldMatch('','issuekey','(?i)" + escapedQuery + "'))";
        try {
            List<Issue> issues = getIssuesByJQL(jql);

            for (int i = 0; i < issues.size(); i++) {
                IssueModel issueModel = getIssueModel(issues.get(i));
                // Issues that convert to null are skipped, so the result holds only real models.
                if(issueModel != null){
                    list.add(issueModel);
                }
            }
        } catch (SearchException e) {
            e.printStackTrace();
        } catch (JqlParseException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return list;
    }

}
