import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.service.ComponentService;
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

/**
 * The host's part: a Spring container over com.ai.abc creates ComponentService. Saves the component in a
 * JSON file, writes its generated project as a zip and prints the entries. Arguments: component.json out.zip
 */
public class Example {
    public static void main(String[] args) throws Exception {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc")) {
            ComponentService componentService = context.getBean(ComponentService.class);
            ComponentDefinition component = new ObjectMapper().readValue(new File(args[0]), ComponentDefinition.class);
            componentService.saveComponent(component, null);
            System.out.println("saved " + component.getName());
            byte[] zip = componentService.zipProject(component);
            Files.write(Paths.get(args[1]), zip);
            ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip));
            for (ZipEntry entry = zipInputStream.getNextEntry(); null != entry; entry = zipInputStream.getNextEntry()) {
                System.out.println(entry.getName());
            }
        }
    }
}
