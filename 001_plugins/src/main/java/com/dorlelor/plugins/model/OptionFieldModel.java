/*
 * Describes one selectable option and, through childOptions, the options nested under it, so a
 * list of these objects forms a tree. The constructor sets all four values once. The getters
 * expose the id, the name and the child list itself (the caller's list, not a copy), while iconUrl
 * is read only by serialization and toString. toString recurses into the children through their
 * own toString.
 */
package com.dorlelor.plugins.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "option")
@XmlAccessorType(XmlAccessType.FIELD)
public class OptionFieldModel {

    @XmlElement
    private String id;

    @XmlElement
    private String name;

    @XmlElement
    private String iconUrl;

    @XmlElement
    private List<OptionFieldModel> childOptions;

    public OptionFieldModel(String id, String name, String iconUrl, List<OptionFieldModel> childOptions) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.childOptions = childOptions;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<OptionFieldModel> getChildOptions() {
        return childOptions;
    }

    @Override
    public String toString() {
        return "OptionFieldModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", childOptions=" + childOptions +
                '}';
    }
}
