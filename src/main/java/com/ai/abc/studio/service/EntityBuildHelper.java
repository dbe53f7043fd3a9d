/*
 * Completes entity definitions before code is generated. Any entity without a key gets a BIGINT
 * key column named id. Any entity whose parentId names an entity in the map gets a reference
 * column named after that parent, unless a column with that code already exists. The component is
 * then marked supplemented.
 */
package com.ai.abc.studio.service;

import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.util.EntityUtil;
import com.ai.abc.studio.util.pdm.Column;

import java.util.Map;

public class EntityBuildHelper {
    private EntityBuildHelper() {
    }

    // Keys first, so that a parent reference takes the type of its parent's key.
    public static void supplementEntityDefinition(ComponentDefinition component, Map<String, EntityDefinition> entityMap) {
        for (EntityDefinition entity : entityMap.values()) {
            if (null == EntityUtil.getKeyColumn(entity)) {
                Column key = new Column();
                key.setCode("id");
                key.setType("BIGINT");
                key.setPkFlag(true);
                // The key is inserted at index 0 so that it becomes the entity's first column.
                entity.getColumns().add(0, key);
            }
        }
        for (EntityDefinition entity : entityMap.values()) {
            EntityDefinition parent = null != entity.getParentId() ? entityMap.get(entity.getParentId()) : null;
            if (null != parent) {
                // For example, a parent named OrderLine gives the code orderLineId.
                String code = EntityUtil.lowerFirst(parent.getSimpleName()) + "Id";
                if (null == EntityUtil.getColumn(entity, code)) {
                    Column reference = new Column();
                    reference.setCode(code);
                    // This is never null here, because the first loop gave every entity in the map
                    // a key.
                    reference.setType(EntityUtil.getKeyColumn(parent).getType());
                    entity.getColumns().add(reference);
                }
            }
        }
        component.setSupplemented(true);
    }
}
