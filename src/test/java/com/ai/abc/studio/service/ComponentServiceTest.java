/*
 * Checks saving, renaming, deleting and zipping through ComponentService, and EntityUtil's parent
 * walk, against the shop example. The Spring context is static, so every test instance shares one
 * set of beans. The save tests use their own simple names (Shop, Cart and Basket, Stock) so their
 * records do not collide. shop re-reads example/shop.json on each call, so each test starts from
 * unchanged entities.
 */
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
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ComponentServiceTest {
    static AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc");
    ComponentService componentService = context.getBean(ComponentService.class);
    IAiMetaDataService metaDataService = context.getBean(IAiMetaDataService.class);

    ComponentDefinition shop(String simpleName) throws Exception {
        // The path is relative to the working directory the tests run in.
        ComponentDefinition component = new ObjectMapper().readValue(new File("example/shop.json"), ComponentDefinition.class);
        component.setSimpleName(simpleName);
        return component;
    }

    AiMetaData stored(String simpleName) {
        // This is the key getName() gives when the package is com.example.shop, which these tests
        // expect of the shop example.
        return metaDataService.findByMetaDataId("com.example.shop." + simpleName);
    }

    @Test
    public void saveStoresJsonUnderName() throws Exception {
        componentService.saveComponent(shop("Shop"), null);
        AiMetaData metaData = stored("Shop");
        // A saved component becomes a record of category Component that names ComponentDefinition,
        // and whose content parses back to the same component.
        assertEquals("Component", metaData.getCategory());
        assertEquals(ComponentDefinition.class.getName(), metaData.getClassFullName());
        assertEquals("Shop", new ObjectMapper().readValue(metaData.getMetaDataContent(), ComponentDefinition.class).getSimpleName());
    }

    @Test
    public void renameDeletesOldRecordAndSameNameKeepsIt() throws Exception {
        componentService.saveComponent(shop("Cart"), null);
        // The second argument is the previous name. When it equals the new name the record is
        // kept; when it differs, the old record is deleted.
        componentService.saveComponent(shop("Cart"), "com.example.shop.Cart");
        assertNotNull(stored("Cart"));
        componentService.saveComponent(shop("Basket"), "com.example.shop.Cart");
        assertNull(stored("Cart"));
        assertNotNull(stored("Basket"));
    }

    @Test
    public void deleteRemovesRecordAndIgnoresUnknownName() throws Exception {
        componentService.saveComponent(shop("Stock"), null);
        // Deleting a name that was never saved must not throw or touch other records.
        componentService.deleteComponent("com.example.shop.Unknown");
        assertNotNull(stored("Stock"));
        componentService.deleteComponent("com.example.shop.Stock");
        assertNull(stored("Stock"));
    }

    String zipEntries(ComponentDefinition component) throws Exception {
        String names = "";
        // Entry names are joined one per line so that the checks can match on substrings.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(componentService.zipProject(component)));
        for (ZipEntry entry = zip.getNextEntry(); null != entry; entry = zip.getNextEntry()) {
            names += entry.getName() + "\n";
        }
        return names;
    }

    @Test
    public void zipProjectGeneratesTheAggregateAndDeclaredQueries() throws Exception {
        // The assertions expect the REST test, a DeliveryService, a query proxy for Customer but
        // not for Order, and the Party model. They expect nothing at all for Supplier.
        String entries = zipEntries(shop("Shop"));
        assertTrue(entries.contains("/rest/ShopRestTest.java"));
        assertTrue(entries.contains("/service/DeliveryService.java"));
        assertTrue(entries.contains("/proxy/CustomerQueryRestProxy.java"));
        assertFalse(entries.contains("OrderQueryRestProxy"));
        assertTrue(entries.contains("/model/Party.java"));
        assertFalse(entries.contains("Supplier"));
        ComponentDefinition abstractRoot = shop("Shop");
        // Entity 0 is Order. Once made abstract, it still gets a command service but no query
        // service.
        abstractRoot.getEntities().get(0).setUmlType("uml.Abstract");
        entries = zipEntries(abstractRoot);
        assertTrue(entries.contains("/service/OrderService.java"));
        assertFalse(entries.contains("OrderQueryService"));
    }

    @Test
    public void isRootChildrenFollowsTheParentChain() throws Exception {
        ComponentDefinition component = shop("Shop");
        List<EntityDefinition> entities = component.getEntities();
        EntityDefinition root = entities.get(0);
        // Entities 1 and 2 sit under the root through the parent chain, while entity 3 does not.
        // Neither the root itself nor a null root counts.
        assertTrue(EntityUtil.isRootChildren(component, root, entities.get(1)));
        assertTrue(EntityUtil.isRootChildren(component, root, entities.get(2)));
        assertFalse(EntityUtil.isRootChildren(component, root, entities.get(3)));
        assertFalse(EntityUtil.isRootChildren(component, root, root));
        assertFalse(EntityUtil.isRootChildren(component, null, entities.get(1)));
        // Re-parenting entity 3 to id 4 must still give false, which exercises how the walk ends.
        entities.get(3).setParentId("4");
        assertFalse(EntityUtil.isRootChildren(component, root, entities.get(3)));
    }

    @Test
    public void supplementAddsMissingKeysAndParentReferencesOnce() throws Exception {
        ComponentDefinition component = shop("Shop");
        // Zipping twice checks that supplementing adds nothing the second time.
        componentService.zipProject(component);
        componentService.zipProject(component);
        assertTrue(component.isSupplemented());
        List<EntityDefinition> entities = component.getEntities();
        // Entity 3 ends with two columns. Entity 1 has three, with a key first and orderId third,
        // and entity 2 gets orderLineId third.
        assertEquals(2, entities.get(3).getColumns().size());
        assertEquals(3, entities.get(1).getColumns().size());
        assertTrue(entities.get(1).getColumns().get(0).isPkFlag());
        assertEquals("orderId", entities.get(1).getColumns().get(2).getCode());
        assertEquals("orderLineId", entities.get(2).getColumns().get(2).getCode());
    }
}
