/*
 * Carries the outcome of saving an image: the file, its original and destination sizes and whether
 * it is a JPEG, with setters returning this so a result can be built in one chain from create().
 */
package com.ixsatra.search.logic;

import java.io.File;
import java.io.Serializable;

public class PsResult implements Serializable {
    private File saveFile;
    private int originWidth, originHeight;
    private int destWidth, destHeight;
    private boolean isJpg;

    public static PsResult create() {
        return new PsResult();
    }

    public File getSaveFile() {
        return saveFile;
    }

    public PsResult setSaveFile(File saveFile) {
        this.saveFile = saveFile;
        return this;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public PsResult setOriginSize(int originWidth, int originHeight) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        return this;
    }

    public int getDestWidth() {
        return destWidth;
    }

    public int getDestHeight() {
        return destHeight;
    }

    public PsResult setDestSize(int destWidth, int destHeight) {
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        return this;
    }

    public boolean isJpg() {
        return isJpg;
    }

    public PsResult setIsJpg(boolean jpg) {
        isJpg = jpg;
        return this;
    }

    /**
     * Compression is needed when a file is set and either it is over 1 MiB or an original side
     * exceeds 500; destination sizes are not consulted. An 800 KB file of 400x600 needs it because
     * 600 > 500, a 200 KB file of 300x300 does not.
     */
    public boolean isNeedCompress() {
        if (getSaveFile() == null)
            return false;
        if (getSaveFile().length() > 1024 * 1024)
            return true;

        if (getOriginHeight() > 500)
            return true;

        if (getOriginWidth() > 500)
            return true;

        return false;
    }
}
