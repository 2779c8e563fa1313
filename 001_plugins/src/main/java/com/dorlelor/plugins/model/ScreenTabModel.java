/*
 * Holds one tab's name together with its list of field models and serializes under a root element
 * named data. Field-level access means JAXB writes tabName and fields straight from the fields,
 * not through the getters.
 */
package com.dorlelor.plugins.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "data")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScreenTabModel {

    @XmlElement
    private String tabName;

    @XmlElement
    private List<FieldModel> fields;

    /**
     * The list is stored as passed, so later changes the caller makes to it show through
     * getFields.
     */
    public ScreenTabModel(String tabName, List<FieldModel> fields) {
        this.tabName = tabName;
        this.fields = fields;
    }

    public String getTabName() {
        return tabName;
    }

    public List<FieldModel> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "ScreenTabModel{" +
                "tabName='" + tabName + '\'' +
                ", fields=" + fields +
                '}';
    }
}
