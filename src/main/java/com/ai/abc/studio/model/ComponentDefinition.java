/*
 * Component model read from JSON: a package, a simple name and its entities, plus a flag that
 * EntityBuildHelper sets. getName joins package and name, e.g. com.example.shop.Shop.
 */
package com.ai.abc.studio.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class ComponentDefinition {
    private String basePackageName;
    private String simpleName;
    private List<EntityDefinition> entities = new ArrayList<EntityDefinition>();
    private boolean supplemented;

    // The key the component is saved under.
    @JsonIgnore
    public String getName() {
        return basePackageName + "." + simpleName;
    }
}
