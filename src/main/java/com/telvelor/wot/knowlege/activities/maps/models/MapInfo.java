/*
 * Loads everything about one map from the local SQLite database in its constructor and leaves the
 * results in public fields. The reads run in a fixed order: the map row, then the map's game types
 * sorted by the gametypes ord column, then each game type's spawn points, then the map's battle
 * levels. Each cursor is closed after it is read. The slug from the first query keys the
 * battle-level query, so the map row must be read first. The four ObbRange fields pair offset and
 * size columns from the map row, and mapImageInfo is built last from the in-game id.
 */
package com.telvelor.wot.knowlege.activities.maps.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;

public class MapInfo {

    public String name;
    public String slug;
    public String description;
    public String size;
    public String camouflageKind;

    /**
     * Corner coordinates of the map's bounds, read as floats from the maps row.
     */
    public float bottomLeftX;
    public float bottomLeftY;
    public float upperRightX;
    public float upperRightY;

    public int ingameId;

    /**
     * Filled by the constructor; stays empty if the map has no rows in maps_gametypes.
     */
    public ArrayList<MapGameType> gameTypes = new ArrayList<>();
    /**
     * Each level is the integer column turned into a string, in ascending order; for example 4
     * becomes "4".
     */
    public ArrayList<String> battleLevels = new ArrayList<>();

    /**
     * Each chunk is built from an offset column and the matching size column of the map row.
     */
    public ObbRange renderChunk;
    public ObbRange heightmapChunk;
    public ObbRange resistChunk;
    public ObbRange minimapChunk;

    public VideoList mapImageInfo;

    public MapInfo(int mapId, Context context) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();

        Cursor mapInfo = db.rawQuery("SELECT * FROM maps WHERE map_id=" + Integer.toString(mapId), null);
        // The map id must exist. On an empty result moveToFirst returns false, and the column
        // reads that follow throw.
        mapInfo.moveToFirst();

        name = mapInfo.getString(mapInfo.getColumnIndex("map_name"));
        slug = mapInfo.getString(mapInfo.getColumnIndex("map_slug"));
        description = mapInfo.getString(mapInfo.getColumnIndex("map_descr"));
        // Appends two spaces and the short meters string, so a stored "1000" becomes "1000", two
        // spaces, then that string.
        size = mapInfo.getString(mapInfo.getColumnIndex("size")) + "  " + context.getString(R.string.maps_meters_short);
        camouflageKind = mapInfo.getString(mapInfo.getColumnIndex("vehicleCamouflageKind"));

        bottomLeftX = mapInfo.getFloat(mapInfo.getColumnIndex("bottomLeft_x"));
        bottomLeftY = mapInfo.getFloat(mapInfo.getColumnIndex("bottomLeft_y"));
        upperRightX = mapInfo.getFloat(mapInfo.getColumnIndex("upperRight_x"));
        upperRightY = mapInfo.getFloat(mapInfo.getColumnIndex("upperRight_y"));

        ingameId = mapInfo.getInt(mapInfo.getColumnIndex("ingame_id"));

        renderChunk = new ObbRange(mapInfo.getInt(mapInfo.getColumnIndex("render_offset")),
                mapInfo.getInt(mapInfo.getColumnIndex("render_size")));

        heightmapChunk = new ObbRange(mapInfo.getInt(mapInfo.getColumnIndex("heightmap_offset")),
                mapInfo.getInt(mapInfo.getColumnIndex("heightmap_size")));

        resistChunk = new ObbRange(mapInfo.getInt(mapInfo.getColumnIndex("resist_offset")),
                mapInfo.getInt(mapInfo.getColumnIndex("resist_size")));

        minimapChunk = new ObbRange(mapInfo.getInt(mapInfo.getColumnIndex("minimap_offset")),
                mapInfo.getInt(mapInfo.getColumnIndex("minimap_size")));

        mapInfo.close();

        // Joins each per-map game-type row to its gametypes row to get the slug and name. The id
        // kept is the per-map row's id, and the spawn-point query below filters on that id.
        Cursor mapGameTypes = db.rawQuery("SELECT tb1.id, tb1.roundLength, tb1.maxPlayersInTeam, tb1.winPointsCAP, tb1.winPointsForKill, tb2.slug,tb2.name from maps_gametypes tb1 join gametypes tb2 on (tb1.gametype_id = tb2.id) WHERE tb1.map_id = " + Integer.toString(mapId) + " ORDER BY tb2.ord ASC", null);

        while(mapGameTypes.moveToNext()) {
            gameTypes.add(new MapGameType(
                    mapGameTypes.getInt(mapGameTypes.getColumnIndex("id")),
                    mapGameTypes.getString(mapGameTypes.getColumnIndex("name")),
                    mapGameTypes.getString(mapGameTypes.getColumnIndex("slug")),
                    mapGameTypes.getInt(mapGameTypes.getColumnIndex("roundLength")),
                    mapGameTypes.getInt(mapGameTypes.getColumnIndex("maxPlayersInTeam")),
                    mapGameTypes.getInt(mapGameTypes.getColumnIndex("winPointsCAP")),
                    mapGameTypes.getInt(mapGameTypes.getColumnIndex("winPointsForKill"))
            ));
        }
        mapGameTypes.close();

        // Runs one spawn-point query per game type, so each point is attached to the game type
        // whose maps_gametypes id it references.
        for (int i = 0; i < gameTypes.size(); i++) {
            Cursor gameTypeSpawnPoints = db.rawQuery("SELECT * FROM maps_points WHERE maps_gametype_id="+Integer.toString(gameTypes.get(i).id), null);

            while(gameTypeSpawnPoints.moveToNext()) {
                gameTypes.get(i).spawnPoints.add(new MapSpawnPoint(
                                gameTypeSpawnPoints.getString(gameTypeSpawnPoints.getColumnIndex("team")),
                                gameTypeSpawnPoints.getString(gameTypeSpawnPoints.getColumnIndex("type")),
                                gameTypeSpawnPoints.getFloat(gameTypeSpawnPoints.getColumnIndex("x")),
                                gameTypeSpawnPoints.getFloat(gameTypeSpawnPoints.getColumnIndex("y"))
                        )
                );
            }
            gameTypeSpawnPoints.close();
        }

        // Filters on slug rather than map id, so it depends on slug having been read from the map
        // row above.
        Cursor mapLevels = db.rawQuery("SELECT battle_level FROM maps_battlelevels WHERE map_slug='"+slug+"' ORDER BY battle_level ASC", null);
        while(mapLevels.moveToNext()) {
            battleLevels.add(Integer.toString(mapLevels.getInt(mapLevels.getColumnIndex("battle_level"))));
        }
        mapLevels.close();
        // Closed only after every cursor has been read, because all the queries share this one
        // handle.
        db.close();

        // Built after the database is closed, from the in-game id read from the map row.
        mapImageInfo = new VideoList(context, "m", ingameId, "");
    }

}
