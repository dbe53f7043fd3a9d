// Stand-in for the maker's metadata module (com.ai.abc.metadata), which is not served anywhere:
// keeps the records in memory by metaDataId.
package com.ai.abc.metadata.service;

import com.ai.abc.metadata.model.AiMetaData;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

@Service
public class AiMetaDataService implements IAiMetaDataService {
    private final Map<String, AiMetaData> metaDataMap = new HashMap<String, AiMetaData>();

    public void saveMetaData(AiMetaData metaData) {
        metaDataMap.put(metaData.getMetaDataId(), metaData);
    }

    public AiMetaData findByMetaDataId(String metaDataId) {
        return metaDataMap.get(metaDataId);
    }

    public void deleteMetaData(String metaDataId) {
        metaDataMap.remove(metaDataId);
    }
}
