package com.ai.abc.studio.util;

/**
 * A generated file: its path inside the zip and its content.
 */
public class MemoryFile {
    public String fileName;
    public byte[] content;

    public MemoryFile(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }
}
