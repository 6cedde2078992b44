/*
 * Serializable so an ad can travel in an Intent or bundle, and stored inside Configs by Gson,
 * which matches the public fields by name.
 */
package com.dorteren.android.models;

import java.io.Serializable;

/**
 * One ad of the popup. type 1 loads linkHtml, 2 shows sourceHtml, 3 shows sourceImage and opens
 * linkOpen on a tap. An ad with isForceShow above 0 cannot be skipped.
 */
public class AdsAurora implements Serializable {
    public long idAds;
    public int type;
    public String linkHtml;
    public String sourceHtml;
    public String sourceImage;
    public String linkOpen;
    public int isForceShow;
    public boolean isSkipAds;
}
