package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes;

/**
 * The texture of one model material and whether camouflage may be laid over it.
 */
public class MaterialTexture {
    public final String textureName;
    public final boolean camouflaged;

    public MaterialTexture(String textureName, boolean camouflaged) {
        this.textureName = textureName;
        this.camouflaged = camouflaged;
    }
}
