package com.ai.abc.studio.service;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.ComponentDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ComponentServiceTest {
    static AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc");
    ComponentService componentService = context.getBean(ComponentService.class);
    IAiMetaDataService metaDataService = context.getBean(IAiMetaDataService.class);

    static ComponentDefinition component(String simpleName) {
        ComponentDefinition component = new ComponentDefinition();
        component.setBasePackageName("a.b");
        component.setSimpleName(simpleName);
        return component;
    }

    @Test
    public void saveStoresJsonUnderName() throws Exception {
        componentService.saveComponent(component("Order"), null);
        AiMetaData metaData = metaDataService.findByMetaDataId("a.b.Order");
        assertEquals("Component", metaData.getCategory());
        assertEquals(ComponentDefinition.class.getName(), metaData.getClassFullName());
        ComponentDefinition read = new ObjectMapper().readValue(metaData.getMetaDataContent(), ComponentDefinition.class);
        assertEquals("a.b.Order", read.getName());
    }

    @Test
    public void renameDeletesOldRecordSameNameKeepsIt() throws Exception {
        componentService.saveComponent(component("Cart"), null);
        componentService.saveComponent(component("Cart"), "a.b.Cart");
        assertNotNull(metaDataService.findByMetaDataId("a.b.Cart"));
        componentService.saveComponent(component("Basket"), "a.b.Cart");
        assertNull(metaDataService.findByMetaDataId("a.b.Cart"));
        assertNotNull(metaDataService.findByMetaDataId("a.b.Basket"));
    }

    @Test
    public void deleteRemovesRecordAndIgnoresUnknownName() throws Exception {
        componentService.saveComponent(component("Stock"), null);
        componentService.deleteComponent("a.b.Unknown");
        assertNotNull(metaDataService.findByMetaDataId("a.b.Stock"));
        componentService.deleteComponent("a.b.Stock");
        assertNull(metaDataService.findByMetaDataId("a.b.Stock"));
    }
}
