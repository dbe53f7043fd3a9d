package com.ai.abc.studio.model;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * A query method such as findByStatus; params are the codes of the entity's columns it takes, in order.
 */
@Getter
@Setter
public class QueryServiceDefinition {
    private String name;
    private List<String> params;
}
