// Stand-in for the maker's metadata module (com.ai.abc.metadata), which is not served anywhere.
package com.ai.abc.metadata.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AiMetaData {
    private String metaDataId;
    private String category;
    private String subject;
    private String classFullName;
    private String description;
    private String metaDataContent;
    private Integer status;
}
