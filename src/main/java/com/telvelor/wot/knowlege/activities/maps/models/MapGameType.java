package com.telvelor.wot.knowlege.activities.maps.models;

import java.util.ArrayList;

/**
 * One game type of a map (a maps_gametypes row joined with gametypes) and its spawn points.
 * capturePoints and killPoints are -1 when the game type has none.
 */
public class MapGameType {

    public int id;
    public String name;
    public String slug;
    public int roundLength;
    public int playersCount;
    public int capturePoints;
    public int killPoints;
    public ArrayList<MapSpawnPoint> spawnPoints = new ArrayList<>();

    public MapGameType(int id, String name, String slug, int roundLength, int playersCount, int capturePoints, int killPoints) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.roundLength = roundLength;
        this.playersCount = playersCount;
        this.capturePoints = capturePoints;
        this.killPoints = killPoints;
    }

}
