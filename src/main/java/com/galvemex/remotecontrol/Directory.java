package com.galvemex.remotecontrol;

/** An embedded directory: its name and its path relative to the embedded contents root. */
public final class Directory {
    final String name;
    final String relativePath;

    public Directory(String name, String relativePath) {
        this.name = name;
        this.relativePath = relativePath;
    }

    public String getName() {
        return name;
    }

    public String getRelativePath() {
        return relativePath;
    }

    @Override
    public String toString() {
        return "Directory{" +
                "name=" + name +
                ",relativePath=" + relativePath +
        "}";
    }
}
