/*
 * A generated file: its path inside the zip, e.g. shop/pom.xml, and its bytes.
 */
package com.ai.abc.studio.util;

public class MemoryFile {
    public String fileName;
    public byte[] content;

    public MemoryFile(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }
}
