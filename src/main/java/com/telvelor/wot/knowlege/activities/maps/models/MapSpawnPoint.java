/*
 * Value holder for one spawn point: the team and type strings plus the x and y that MapInfo reads
 * from maps_points.
 */
package com.telvelor.wot.knowlege.activities.maps.models;

public class MapSpawnPoint {

    public String team;
    public String type;
    public float x;
    public float y;

    public MapSpawnPoint(String spwnTeam, String spwnType, float spwnX, float spwnY) {
        team = spwnTeam;
        type = spwnType;
        x = spwnX;
        y = spwnY;
    }

}
