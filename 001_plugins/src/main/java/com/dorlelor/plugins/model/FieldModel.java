/*
 * Holds the description of one input field, to be written out with JAXB. With field access, each
 * of the eight fields becomes an element named after that field, even though the class has no
 * getters. The constructor is the only way to set values, and it keeps them as passed without
 * checks: the options list is the caller's own list, not a copy. toString prints every value and
 * shows the options through each OptionFieldModel's own toString.
 */
package com.dorlelor.plugins.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "field")
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldModel {

    @XmlElement
    private String id;

    @XmlElement
    private String name;

    @XmlElement
    private String type;

    @XmlElement
    private boolean required;

    /**
     * Each option can hold child options, so this list is the root of a tree of any depth; null
     * and empty lists are kept as given.
     */
    @XmlElement
    private List<OptionFieldModel> options;

    @XmlElement
    private String autoCompleteUrl;

    /**
     * Declared as Object, so the form this element takes depends on the runtime type of the value
     * passed in.
     */
    @XmlElement
    private Object defaultValue;

    @XmlElement
    private String description;

    public FieldModel(String id, String name, String type, boolean required, List<OptionFieldModel> options,
                      String autoCompleteUrl, Object defaultValue, String description) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.required = required;
        this.options = options;
        this.autoCompleteUrl = autoCompleteUrl;
        this.defaultValue = defaultValue;
        this.description = description;
    }

    @Override
    public String toString() {
        return "FieldModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", required=" + required +
                ", options=" + options +
                ", autoCompleteUrl='" + autoCompleteUrl + '\'' +
                ", defaultValue=" + defaultValue +
                ", description='" + description + '\'' +
                '}';
    }
}
