/*
 * Turns a component definition into the text files of a generated multi-module project by merging
 * Velocity templates. Each public factory fixes a module, a relative path and a template name, and
 * may add key/value pairs. All of them end in create, which fills the context, renders
 * templates/<name>.vm from the classpath and places the result under the artifact folder.
 * Templates reach this class and EntityUtil through the context, which is how type, params, args
 * and upperFirst get called.
 */
package com.ai.abc.studio.util;

import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.model.QueryServiceDefinition;
import com.ai.abc.studio.util.pdm.Column;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Renders the files of a component's project from templates/; null where there is nothing to generate.
 */
public class ComponentVmUtil {
    /**
     * Dependency strings go to the module-pom template unchanged. Some end in a scope such as
     * :test or :runtime, and bare names like "model" or "api" carry no group.
     */
    private static final String BOOT = "org.springframework.boot:spring-boot-starter-";
    private static final VelocityEngine engine = new VelocityEngine();

    static {
        // Registers one loader named "class" backed by ClasspathResourceLoader, so "templates/..."
        // names resolve against the classpath. init comes after the properties so the engine
        // starts with this loader.
        engine.setProperty("resource.loaders", "class");
        engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        engine.init();
    }

    public static MemoryFile createMainPom(ComponentDefinition component) {
        // An empty module puts the main pom at the artifact's root, e.g. shop/pom.xml, instead of
        // in a shop-<module> subfolder.
        return create(component, null, "", "pom.xml", "main-pom");
    }

    public static MemoryFile createModelPom(ComponentDefinition component) {
        return createPom(component, "model", BOOT + "data-jpa");
    }

    public static MemoryFile createApiPom(ComponentDefinition component) {
        return createPom(component, "api", "model");
    }

    public static MemoryFile createServicePom(ComponentDefinition component) {
        // On top of "api", the service module gets persistence, caching, an H2 runtime and a
        // test-scoped starter.
        return createPom(component, "service", "api", BOOT + "data-jpa", BOOT + "cache", "net.sf.ehcache:ehcache",
                "com.h2database:h2:runtime", BOOT + "test:test");
    }

    public static MemoryFile createRestPom(ComponentDefinition component) {
        return createPom(component, "rest", "service", BOOT + "web", BOOT + "test:test");
    }

    public static MemoryFile createRestProxyPom(ComponentDefinition component) {
        return createPom(component, "rest-proxy", "api", BOOT + "web");
    }

    public static MemoryFile createModelCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "model", "model/" + entity.getSimpleName(), "model");
    }

    public static MemoryFile createRepositoryCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "service", "repository/" + entity.getSimpleName() + "Repository", "repository");
    }

    public static MemoryFile createQueryApiCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "api", "api/I" + entity.getSimpleName() + "QueryService", "query-api");
    }

    public static MemoryFile createQueryServiceCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "service", "service/" + entity.getSimpleName() + "QueryService", "query-service");
    }

    public static MemoryFile createApiCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "api", "api/I" + entity.getSimpleName() + "Service", "api");
    }

    public static MemoryFile createServiceCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "service", "service/" + entity.getSimpleName() + "Service", "service");
    }

    public static MemoryFile createQueryRestProxyCode(ComponentDefinition component, EntityDefinition entity) {
        return createCode(component, entity, "rest-proxy", "proxy/" + entity.getSimpleName() + "QueryRestProxy", "query-rest-proxy");
    }

    public static MemoryFile createRestProxyCode(ComponentDefinition component, EntityDefinition entity, List<EntityDefinition> commandServiceList) {
        return createCode(component, entity, "rest-proxy", "proxy/" + entity.getSimpleName() + "RestProxy", "rest-proxy");
    }

    public static MemoryFile createRestCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) {
        // This file is component-wide, so no entity is set. The entity lists reach the template as
        // "queries" and "commands".
        return createCode(component, null, "rest", "rest/" + component.getSimpleName() + "Controller", "controller",
                "queries", queryServiceList, "commands", commandServiceList);
    }

    public static MemoryFile createRestConfigrationCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) {
        return createCode(component, null, "rest", "rest/" + component.getSimpleName() + "RestConfiguration", "rest-configuration",
                "queries", queryServiceList, "commands", commandServiceList);
    }

    public static MemoryFile createTestCode(ComponentDefinition component, EntityDefinition rootEntity, List<EntityDefinition> entities) {
        // Without a root entity no test is generated. Otherwise the file goes into the service
        // module under src/test rather than src/main.
        return null == rootEntity ? null : create(component, null, "service",
                javaPath(component, "test", component.getSimpleName() + "Test"), "test", "entities", entities);
    }

    public static MemoryFile createRestTestCode(ComponentDefinition component, List<EntityDefinition> entities) {
        // An empty entity list gives no REST test. Otherwise the class lands in the rest
        // subpackage of the test tree.
        return entities.isEmpty() ? null : create(component, null, "rest",
                javaPath(component, "test", "rest/" + component.getSimpleName() + "RestTest"), "rest-test", "entities", entities);
    }

    public static MemoryFile createAppCode(ComponentDefinition component, EntityDefinition rootEntity) {
        // The application template is shared with createRestAppCode, so package and class name are
        // passed in. A root entity named Order gives OrderApplication at the package root.
        return null == rootEntity ? null : createCode(component, null, "service", rootEntity.getSimpleName() + "Application",
                "application", "package", component.getBasePackageName(), "name", rootEntity.getSimpleName() + "Application");
    }

    public static MemoryFile createRestAppCode(ComponentDefinition component, EntityDefinition rootEntity) {
        // This uses the same template, but the package gains ".rest" to match the rest/ folder the
        // class is written to.
        return null == rootEntity ? null : createCode(component, null, "rest", "rest/" + rootEntity.getSimpleName() + "RestApplication",
                "application", "package", component.getBasePackageName() + ".rest", "name", rootEntity.getSimpleName() + "RestApplication");
    }

    public static MemoryFile createApplicationFile(ComponentDefinition component, EntityDefinition rootEntity, Map<String, String> settings) {
        // Only the service module's properties receive the settings map. The rest variant puts no
        // "settings" key in the context.
        return null == rootEntity ? null : create(component, null, "service", "src/main/resources/application.properties",
                "application-properties", "settings", settings);
    }

    public static MemoryFile createRestApplicationFile(ComponentDefinition component, EntityDefinition rootEntity) {
        return null == rootEntity ? null : create(component, null, "rest", "src/main/resources/application.properties",
                "application-properties");
    }

    public static MemoryFile createEhcacheFile(ComponentDefinition component) {
        return create(component, null, "service", "src/main/resources/ehcache.xml", "ehcache");
    }

    public static String type(Column column) {
        // Only Timestamp is expanded, to java.sql.Timestamp. Other results pass through unchanged;
        // per the tests, BIGINT gives Long and INT gives Integer.
        String javaType = DBMetaDataUtil.columnDataTypeToJavaType(column.getType());
        return "Timestamp".equals(javaType) ? "java.sql.Timestamp" : javaType;
    }

    // The parameter list of a query method, each parameter after the prefix.
    public static String params(EntityDefinition entity, QueryServiceDefinition query, String prefix) {
        List<String> params = new ArrayList<String>();
        // Each code is looked up among the entity's columns, so it must name one of them. For
        // example, an empty prefix with params status (INT) and id (BIGINT) gives "Integer status,
        // Long id".
        for (String param : query.getParams()) {
            params.add(prefix + type(EntityUtil.getColumn(entity, param)) + " " + param);
        }
        return String.join(", ", params);
    }

    public static String args(QueryServiceDefinition query) {
        // Returns the same codes without types, for passing on in a call: "status, id".
        return String.join(", ", query.getParams());
    }

    public static String upperFirst(String name) {
        // The name needs at least one character; "order" becomes "Order".
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    private static MemoryFile createPom(ComponentDefinition component, String module, String... dependencies) {
        // The varargs are wrapped in a List so the template can iterate over them.
        return create(component, null, module, "pom.xml", "module-pom", "dependencies", Arrays.asList(dependencies));
    }

    private static MemoryFile createCode(ComponentDefinition component, EntityDefinition entity, String module, String name,
                                         String template, Object... values) {
        return create(component, entity, module, javaPath(component, "main", name), template, values);
    }

    private static String javaPath(ComponentDefinition component, String sourceSet, String name) {
        // For example, package com.example.shop, source set main and name model/Order give
        // src/main/java/com/example/shop/model/Order.java.
        return "src/" + sourceSet + "/java/" + component.getBasePackageName().replace('.', '/') + "/" + name + ".java";
    }

    private static MemoryFile create(ComponentDefinition component, EntityDefinition entity, String module, String path,
                                     String template, Object... values) {
        // The lower-cased simple name serves as both the top folder and the module prefix: Shop
        // gives shop.
        String artifact = component.getSimpleName().toLowerCase();
        VelocityContext context = new VelocityContext();
        context.put("c", component);
        context.put("a", artifact);
        context.put("pkg", component.getBasePackageName());
        context.put("m", module);
        context.put("u", ComponentVmUtil.class);
        context.put("eu", EntityUtil.class);
        // The entity is null for component-wide files such as poms and the controller.
        context.put("e", entity);
        // Extra values come as key/value pairs, so the array length must be even. They are put
        // after the fixed keys, so a pair repeating a fixed key replaces it.
        for (int i = 0; i < values.length; i += 2) {
            context.put((String) values[i], values[i + 1]);
        }
        StringWriter writer = new StringWriter();
        engine.getTemplate("templates/" + template + ".vm", "UTF-8").merge(context, writer);
        // Module service of artifact shop gives the folder shop/shop-service/, while an empty
        // module gives shop/.
        String folder = module.isEmpty() ? artifact + "/" : artifact + "/" + artifact + "-" + module + "/";
        // The output is encoded as UTF-8, the same encoding the template is read with.
        return new MemoryFile(folder + path, writer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
