/*
 * Holds configuration values read from Jira's configuration endpoint as plain strings and string
 * lists, with no parsing or defaults. PagesInIssueResource gets one through SendRest.getNoAuth,
 * where Jackson builds it from Jira's JSON, and returns it as its response entity. Field access
 * makes JAXB bind the fields themselves, so element names follow field names and getter names play
 * no part. A nillable field that is null is written as an xsi:nil element rather than dropped.
 */
package com.dorlelor.plugins.pagePreview.rest;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element is named config, and each field below becomes a child element with the field's
 * own name.
 */
@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigResourceModel {
    //*********************
    // JIRA configurations:
    //*********************
    @XmlElement(nillable = true)
    private String defaultSize;

    /**
     * A list binds as one repeated element per entry, each named disallowedProjects;
     * disallowedIssueTypes binds the same way.
     */
    @XmlElement(nillable = true)
    private ArrayList<String> disallowedProjects;

    @XmlElement(nillable = true)
    private String allowNewProjects;

    @XmlElement(nillable = true)
    private ArrayList<String> disallowedIssueTypes;

    @XmlElement(nillable = true)
    private String displayPin;

    @XmlElement(nillable = true)
    private String previewPanelLocation;

    @XmlElement(nillable = true)
    private String allowPageCreate;

    @XmlElement(nillable = true)
    private String allowPageEdit;

    @XmlElement(nillable = true)
    private String showExportView;

    @XmlElement(nillable = true)
    private String removeCreateIssueButton;

    @XmlElement(nillable = true)
    private String customFieldSize;

    @XmlElement(nillable = true)
    private String trackPageChanges;

    @XmlElement(nillable = true)
    private String updatedPageColor;

    public String getDefaultSize() {
        return defaultSize;
    }

    public void setDefaultSize(String defaultSize) {
        this.defaultSize = defaultSize;
    }

    public ArrayList<String> getDisallowedProjects() {
        return disallowedProjects;
    }

    public ArrayList<String> getDisallowedIssueTypes() {
        return disallowedIssueTypes;
    }

    public void setDisallowedProjects(ArrayList<String> disallowedProjects) {
        this.disallowedProjects = disallowedProjects;
    }

    public String getAllowNewProjects() {
        return allowNewProjects;
    }

    public void setAllowNewProjects(String allowNewProjects) {
        this.allowNewProjects = allowNewProjects;
    }

    /**
     * displayPin, previewPanelLocation, removeCreateIssueButton, trackPageChanges,
     * updatedPageColor and disallowedIssueTypes have getters but no setters, so only binding
     * straight into the field fills them.
     */
    public String getDisplayPin() {
        return displayPin;
    }

    public String getPreviewPanelLocation() {
        return previewPanelLocation;
    }

    /**
     * The getter name differs from the field allowPageCreate, but under field access the bound
     * element keeps the field's name; getAllowEditPage and allowPageEdit work the same way.
     */
    public String getAllowCreatePage() {
        return allowPageCreate;
    }

    public void setAllowPageCreate(String allowPageCreate) {
        this.allowPageCreate = allowPageCreate;
    }

    public String getAllowEditPage() {
        return allowPageEdit;
    }

    public void setAllowPageEdit(String allowPageEdit) {
        this.allowPageEdit = allowPageEdit;
    }

    public String getShowExportView() {
        return showExportView;
    }

    public void setShowExportView(String showExportView) {
        this.showExportView = showExportView;
    }

    public String getRemoveCreateIssueButton() {
        return removeCreateIssueButton;
    }

    public String getCustomFieldSize() {
        return customFieldSize;
    }

    public void setCustomFieldSize(String customFieldSize) {
        this.customFieldSize = customFieldSize;
    }

    public String getTrackPageChanges() {
        return trackPageChanges;
    }

    public String getUpdatedPageColor() {
        return updatedPageColor;
    }
}
