/*
 * Holds the values one row of the map list shows. The caller supplies them already loaded, and the
 * constructor only composes the size label.
 */
package com.telvelor.wot.knowlege.activities.maps.models;

import android.content.Context;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

public class MapListItem {

    public int id;
    public String title;
    public String slug;
    public String battleTypes;
    public ObbRange minimapChunk;
    public String sizeText;

    public MapListItem(int mapId, String mapTitle, String mapSlug,  String mapSize, String mapBattleTypes,  ObbRange chunk, Context context) {
        id = mapId;
        title = mapTitle;
        slug = mapSlug;
        battleTypes = mapBattleTypes;
        minimapChunk = chunk;
        // The label is composed once here: size "800" gives the size title, two spaces, "800", a
        // space, then the meters string.
        sizeText = context.getString(R.string.maps_size_title)+"  "+mapSize+" "+context.getString(R.string.maps_meters);
    }
}
