/*
 * Lookups over entity definitions used while supplementing and rendering. They walk an entity's
 * parent ids towards a given root and find the key column, or a column by code, with a linear scan
 * that returns the first match or null. A last helper lower-cases a first letter.
 */
package com.ai.abc.studio.util;

import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.util.pdm.Column;

public class EntityUtil {
    private EntityUtil() {
    }

    public static boolean isRootChildren(ComponentDefinition component, EntityDefinition rootEntity, EntityDefinition entity) {
        // With no root, the answer is false, and the root itself never counts as its own child.
        if (null == rootEntity || entity.equals(rootEntity)) {
            return false;
        }
        String parentId = entity.getParentId();
        // A chain longer than the entity count has a cycle in it.
        for (int i = 0; null != parentId && i < component.getEntities().size(); i++) {
            if (parentId.equals(rootEntity.getId())) {
                return true;
            }
            EntityDefinition parent = null;
            // The loop has no break, so when ids repeat, the last matching entity is the one
            // followed.
            for (EntityDefinition candidate : component.getEntities()) {
                if (parentId.equals(candidate.getId())) {
                    parent = candidate;
                }
            }
            // A parent id that names no entity ends the walk, and the method returns false.
            parentId = null != parent ? parent.getParentId() : null;
        }
        return false;
    }

    public static Column getKeyColumn(EntityDefinition entity) {
        for (Column column : entity.getColumns()) {
            if (column.isPkFlag()) {
                return column;
            }
        }
        return null;
    }

    public static Column getColumn(EntityDefinition entity, String code) {
        for (Column column : entity.getColumns()) {
            if (column.getCode().equals(code)) {
                return column;
            }
        }
        return null;
    }

    public static String lowerFirst(String name) {
        // OrderLine gives orderLine; an empty name throws.
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }
}
