/*
 * Command-line driver for the studio. When database arguments are given, it first prints each
 * table's name and code, then each column's code, type, mapped Java type and key or clob marks. It
 * then saves the component read from the JSON file, writes the generated project as a zip and
 * prints the zip's entry names.
 */
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.service.ComponentService;
import com.ai.abc.studio.util.DBMetaDataUtil;
import com.ai.abc.studio.util.pdm.Column;
import com.ai.abc.studio.util.pdm.Table;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

// The host's part, as a Spring container over com.ai.abc. Arguments: component.json out.zip [jdbcUrl user password]
public class Example {
    public static void main(String[] args) throws Exception {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        // More than four arguments means the URL, user and password are all present. With fewer
        // arguments the database listing is skipped entirely.
        if (args.length > 4) {
            for (Table table : DBMetaDataUtil.getTables(args[2], args[3], args[4])) {
                System.out.println(table.getTableName() + " (" + table.getTableCode() + ")");
                for (Column column : DBMetaDataUtil.getTableColumns(args[2], args[3], args[4], table.getTableName())) {
                    System.out.println("  " + column.getCode() + " " + column.getType() + " " + DBMetaDataUtil.columnDataTypeToJavaType(
                            column.getType()) + (column.isPkFlag() ? " key" : "") + (column.isClob() ? " clob" : ""));
                }
            }
        }
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc")) {
            ComponentService componentService = context.getBean(ComponentService.class);
            ComponentDefinition component = new ObjectMapper().readValue(new File(args[0]), ComponentDefinition.class);
            // The null second argument means there is no previous name. The tests show that such a
            // save is stored under getName().
            componentService.saveComponent(component, null);
            System.out.println("saved " + component.getName());
            byte[] zip = componentService.zipProject(component);
            Files.write(Paths.get(args[1]), zip);
            // Entries are listed from the bytes already in memory, not by reading the written file
            // back.
            ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip));
            for (ZipEntry entry = zipInputStream.getNextEntry(); null != entry; entry = zipInputStream.getNextEntry()) {
                System.out.println(entry.getName());
            }
        }
    }
}
