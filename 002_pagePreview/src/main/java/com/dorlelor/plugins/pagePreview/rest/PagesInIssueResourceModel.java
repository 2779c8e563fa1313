/*
 * Carries one page linked to an issue as a JAXB element named page: its id, title and URL, written
 * by field access since the class has no getters. pageId is a boxed Long, so it may be null. The
 * constructor is the only way to set these values.
 */
package com.dorlelor.plugins.pagePreview.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "page")
@XmlAccessorType(XmlAccessType.FIELD)
public class PagesInIssueResourceModel {

    @XmlElement
    private Long pageId;

    @XmlElement
    private String title;

    @XmlElement
    private String url;

    public PagesInIssueResourceModel(Long pageId, String title, String url) {
        this.pageId = pageId;
        this.title = title;
        this.url = url;
    }

    @Override
    public String toString() {
        return "PagesInIssueResourceModel{" +
                "pageId=" + pageId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
