package com.ai.abc.studio.util.pdm;

import lombok.Getter;
import lombok.Setter;

/**
 * A table column: code is the column name, name its remarks, type the mapped type name.
 */
@Getter
@Setter
public class Column {
    private String code;
    private String name;
    private String type;
    private boolean pkFlag;
    private boolean clob;
}
