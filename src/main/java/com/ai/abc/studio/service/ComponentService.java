/*
 * Stores component definitions as JSON records through the metadata service, and generates a
 * component's whole project as an in-memory zip. saveComponent and deleteComponent only touch the
 * metadata record keyed by the component name. zipProject first adds the pom files, then builds an
 * id-keyed entity map and supplements it if needed. It then finds the root entity, which the later
 * passes need. The root and its children (per EntityUtil.isRootChildren) choose which entities get
 * repository, query, command and proxy code. All generated files are collected in a list and
 * written into one archive at the end.
 */
package com.ai.abc.studio.service;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.model.QueryServiceDefinition;
import com.ai.abc.studio.util.ComponentVmUtil;
import com.ai.abc.studio.util.EntityUtil;
import com.ai.abc.studio.util.MemoryFile;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.transaction.Transactional;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every public method runs in one transaction, rolled back on any exception, so the old-record
 * delete and the new save in saveComponent take effect together.
 */
@Service
@Transactional(rollbackOn = Exception.class)
public class ComponentService {

    /**
     * All metadata reads, saves and deletes in this class go through this service.
     */
    @Autowired
    private IAiMetaDataService aiMetaDataService;

    public ComponentDefinition saveComponent(ComponentDefinition component, String oldComponentName) throws Exception {
        // A rename is detected by comparing the old name with basePackageName + "." + simpleName,
        // e.g. old "a.b.Order" against package "a.c" and simple name "Order" gives "a.c.Order", so
        // the old record is deleted; a null old name means a new component and nothing is deleted.
        if (null != oldComponentName &&
                !oldComponentName.equals(component.getBasePackageName() + "." + component.getSimpleName())) {
            aiMetaDataService.deleteMetaData(oldComponentName);
        }
        AiMetaData metaData = new AiMetaData();
        // The record id, subject and description all take the component's name, so the record is
        // found again by that name in deleteComponent.
        metaData.setMetaDataId(component.getName());
        metaData.setCategory("Component");
        metaData.setSubject(component.getName());
        metaData.setClassFullName(component.getClass().getName());
        metaData.setDescription(component.getName());

        ObjectMapper objectMapper = new ObjectMapper();
        // The whole definition is kept as a JSON string, so every field Jackson serializes
        // round-trips through this one column.
        metaData.setMetaDataContent(objectMapper.writeValueAsString(component));
        metaData.setStatus(1);
        aiMetaDataService.saveMetaData(metaData);
        return component;
    }

    /**
     * Looks the record up first, so an unknown name is a no-op rather than a delete call.
     */
    public void deleteComponent(String componentName) {
        AiMetaData metaData = aiMetaDataService.findByMetaDataId(componentName);
        if (null != metaData) {
            aiMetaDataService.deleteMetaData(metaData.getMetaDataId());
        }
    }

    /**
     * Generates the project code of the component and packs it as a zip archive.
     */
    public byte[] zipProject(ComponentDefinition component) throws Exception {
        // The archive is built fully in memory, so its size is bounded by the heap.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
        List<MemoryFile> files = new ArrayList<MemoryFile>();
        //pom.xml
        MemoryFile rootPom = ComponentVmUtil.createMainPom(component);
        if (null != rootPom) {
            files.add(rootPom);
        }
        MemoryFile modelPom = ComponentVmUtil.createModelPom(component);
        if (null != modelPom) {
            files.add(modelPom);
        }
        MemoryFile restClientPom = ComponentVmUtil.createRestProxyPom(component);
        if (null != restClientPom) {
            files.add(restClientPom);
        }
        MemoryFile servicePom = ComponentVmUtil.createServicePom(component);
        if (null != servicePom) {
            files.add(servicePom);
        }
        MemoryFile apiPom = ComponentVmUtil.createApiPom(component);
        if (null != apiPom) {
            files.add(apiPom);
        }
        MemoryFile restPom = ComponentVmUtil.createRestPom(component);
        if (null != restPom) {
            files.add(restPom);
        }
        //0. build model code
        //entity source code
        EntityDefinition rootEntity = null;
        // Keyed by entity id, so of two entities with the same id only the last one in the
        // component's list is kept in the map.
        Map<String, EntityDefinition> entityMap = new HashMap<String, EntityDefinition>();
        for (EntityDefinition entity : component.getEntities()) {
            entityMap.put(entity.getId(), entity);
        }

        // Supplementing runs before any entity is read back from the map, so every later pass sees
        // the supplemented definitions.
        if (!component.isSupplemented()) {
            EntityBuildHelper.supplementEntityDefinition(component, entityMap);
        }
        if (!entityMap.isEmpty()) {
            for (EntityDefinition entity : entityMap.values()) {
                // Null entries and entities of UML type "uml.ExternalClass" (any case) get no
                // model code and cannot become the root. If several entities are root, the last
                // one in HashMap iteration order wins; if none is, rootEntity stays null for all
                // later passes.
                if (null != entity && !"uml.ExternalClass".equalsIgnoreCase(entity.getUmlType())) {
                    if (entity.isRoot()) {
                        rootEntity = entity;
                    }
                    MemoryFile modelCode = ComponentVmUtil.createModelCode(component, entity);
                    if (null != modelCode) {
                        files.add(modelCode);
                    }
                }
            }
        }

        //2. build repository code
        for (EntityDefinition entity : entityMap.values()) {
            // A repository is generated for an entity that declares query services, is the root,
            // or is a child of the root.
            if ((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                    entity.equals(rootEntity) || EntityUtil.isRootChildren(component, rootEntity, entity)) {
                MemoryFile repositoryCode = ComponentVmUtil.createRepositoryCode(component, entity);
                if (null != repositoryCode) {
                    files.add(repositoryCode);
                }
            }
        }
        List<EntityDefinition> queryServiceList = new ArrayList<EntityDefinition>();
        List<EntityDefinition> commandServiceList = new ArrayList<EntityDefinition>();
        // This pass walks the component's own entity list, not the map. It fills queryServiceList
        // with the same test as the query-service pass below, and fills commandServiceList with
        // the root and its children, abstract ones included.
        for (EntityDefinition entity : component.getEntities()) {
            if ((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                    (entity.equals(rootEntity) && !entity.isAbstract()) ||
                    (EntityUtil.isRootChildren(component, rootEntity, entity) && !entity.isAbstract())) {
                queryServiceList.add(entity);

                List<QueryServiceDefinition> queryServiceDefinitionList = entity.getQueryServices();
                // A query REST proxy is only generated for entities that actually declare query
                // services, not for root entities that qualify by being root alone.
                if (null != queryServiceDefinitionList && !queryServiceDefinitionList.isEmpty()) {
                    MemoryFile queryRestClientCode = ComponentVmUtil.createQueryRestProxyCode(component, entity);
                    if (null != queryRestClientCode) {
                        files.add(queryRestClientCode);
                    }
                }
            }
            if (entity.equals(rootEntity) || EntityUtil.isRootChildren(component, rootEntity, entity)) {
                commandServiceList.add(entity);
            }
        }

        //3. build query service code
        for (EntityDefinition entity : entityMap.values()) {
            if ((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                    (entity.equals(rootEntity) && !entity.isAbstract()) ||
                    (EntityUtil.isRootChildren(component, rootEntity, entity) && !entity.isAbstract())) {
                MemoryFile serviceCode = ComponentVmUtil.createQueryServiceCode(component, entity);
                if (null != serviceCode) {
                    files.add(serviceCode);
                }
                MemoryFile apiCode = ComponentVmUtil.createQueryApiCode(component, entity);
                if (null != apiCode) {
                    files.add(apiCode);
                }
            }
        }

        //4. build service code
        List<EntityDefinition> entities = new ArrayList<EntityDefinition>();
        // Command service, API and REST proxy code go to the root and its children; each proxy
        // receives the full command list. The entities list collects the same set for the test
        // generators.
        for (EntityDefinition entity : entityMap.values()) {
            if (entity.equals(rootEntity) || EntityUtil.isRootChildren(component, rootEntity, entity)) {
                MemoryFile serviceCode = ComponentVmUtil.createServiceCode(component, entity);
                if (null != serviceCode) {
                    files.add(serviceCode);
                }
                MemoryFile apiCode = ComponentVmUtil.createApiCode(component, entity);
                if (null != apiCode) {
                    files.add(apiCode);
                }
                MemoryFile restClientCode = ComponentVmUtil.createRestProxyCode(component, entity, commandServiceList);
                if (null != restClientCode) {
                    files.add(restClientCode);
                }
                entities.add(entity);
            }
        }

        //5. build Controller
        MemoryFile controllerFile = ComponentVmUtil.createRestCode(component, queryServiceList, commandServiceList);
        // Both the controller and the REST configuration are generated once for the whole
        // component, from the two lists built above.
        if (null != controllerFile) {
            files.add(controllerFile);
        }

        //6.build rest configuration
        MemoryFile restConfigCode = ComponentVmUtil.createRestConfigrationCode(component, queryServiceList, commandServiceList);
        if (null != restConfigCode) {
            files.add(restConfigCode);
        }

        //7.build test code
        MemoryFile testCode = ComponentVmUtil.createTestCode(component, rootEntity, entities);
        if (null != testCode) {
            files.add(testCode);
        }
        MemoryFile testRestCode = ComponentVmUtil.createRestTestCode(component, entities);
        if (null != testRestCode) {
            files.add(testRestCode);
        }
        //8.create start application from root
        MemoryFile appCode = ComponentVmUtil.createAppCode(component, rootEntity);
        if (null != appCode) {
            files.add(appCode);
        }
        // The third argument is passed as null here.
        MemoryFile applicationPropertyFile = ComponentVmUtil.createApplicationFile(component, rootEntity, null);
        if (null != applicationPropertyFile) {
            files.add(applicationPropertyFile);
        }

        MemoryFile restAppCode = ComponentVmUtil.createRestAppCode(component, rootEntity);
        if (null != restAppCode) {
            files.add(restAppCode);
        }
        MemoryFile restApplicationPropertyFile = ComponentVmUtil.createRestApplicationFile(component, rootEntity);
        if (null != restApplicationPropertyFile) {
            files.add(restApplicationPropertyFile);
        }
        MemoryFile ehcacheCode = ComponentVmUtil.createEhcacheFile(component);
        if (null != ehcacheCode) {
            files.add(ehcacheCode);
        }
        //zip all of file
        for (MemoryFile file : files) {
            // Entry names come straight from fileName, so paths with "/" become folders in the
            // archive; ZipOutputStream rejects a second entry with a name already used.
            zipOutputStream.putNextEntry(new ZipEntry(file.fileName));
            zipOutputStream.write(file.content);
            zipOutputStream.closeEntry();
        }
        // finish writes the zip central directory, which must happen before the bytes are read.
        // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
        // returns the full archive after the closes.
        zipOutputStream.finish();
        zipOutputStream.flush();
        IOUtils.closeQuietly(zipOutputStream);
        IOUtils.closeQuietly(bufferedOutputStream);
        IOUtils.closeQuietly(byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
