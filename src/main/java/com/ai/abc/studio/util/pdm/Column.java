/*
 * A column from JSON or database metadata: code, name, type name, key flag and clob flag.
 */
package com.ai.abc.studio.util.pdm;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Column {
    private String code;
    private String name;
    private String type;
    private boolean pkFlag;
    private boolean clob;
}
