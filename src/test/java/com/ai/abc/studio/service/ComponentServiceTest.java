package com.ai.abc.studio.service;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.util.EntityUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ComponentServiceTest {
    static AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc");
    ComponentService componentService = context.getBean(ComponentService.class);
    IAiMetaDataService metaDataService = context.getBean(IAiMetaDataService.class);

    // Order (1) is the root, OrderLine (2) its child, Delivery (3) a grandchild, Customer (4) has a query
    // service and its own key, Party (5) is abstract and Supplier (6) an external class.
    ComponentDefinition shop(String simpleName) throws Exception {
        ComponentDefinition component = new ObjectMapper().readValue(new File("example/shop.json"), ComponentDefinition.class);
        component.setSimpleName(simpleName);
        return component;
    }

    AiMetaData stored(String simpleName) {
        return metaDataService.findByMetaDataId("com.example.shop." + simpleName);
    }

    @Test
    public void saveStoresJsonUnderName() throws Exception {
        componentService.saveComponent(shop("Shop"), null);
        assertEquals("Component", stored("Shop").getCategory());
        assertEquals(ComponentDefinition.class.getName(), stored("Shop").getClassFullName());
        assertEquals("Shop", new ObjectMapper().readValue(stored("Shop").getMetaDataContent(), ComponentDefinition.class).getSimpleName());
    }

    @Test
    public void renameDeletesOldRecordAndSameNameKeepsIt() throws Exception {
        componentService.saveComponent(shop("Cart"), null);
        componentService.saveComponent(shop("Cart"), "com.example.shop.Cart");
        assertNotNull(stored("Cart"));
        componentService.saveComponent(shop("Basket"), "com.example.shop.Cart");
        assertNull(stored("Cart"));
        assertNotNull(stored("Basket"));
    }

    @Test
    public void deleteRemovesRecordAndIgnoresUnknownName() throws Exception {
        componentService.saveComponent(shop("Stock"), null);
        componentService.deleteComponent("com.example.shop.Unknown");
        assertNotNull(stored("Stock"));
        componentService.deleteComponent("com.example.shop.Stock");
        assertNull(stored("Stock"));
    }

    String zipEntries(ComponentDefinition component) throws Exception {
        StringBuilder names = new StringBuilder();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(componentService.zipProject(component)));
        for (ZipEntry entry = zip.getNextEntry(); null != entry; entry = zip.getNextEntry()) {
            names.append(entry.getName()).append("\n");
        }
        return names.toString();
    }

    @Test
    public void zipProjectGeneratesTheAggregateAndDeclaredQueries() throws Exception {
        String entries = zipEntries(shop("Shop"));
        assertTrue(entries.contains("shop/shop-rest/src/test/java/com/example/shop/rest/ShopRestTest.java"));
        assertTrue(entries.contains("/service/DeliveryService.java"));
        assertTrue(entries.contains("/proxy/CustomerQueryRestProxy.java"));
        assertFalse(entries.contains("OrderQueryRestProxy"));
        assertTrue(entries.contains("/model/Party.java"));
        assertFalse(entries.contains("PartyService"));
        assertFalse(entries.contains("Supplier"));
        ComponentDefinition abstractRoot = shop("Shop");
        abstractRoot.getEntities().get(0).setUmlType("uml.Abstract");
        entries = zipEntries(abstractRoot);
        assertTrue(entries.contains("/service/OrderService.java"));
        assertFalse(entries.contains("OrderQueryService"));
    }

    @Test
    public void isRootChildrenFollowsTheParentChain() throws Exception {
        ComponentDefinition component = shop("Shop");
        List<EntityDefinition> entities = component.getEntities();
        assertTrue(EntityUtil.isRootChildren(component, entities.get(0), entities.get(1)));
        assertTrue(EntityUtil.isRootChildren(component, entities.get(0), entities.get(2)));
        assertFalse(EntityUtil.isRootChildren(component, entities.get(0), entities.get(3)));
        assertFalse(EntityUtil.isRootChildren(component, entities.get(0), entities.get(0)));
        assertFalse(EntityUtil.isRootChildren(component, null, entities.get(1)));
        entities.get(3).setParentId("4");
        assertFalse(EntityUtil.isRootChildren(component, entities.get(0), entities.get(3)));
    }

    @Test
    public void supplementAddsMissingKeysAndParentReferencesOnce() throws Exception {
        ComponentDefinition component = shop("Shop");
        Map<String, EntityDefinition> entityMap = new HashMap<String, EntityDefinition>();
        for (EntityDefinition entity : component.getEntities()) {
            entityMap.put(entity.getId(), entity);
        }
        EntityBuildHelper.supplementEntityDefinition(component, entityMap);
        EntityBuildHelper.supplementEntityDefinition(component, entityMap);
        assertTrue(component.isSupplemented());
        assertEquals(2, entityMap.get("4").getColumns().size());
        EntityDefinition line = entityMap.get("2");
        assertEquals(3, line.getColumns().size());
        assertTrue(line.getColumns().get(0).isPkFlag());
        assertEquals("orderId", line.getColumns().get(2).getCode());
        assertEquals("orderLineId", entityMap.get("3").getColumns().get(2).getCode());
    }
}
