/*
 * Carries one issue's id, key, avatar URL and summary as a JAXB element named issue. With field
 * access, each field is written as an element of its own name. The constructor sets the values
 * once and checks none, so any of them may be null; toString prints a null as the text null.
 */
package com.dorlelor.plugins.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "issue")
@XmlAccessorType(XmlAccessType.FIELD)
public class IssueModel {

    @XmlElement
    private String id;

    @XmlElement
    private String key;

    @XmlElement
    private String avatarUrl;

    @XmlElement
    private String summary;

    public IssueModel(String id, String key, String avatarUrl, String summary) {
        this.id = id;
        this.key = key;
        this.avatarUrl = avatarUrl;
        this.summary = summary;
    }

    @Override
    public String toString() {
        return "IssueModel{" +
                "id='" + id + '\'' +
                ", key='" + key + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
