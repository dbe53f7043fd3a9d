package com.ai.abc.studio.model;

import com.ai.abc.studio.util.pdm.Column;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

// umlType: uml.Class, uml.Abstract or uml.ExternalClass; parentId: the entity it is a part of, or null.
@Getter
@Setter
public class EntityDefinition {
    private String id;
    private String simpleName;
    private String umlType;
    private boolean root;
    private String parentId;
    private List<Column> columns = new ArrayList<Column>();
    private List<QueryServiceDefinition> queryServices;

    @JsonIgnore
    public boolean isAbstract() {
        return "uml.Abstract".equalsIgnoreCase(umlType);
    }
}
