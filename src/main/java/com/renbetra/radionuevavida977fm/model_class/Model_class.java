/*
 * Holds one station's name, stream link and image address, fixed at construction;
 * Home_adapter.playStation copies them into Constant when the station is played.
 */
package com.renbetra.radionuevavida977fm.model_class;

public class Model_class {
    private final String name, link, image;

    public Model_class(String name, String link, String image) {
        this.name = name;
        this.link = link;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
