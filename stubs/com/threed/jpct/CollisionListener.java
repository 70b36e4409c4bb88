package com.threed.jpct;

import java.io.Serializable;

/**
 * Stand-in for jPCT-AE's CollisionListener (the 3D engine is not served by any registry).
 */
public interface CollisionListener extends Serializable {
    void collision(CollisionEvent event);

    boolean requiresPolygonIDs();
}
