// Stand-in for the maker's metadata module (com.ai.abc.metadata), which is not served anywhere.
package com.ai.abc.metadata.service;

import com.ai.abc.metadata.model.AiMetaData;

public interface IAiMetaDataService {
    void saveMetaData(AiMetaData metaData);

    AiMetaData findByMetaDataId(String metaDataId);

    void deleteMetaData(String metaDataId);
}
