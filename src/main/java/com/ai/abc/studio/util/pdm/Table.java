/*
 * A database table read from metadata: its name and its code.
 */
package com.ai.abc.studio.util.pdm;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Table {
    private String tableName;
    private String tableCode;
}
