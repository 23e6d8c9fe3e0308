/*
 * Keeps a GalleryItem list, a Profile and two integer counters together in a ViewModel. All values
 * pass through plain getters and setters without checks.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.models.GalleryItem;
import models.Profile;

public class ConfigState extends ViewModel {
    private ArrayList<GalleryItem> entries;
    private Profile config;
    private int version,status;

    /**
     * version starts at 1 and status at Java's default of 0. config stays null until setConfig
     * runs, so callers of getConfig must handle null.
     */
    public ConfigState() {
        this.version = 1;
        this.entries = new ArrayList<>();
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<GalleryItem> getEntries() {
        return entries;
    }

    public Profile getConfig() {
        return config;
    }

    public int getStatus() {
        return status;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setEntries(ArrayList<GalleryItem> entries) {
        this.entries = entries;
    }

    public void setConfig(Profile config) {
        this.config = config;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
